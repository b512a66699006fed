/*
 * Turns a list of image urls into square grid cells: getCount and getItem read the list directly,
 * and getView reuses the recycled ImageView or builds a new one, then hands that position's url to
 * the shared image loader with one set of placeholder options.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldavo.qiba.R;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;

import java.util.ArrayList;

/**
 * Photo wall cells: one square image per url of the list (held by reference), loaded by the image
 * loader; drawable:// urls show the app's own pictures.
 */
public class PhotoWallAdapter extends BaseAdapter {
	/** 照片边长(dp) */
	private static final int PHOTO_SIZE = 70;
	private Context mCtx = null;
	private ArrayList<String> mPhotoList = null;
	private DisplayImageOptions mOptions = null;

	public PhotoWallAdapter(Context ctx, ArrayList<String> photoList) {
		mCtx = ctx;
		mPhotoList = photoList;
		// Built once, so every cell shares the same default_photo placeholder options.
		mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_photo);
	}

	@Override
	public int getCount() {
		return mPhotoList == null ? 0 : mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null; a position outside the list throws from get.
		return mPhotoList == null ? null : mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every view this adapter returns is an ImageView.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mCtx);
			// The 70 dp size is converted only for new cells; recycled cells keep their layout.
			int size = Utility.dp2Pix(PHOTO_SIZE);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs for recycled cells too, so the loader replaces the old picture with this position's
		// url.
		ImageLoader.getInstance().displayImage((String) getItem(position), iv, mOptions);
		return iv;
	}
}
