/*
 * Gathers the device's image list for a photo picker. The first call fills a shared list with a
 * camera entry followed by matching images from the media store. Later calls return that same list
 * without querying again.
 */
package com.seldavo.util;

import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.seldavo.bean.PhotoInfo;
import com.seldavo.qiba.QiBaApplication;
import com.seldavo.qiba.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class PhotoManager {

	private ArrayList<PhotoInfo> mPhotoList;
	private static PhotoManager sInstance = null;
	
	private PhotoManager() {
		mPhotoList = null;
	}
	
	/**
	 * One shared instance is created lazily on first call, and its photo list persists for the
	 * life of the process.
	 */
	public static PhotoManager getInstance() {
		if (sInstance == null) {
			sInstance = new PhotoManager();
		}
		return sInstance;
	}
	
	public ArrayList<PhotoInfo> getPhotoList() {
		getAllPhotos();
		return mPhotoList;
	}
	
	protected void getAllPhotos() {
		if (mPhotoList == null) {
			mPhotoList = new ArrayList<PhotoInfo>();
		}
		// A non-empty list means it was already filled. Because the camera entry is always added,
		// a device with no images still never queries a second time.
		if (!mPhotoList.isEmpty()) {
			return;
		}
		//camera entry comes first
		PhotoInfo infoCam = new PhotoInfo();
		infoCam.setPhotoId("camera");
		infoCam.setPhotoName("camera");
		infoCam.setPhotoPath(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.photo_camera));
		mPhotoList.add(infoCam);
		String[] str = {Media._ID, Media.DISPLAY_NAME, Media.DATA};
		// Sorting by _ID descending puts the most recently inserted images first, right after the
		// camera entry.
		Cursor cursor = QiBaApplication.getApplication().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, str, null, null, Media._ID + " DESC");
		while (cursor.moveToNext()) {
			String photoName = cursor.getString(1);
			if (photoName == null || photoName.isEmpty()) {
				continue;
			}
			boolean bVlid = false;
			// Matching is case-insensitive and looks for the extension anywhere in the name. For
			// example, "IMG_1.JPG" lowercases to "img_1.jpg" and is kept, while a ".gif" name is
			// skipped.
			photoName = photoName.toLowerCase();
			int pos = photoName.indexOf(".jpg");
			if (pos >= 0) {
				bVlid = true;
			} else {
				pos = photoName.indexOf(".bmp");
				if (pos >= 0) {
					bVlid = true;
				} else {
					pos = photoName.indexOf(".png");
					if (pos >= 0) {
						bVlid = true;
					}
				}
			}
			if (!bVlid) {
				continue;
			}
			PhotoInfo info = new PhotoInfo();
			info.setPhotoId(cursor.getString(0));
			info.setPhotoName(cursor.getString(1));
			// The stored path is the file path wrapped in the loader's file scheme, so the picker
			// can pass it straight to the image loader.
			info.setPhotoPath(ImageDownloader.Scheme.FILE.wrap(cursor.getString(2)));
			mPhotoList.add(info);
		}
		cursor.close();
	}
}
