/*
 * Previews an image URI given as intent data and lets the user rotate it in 90 degree steps. On
 * confirm it saves the image under a .jpg name in the user's chat picture directory and posts a
 * ChatMsgMeta describing it on the EventBus. Decoding and rotation each run on a new background
 * thread and end by sending a message to mHandler. mHandler runs on the main thread, hides the
 * loading dialog and shows the result. mBitmap is the shared state: written by the loader thread,
 * swapped on the main thread after rotation, and recycled on back press; rotateImage and
 * onBackPressed synchronize on the activity.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatMsgMeta;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.BitmapUtil;
import com.seldavo.util.Logger;
import com.seldavo.util.PathManager;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * @description 预览照片
 */
public class PreviewActivity extends BaseActivity {
	//intent key
	public static final String PREVIEW_PHOTO_URI = "preview_photo_uri";
	//消息ID
	private static final int MSG_LOAD_BITMAP_END = Utility.getMsgId();
	private static final int MSG_ROTATE_BITMAP_END = Utility.getMsgId();
	//标题返回按钮
	private ImageView mIVBack = null;
	//标题文本
	private TextView mTVTitle = null;
	//图片view 
	private ImageView mIVPic = null;
	//确定按钮
	private TextView mTVSure = null;
	//旋转按钮
	private LinearLayout mLLRotate = null;
	//加载的bitmap
	private Bitmap mBitmap = null;
	//当前图片文件uri
	private Uri mUri = null;
	private Logger mLogger = Logger.getLogger(PreviewActivity.class);
	private UserModule mUserModule = UserModule.getInstance();
	
	/**
	 * Decodes off the main thread; a null result makes the handler show an error and leave.
	 */
	private Runnable mLoadRunnable = new Runnable(){
		@Override
		public void run() {
			mBitmap = BitmapUtil.GetBitmap(mUri);
			mHandler.sendEmptyMessage(MSG_LOAD_BITMAP_END);
		}		
	};
	
	/**
	 * rotateImage posts its swap to mHandler before this message is sent, and both go to the same
	 * queue in order, so the swap runs before MSG_ROTATE_BITMAP_END re-sets the image.
	 */
	private Runnable mRotateRunnable = new Runnable(){
		@Override
		public void run() {
			rotateImage(90);
			mHandler.sendEmptyMessage(MSG_ROTATE_BITMAP_END);
		}	
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_LOAD_BITMAP_END){
				mLogger.i("load bitmap end...");
				hideLoadingDlg();
				if(mBitmap != null){
					mIVPic.setImageBitmap(mBitmap);
				}else{
					Toast.makeText(PreviewActivity.this, 
							getResources().getString(R.string.previewPicLoadError), 
							Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
			}else if(msg.what == MSG_ROTATE_BITMAP_END){
				mLogger.i("rotate bitmap end...");
				mIVPic.setImageBitmap(mBitmap);
				hideLoadingDlg();
			}
			super.handleMessage(msg);
		}
	};
	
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
		setContentView(R.layout.activity_preview);
		setStatusBar();
		//注册到事件总线 
		EventBus.getDefault().register(this);
		mUri = getIntent().getData();
		// Without intent data there is nothing to preview: show the error and go back.
		if(mUri == null){
			Toast.makeText(this, getResources().getString(R.string.previewPicDirError), 
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		}else
			init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//反注册到事件总线 
		EventBus.getDefault().unregister(this);
	}
	
	protected void init(){
		mTVTitle = (TextView)findViewById(R.id.idTitle);
		mIVBack = (ImageView)findViewById(R.id.idBack);
		mTVSure = (TextView)findViewById(R.id.idTVSure);
		mIVPic = (ImageView)findViewById(R.id.idIVPic);
		mLLRotate = (LinearLayout)findViewById(R.id.idLLRotate);
		mTVTitle.setText(getResources().getString(R.string.previewTitle));
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTVSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSure();
			}
		});
		mLLRotate.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onClickRotate();
			}
		});
		// Loading starts only after the views and listeners are set, since the handler writes into
		// mIVPic.
		loadBitmap();
	}
	
	private void loadBitmap(){
		showLoadingDlg("正在加载...");
		new Thread(mLoadRunnable).start();
	}
	
	protected void onClickRotate(){
		showLoadingDlg("正在旋转...");
		new Thread(mRotateRunnable).start();
	}
	
	protected void onClickSure(){
		String localid = mUserModule.getSelfAccountid();
		String path = PathManager.getChatPictureDir(localid);
		if(path==null || path.isEmpty()){
			Toast.makeText(this, getResources().getString(R.string.previewSavePicDirError), 
					Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}
		// File name is "i" plus the current milliseconds and .jpg, appended to the directory
		// string as returned.
		path += ("i"+System.currentTimeMillis()+".jpg");
		if(!BitmapUtil.saveBitmap(mBitmap, path)){
			Toast.makeText(this, getResources().getString(R.string.previewSavePicError), 
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		}else{
			// Size and dimensions come from the bitmap in memory, so a rotation is reflected; e.g.
			// 800x600 rotated once is reported as 600 wide, 800 high.
			ChatMsgMeta mc = new ChatMsgMeta();
			mc.setFiledesc(getResources().getString(R.string.chatMsgImgDescrypt));
			mc.setFilesize(BitmapUtil.getBitmapSize(mBitmap));
			mc.setFiletype("jpg");
			mc.setHeight(mBitmap.getHeight());
			mc.setWidth(mBitmap.getWidth());
			// 图片消息类型
			mc.setMsgtype(ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE);
			mc.setPath(path);
			EventBus.getDefault().post(mc);
			onBackPressed();
		}
	}
	
	public void rotateImage(int degrees) {
		final Bitmap src;
		final Bitmap bmp;
		// Takes a snapshot of mBitmap under the same lock as onBackPressed and builds the rotated
		// copy from it, so a concurrent recycle cannot happen mid-copy.
		synchronized (this) {
			src = mBitmap;
			if (src == null) {
				return;
			}
			mLogger.i("degrees %d ...", degrees);
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The swap applies only if mBitmap is still the snapshot; if it was replaced or
				// cleared meanwhile, the new copy is discarded instead. Bitmap.createBitmap may
				// return its source, so bmp is recycled only when it is a separate object.
				if (mBitmap == src) {
					mBitmap = bmp;
					mIVPic.setImageBitmap(bmp);
					src.recycle();
				} else if (bmp != src) {
					bmp.recycle();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the ImageView before recycling so the view never draws a recycled bitmap.
		synchronized (this) {
			if (mBitmap != null) {
				if (mIVPic != null) {
					mIVPic.setImageBitmap(null);
				}
				mBitmap.recycle();
				mBitmap = null;
				System.gc();
			}
		}
		finishSelf();
	}

	@Override
	public void finishSelf() {
		//从当前活动组删除
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	//订阅来自总线的事件
	public void onEventMainThread(EventPkg event){}
}
