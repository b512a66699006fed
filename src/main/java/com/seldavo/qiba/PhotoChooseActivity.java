/*
 * Opens either the system camera or an image picker as soon as it is created, chosen by the
 * GO_WHERE extra. It then hands the picked image URI to a cropping or preview screen chosen by the
 * PHOTO_TYPE extra. init() reads both extras and starts the request, onActivityResult collects the
 * URI, and onUseImage routes it. mUri carries the image across that round trip. For the camera it
 * is set before launch, because the photo is read from that URI and not from the returned intent,
 * and it is saved and restored if the activity is recreated. Each path that leaves the screen ends
 * in finishSelf().
 */
package com.seldavo.qiba;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @description 选择相机or相册可复用界面
 */
public class PhotoChooseActivity extends BaseActivity {
	//intent from
	public static final String PHOTO_TYPE = "photo_type";
	/**
	 * Values accepted for PHOTO_TYPE: onUseImage maps head, topic and wall to a cropper type and
	 * sends chat straight to PreviewActivity.
	 */
	public static final String PHOTO_HEAD_TYPE = "photo_head";
	public static final String PHOTO_CHAT_TYPE = "photo_chat";
	public static final String PHOTO_TOPIC_TYPE = "photo_topic";
	public static final String PHOTO_WALL_TYPE = "photo_wall";
	/**
	 * GO_WHERE takes GO_CAMERA or GO_ALBUM; any other value, including a missing extra, falls
	 * through to the album in init().
	 */
	public static final String GO_WHERE = "go_where";
	public static final String GO_CAMERA = "go_camera";
	public static final String GO_ALBUM = "go_album";
	//请求码定义
	private static final int REQUEST_CODE_CAMERA = 4000;
	private static final int REQUEST_CODE_ALBUM = 4001;
	/**
	 * Bundle key under which mUri survives recreation while the camera or picker is in front.
	 */
	private static final String STATE_URI = "state_uri";
	//图片用途类型
	private String mType = null;
	//当前图片文件uri
	private Uri mUri = null;
	//选择去相机还是相册
	private String mGoWhere = GO_ALBUM;
	//日志记录器
	private Logger mLogger = Logger.getLogger(PhotoChooseActivity.class);

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility
				.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility
				.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加到当前活动组
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_photochoose);
		setStatusBar();
		// Only a fresh start launches the picker; after recreation the earlier request's result is
		// delivered to the new instance, so only mType and mUri are restored here.
		if (savedInstanceState == null) {
			init();
		} else {
			mType = getIntent().getStringExtra(PHOTO_TYPE);
			mUri = savedInstanceState.getParcelable(STATE_URI);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_URI, mUri);
	}

	protected void init() {
		mGoWhere = getIntent().getStringExtra(GO_WHERE);
		mType = getIntent().getStringExtra(PHOTO_TYPE);
		if (GO_CAMERA.equals(mGoWhere))
			goCamera();
		else
			goAlbum();
	}

	protected void goCamera() {
		try {
			// 指明获取的图片路径，通过intent传递给系统相机
			File file = new File(getExternalFilesDir(null), "qbcamera_"
					+ Utility.getCurrentTS() + ".jpg");
			// Builds a file such as qbcamera_<timestamp>.jpg in the app's external files
			// directory; mUri is assigned before launch so onActivityResult can find the photo.
			mUri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			//未找到可用相机应用
			Toast.makeText(this, getResources().getString(R.string.notSupportCamera),
					Toast.LENGTH_SHORT).show();
			finishSelf();
		}
	}

	protected void goAlbum() {
		final String IMAGE_UNSPECIFIED = "image/*";
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(IMAGE_UNSPECIFIED);
		startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel or failure from either request closes the screen without routing anything.
		if (resultCode != RESULT_OK) {
			finishSelf();
		} else {
			// The camera branch uses mUri from goCamera or from the restored state, not the
			// returned intent.
			if ((requestCode == REQUEST_CODE_CAMERA) && mUri!=null) {
				onUseImage(mUri);
			} else if (requestCode == REQUEST_CODE_ALBUM) {
				mUri = data.getData();
				if (mUri == null){
					finishSelf();
					return;
				}
				String uri = mUri.toString();
				// A URI whose string form is empty is treated like no selection.
				if (uri == null || uri.isEmpty()) {	
					finishSelf();
					return;
				}
				onUseImage(mUri);
			}
		}
	}

	protected void onUseImage(Uri bmpUri) {
		if (bmpUri == null) {
			mLogger.e("the photo uri is null or empty");
			finishSelf();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					CropperActivity.class);
			intent.setData(bmpUri);
			// head, topic and wall each set a different cropper_type extra, e.g. PHOTO_WALL_TYPE
			// gives cropper_wall; unknown types log, show the error text and close.
			if (mType.equals(PHOTO_HEAD_TYPE)) { // 头像
				intent.putExtra("cropper_type", "cropper_head");
			} else if (mType.equals(PHOTO_TOPIC_TYPE)) { // 帖子
				intent.putExtra("cropper_type", "cropper_topic");
			} else if (mType.equals(PHOTO_WALL_TYPE)) { 
				intent.putExtra("cropper_type", "cropper_wall");
			}else if (mType.equals(PHOTO_CHAT_TYPE)) { // 聊天图片
				// Chat images skip cropping and go to PreviewActivity, which returns early so the
				// cropper intent is never started.
				Intent tmp = new Intent(getApplicationContext(), PreviewActivity.class);
				tmp.setData(bmpUri);
				startActivity(tmp);
				finishSelf();
				return;
			} else {
				final String error = "unknown cropper type to jump...";
				mLogger.e(error);
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				finishSelf();
				return;
			}
			startActivity(intent);
			finishSelf();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishSelf();
	}

	@Override
	public void finishSelf() {
		//从当前活动组删除
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}

}
