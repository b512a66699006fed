/*
 * Screen that lets the user crop the picture given by the intent's data Uri and saves the crop as
 * a JPEG in the temp directory. The CROPPER_TYPE extra picks the frame: topic crops use a 4:3
 * frame and a 480x360 minimum, other types a square frame and a 320x320 minimum. onCreate reads
 * the type and Uri, init wires the views, and loadBitmap decodes, size-checks and rotates the
 * image by its EXIF orientation. The use button clips and saves the image, hands the file path to
 * SharedPreferencesManager's setter for that type, and closes the page.
 */
package com.seldavo.qiba;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.clip.ClipImageLayout;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.util.BitmapUtil;
import com.seldavo.util.Logger;
import com.seldavo.util.MD5;
import com.seldavo.util.PathManager;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class CropperActivity extends BaseActivity
{
	/**
	 * Intent extra key holding one of the three type values below; it must be present, since init
	 * and the click handler call equals on it.
	 */
	public static final String CROPPER_TYPE = "cropper_type";
	public static final String CROPPER_HEAD_TYPE = "cropper_head";
	public static final String CROPPER_TOPIC_TYPE = "cropper_topic";
	public static final String CROPPER_WALL_TYPE = "cropper_wall";
	public static final String CROPPER_PHOTO_URI = "cropper_photo_uri";
	public static final String CROPPER_PHOTO_PATH = "cropper_photo_path";
	
	/**
	 * Minimum source size for every type except topic, which uses the 480 by 360 pair below.
	 */
	private static final int HEAD_CROP_WIDTH = 320;
	private static final int HEAD_CROP_HEIGHT = 320;
	private static final int TOPIC_CROP_WIDTH = 480;
	private static final int TOPIC_CROP_HEIGHT = 360;
	
	private ImageView mImageViewBack = null;
	private TextView mTextViewTitle = null;
	private ClipImageLayout mClipLayout = null;
	private TextView mBtnUse = null;
	
	private String mType = null;
	/**
	 * Decoded source image; recycled and cleared only after a crop has been saved.
	 */
	private Bitmap mInBmp = null;
	private Uri mPhotoUri = null;
	private Logger mLogger = Logger.getLogger(CropperActivity.class);
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPageEnd(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		MobclickAgent.onPageStart(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_cropper);
		setStatusBar();
		mType = this.getIntent().getStringExtra(CROPPER_TYPE);
		mPhotoUri = this.getIntent().getData();
		init();
	}
	
	protected void init()
	{
		mImageViewBack = (ImageView)findViewById(R.id.idBack);
		mTextViewTitle = (TextView) findViewById(R.id.idTitle);
		mClipLayout = (ClipImageLayout)findViewById(R.id.CropImageView);
		mBtnUse = (TextView)findViewById(R.id.idBtnUse);
		mBtnUse.setOnClickListener(mUseListener);
		mImageViewBack.setOnClickListener(mBackListener);
		mTextViewTitle.setText(R.string.cropperTitle);
		// Example: a topic frame 480 px wide is 360 px tall; every other type gets a square frame.
		if (mType.equals(CROPPER_TOPIC_TYPE))
		  mClipLayout.setClipWHRate(4, 3);
		else
		  mClipLayout.setClipWHRate(1, 1);
		loadBitmap();
	}
	
	protected void loadBitmap()
	{
		showLoadingDlg("");
		mInBmp = BitmapUtil.GetBitmap(mPhotoUri);
		checkBmpLeagle(mInBmp);
		if (mInBmp != null)
		{
			// The orientation is read from the same Uri and applied after the bitmap is set, so a
			// photo stored sideways is shown upright.
			int exif = BitmapUtil.getExifOrientation(mPhotoUri);
			mClipLayout.setBitmap(mInBmp);
		    mClipLayout.rotateImage(exif);
		}
		hideLoadingDlg();
	}
	
	// Leaves the page when the image is smaller than the minimum crop size
	protected void checkBmpLeagle(Bitmap bmp)
	{
		if (bmp != null)
		{
			mLogger.i("crop image size:" + bmp.getWidth() + ", " + bmp.getHeight());
			// The comparisons are strict, so a source exactly at the minimum passes: a 400x360
			// topic image fails on width, while a 320x320 head image passes.
			if (mType.equals(CROPPER_TOPIC_TYPE))
			{
				if (bmp.getWidth() < TOPIC_CROP_WIDTH
						|| bmp.getHeight() < TOPIC_CROP_HEIGHT)
				{
					String err = getResources().getString(R.string.cropperSizeFailed) + TOPIC_CROP_WIDTH
							+ "*" + TOPIC_CROP_HEIGHT;
					Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
					if (bmp != null)
					{
						bmp.recycle();
						System.gc();
					}
				    onBackPressed();
				}
			}else{
				if (bmp.getWidth() < HEAD_CROP_WIDTH
						|| bmp.getHeight() < HEAD_CROP_HEIGHT)
				{
					String err = getResources().getString(R.string.cropperSizeFailed) + HEAD_CROP_WIDTH
							+ "*" + HEAD_CROP_HEIGHT;
					Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
					if (bmp != null)
					{
						bmp.recycle();
						System.gc();
					}
				    onBackPressed();
				}
			}
		}
	}
	
	private View.OnClickListener mBackListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			if (!Utility.isFastClick())
			{
			   onBackPressed();
			}
		}
	};
	
	private View.OnClickListener mUseListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			if (!Utility.isFastClick())
			{
				showLoadingDlg("");
				// The stored temp path for this type is emptied first, so a failed clip or save
				// leaves it empty rather than holding an earlier crop.
				if (mType.equals(CROPPER_HEAD_TYPE))
				{
				   SharedPreferencesManager.getInstance().setTempHeadLocal("");
				}else if (mType.equals(CROPPER_TOPIC_TYPE))
				{
					SharedPreferencesManager.getInstance().setTempTopicLocal("");
				}else if (mType.equals(CROPPER_WALL_TYPE))
				{
					SharedPreferencesManager.getInstance().setTempWallLocal("");
				}
				Bitmap bmp = mClipLayout.clip();
				String path = savePhoto(bmp);
				// The source is freed only when the crop was saved, so after a failed save the
				// image stays in place for another try.
				if (mInBmp != null && !path.isEmpty())
				{
					mInBmp.recycle();
					mInBmp = null;
					System.gc();
					mLogger.i("recycle1...");
				}
				if (!path.isEmpty())
				{
					mLogger.i("save photo to local: " + path);
					// A type other than the three constants still saves the file and closes the
					// page but records no path.
					if (mType.equals(CROPPER_HEAD_TYPE))
					{
					   SharedPreferencesManager.getInstance().setTempHeadLocal(path);
					}else if (mType.equals(CROPPER_TOPIC_TYPE))
					{
					   SharedPreferencesManager.getInstance().setTempTopicLocal(path);
					}else if (mType.equals(CROPPER_WALL_TYPE))
					{
					   SharedPreferencesManager.getInstance().setTempWallLocal(path);
					}
					finishSelf();
				}else{
					Toast.makeText(CropperActivity.this, getResources().getString(R.string.cropperFailed), Toast.LENGTH_SHORT).show();
				}
			    hideLoadingDlg();
			}
		}
	};
	
	/**
	 * Skips the base back handling and closes through finishSelf, so the back key and the back
	 * icon take the same path.
	 */
	@Override
	public void onBackPressed() 
	{
		finishSelf();
	}
	
	@Override
	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	/**
	 * Returns an empty string for a null bitmap or a failed write, otherwise the saved path. The
	 * file name is the 32-character MD5 of the current timestamp plus .jpg, in the temp directory,
	 * and the clipped bitmap is recycled only after a successful write.
	 */
	protected String savePhoto(Bitmap bmp)
	{
		String path = "";
		if (bmp == null)
		{
			return path;
		}
		path = PathManager.getTempDir() + MD5.get32MD5("" + Utility.getCurrentTS()) + ".jpg";
		if (BitmapUtil.saveBitmap(bmp, path) == false)
		{
			path = "";
		}else{
			if (bmp != null)
			{
				bmp.recycle();
				System.gc();
				mLogger.i("recycle2...");
			}
		}
		return path;
	}
}
