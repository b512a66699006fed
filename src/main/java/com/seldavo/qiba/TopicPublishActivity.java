/*
 * Lets the user write a topic, pick its background and font color, and publish it. The background
 * path is handed over through a temporary local path in SharedPreferencesManager: setTopicImage
 * reads it on every onStart and clears it, using a random system image when it is empty, and the
 * photo dialog clears it before opening PhotoChooseActivity. Publishing goes through
 * beginCreateTopic: a system image name is published at once, while a local photo is uploaded
 * first, and the upload-success event carries the URL that the publish step then uses. Results
 * arrive as EventBus events on the main thread, and the outcome is returned as the activity
 * result.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.config.TopicDefaultImgManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.CreateTopicHReq;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.CommonDialog;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Logger;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class TopicPublishActivity extends BaseActivity {

	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private TextView mTVPublish = null;
	private LinearLayout mLLChangeSysImage = null;
	private LinearLayout mLLUseMyImage = null;
	private LinearLayout mLLChangeColor = null;
	
	private ImageView mIVTopicImage = null;
	private EditText mETTopicContent = null;
	
	private String mTopicImagePath = null;
	private DisplayImageOptions mOptions = null;
	private ImageLoader mImageLoader = null;
	/**
	 * 1 means white text and 0 black; onClickChangeColor toggles it, and it is sent as the
	 * fontcolor string "1" or "0".
	 */
	private int mCurColor = 1;
	/**
	 * Result code handed to setResult on back: 1 only after onPublishSucceed, otherwise 0.
	 */
	private int mPublishResult = 0;
	/**
	 * Held across the upload so that the upload-success event can put in the uploaded URL and
	 * publish the same request.
	 */
	private CreateTopicHReq mCreateTopicInfo = null;
	private Logger mLogger = Logger.getLogger(TopicPublishActivity.class);
	private TopicModule mTopicModule = TopicModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	
	@Override
	protected void onPause() {
		super.onPause();
		String str = Utility.getSplitClassName(this.getClass().getName());
		MobclickAgent.onPageEnd(str);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String str = Utility.getSplitClassName(this.getClass().getName());
		MobclickAgent.onPageStart(str);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_topicpublish);
		setStatusBar();
		// Registered here so that the upload and publish events reach this activity; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, including the return from PhotoChooseActivity, so a photo path
		// stored in preferences is picked up and shown.
		setTopicImage();
	}

	protected void init() {
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);
		mTVPublish = (TextView) findViewById(R.id.idTVPublish);
		mLLChangeSysImage = (LinearLayout) findViewById(R.id.idLLRandomImg);
		mLLUseMyImage = (LinearLayout) findViewById(R.id.idLLUsePhoto);
		mLLChangeColor = (LinearLayout) findViewById(R.id.idLLChangeFontColor);
		mIVTopicImage = (ImageView) findViewById(R.id.idIVTopicImage);
		mETTopicContent = (EditText) findViewById(R.id.idETMsgContent);
		
		mTVTitle.setText(getResources().getString(R.string.publishTitle));
		
		// 返回
		mIVBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utility.isFastClick()) {
							onBackPressed();
						}
					}
				});
		// 改变字体
		mLLChangeColor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utility.isFastClick()) {
							onClickChangeColor();
						}
					}
				});
		// 发布
		mTVPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickPublish();
				}
			}
		});
		//更换系统背景
		mLLChangeSysImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap reloads through setTopicImage, and since the stored path is cleared
				// after every read, this always draws a new random system image.
				onClickChangeSysImage();
			}
		});
		mLLUseMyImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utility.isFastClick()) {
							onClickUseMyImage();
						}
					}
				});
		mOptions = ImageManager.getDisplayImageOptions(R.drawable.topic_default);
		mImageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Toggles the text between opaque black and opaque white and keeps mCurColor in step with what
	 * is shown.
	 */
	protected void onClickChangeColor() {
		if (mCurColor == 1) {
			mETTopicContent.setTextColor(0xff000000);
			mCurColor = 0;
		} else {
			mETTopicContent.setTextColor(0xffffffff);
			mCurColor = 1;
		}
	}
	
	/**
	 * mTopicImagePath keeps the raw value, a system image name or a local file path, and
	 * onClickPublish later sends it as bgurl. Only the system-image branch shows the loading
	 * dialog, and each listener outcome hides it.
	 */
	protected void setTopicImage() {
		mTopicImagePath = SharedPreferencesManager.getInstance().getTempTopicLocal();
		if (mTopicImagePath.isEmpty()) {//系统配图
			mTopicImagePath = TopicDefaultImgManager.getInstance().getRandomImg();
			String showPath = OSSUtil.parserDefaultTopicImageToUrl(mTopicImagePath);
			mImageLoader.displayImage(showPath, mIVTopicImage, mOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							showLoadingDlg("正在配图...");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							hideLoadingDlg();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							hideLoadingDlg();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							hideLoadingDlg();
						}

					});
		} else {
			// A local photo is shown by wrapping its path in the file scheme understood by
			// ImageLoader.
			String showPath = ImageDownloader.Scheme.FILE.wrap(mTopicImagePath);
			mImageLoader.displayImage(showPath, mIVTopicImage, mOptions);
		}
		// Cleared after every read, so the next start falls back to a random system image unless a
		// new photo is chosen in between.
		SharedPreferencesManager.getInstance().setTempTopicLocal("");
	}
	
	protected void onClickUseMyImage() {
		// The dialog spans the full screen width and is 144 dp tall plus one pixel, anchored to
		// the bottom of the window.
		int wndWidth = Utility.dp2Pix(Utility.getScreenWithInDp());
		int wndHeight = Utility.dp2Pix(144) + 1;
		final CommonDialog dlg = new CommonDialog(this, R.layout.dialog_choosephoto,
				R.style.PhotoDialogTheme, wndWidth, wndHeight);
		Window wnd = dlg.getWindow();
		wnd.setGravity(Gravity.BOTTOM);
		wnd.setWindowAnimations(R.style.PhotoDialogAnim);
		TextView tvCamera = (TextView) dlg.findViewById(R.id.idTVCamera);
		TextView tvAlbum = (TextView) dlg.findViewById(R.id.idTVAlbum);
		TextView tvCancel = (TextView) dlg.findViewById(R.id.idTVCancel);
		// Camera support is checked once, when the dialog opens; without a camera the camera
		// option only shows notSupportCamera.
		final boolean bCamera = Utility.checkCamera();
		tvCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						if (!bCamera) {
							Toast.makeText(
									TopicPublishActivity.this,
									TopicPublishActivity.this.getResources()
											.getString(R.string.notSupportCamera),
									Toast.LENGTH_SHORT).show();
						} else {
							// Clearing the stored path before launching means that if no photo is
							// picked, the next onStart uses a random system image.
							SharedPreferencesManager.getInstance().setTempTopicLocal("");
							Intent intent = new Intent(getApplicationContext(),
									PhotoChooseActivity.class);
							// These extras tell PhotoChooseActivity that the photo is for a topic
							// and whether to open the camera or the album.
							intent.putExtra("photo_type", "photo_topic");
							intent.putExtra("go_where", "go_camera");
							startActivity(intent);
						}
					}
				});
		tvAlbum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						SharedPreferencesManager.getInstance().setTempTopicLocal("");
						Intent intent = new Intent(getApplicationContext(),
								PhotoChooseActivity.class);
						intent.putExtra("photo_type", "photo_topic");
						intent.putExtra("go_where", "go_album");
						startActivity(intent);
					}
				});
		tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		dlg.show();
	}
	
	protected void onClickChangeSysImage() {
		setTopicImage();
	}
	
	protected void onClickPublish() {
		// Checks run in order: empty text shows illegalEmptyTopic, then text rejected by
		// RegularUtil shows illegalTopic, and only then is the request built. The loading dialog
		// stays up until onPublishSucceed or onPublishFailed.
		String strMsg = mETTopicContent.getText().toString();
		if (strMsg == null || strMsg.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.illegalEmptyTopic), Toast.LENGTH_SHORT).show();
		} else if (RegularUtil.isIlleagalTopic(strMsg)) {
			Toast.makeText(this, getResources().getString(R.string.illegalTopic), Toast.LENGTH_SHORT).show();
		} else {
			showLoadingDlg("正在发布...");
		    CreateTopicHReq createTopic = new CreateTopicHReq();
		    createTopic.setAccountId(mUserModule.getSelfAccountid());
		    createTopic.setBgurl(mTopicImagePath);
		    createTopic.setContent(strMsg);
		    createTopic.setToken(mUserModule.getReqToken());
		    createTopic.setFontcolor(String.valueOf(mCurColor));
		    // The account id and token are set on the request, but beginCreateTopic passes only
		    // the bgurl, content, font color, type and media URL to TopicModule.
		    createTopic.setType("0");
		    beginCreateTopic(createTopic);
		}
	}
	
	/**
	 * The result is set to 1 before onBackPressed, which passes it to setResult and finishes.
	 */
	public void onPublishSucceed() {
		hideLoadingDlg();
		mPublishResult = 1;
		onBackPressed();
	}
	
	public void onPublishFailed(String errMsg) {
		hideLoadingDlg();
		mPublishResult = 0;
		Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// setResult comes before finishSelf so that mPublishResult is the result code recorded
		// when the activity finishes.
		setResult(mPublishResult);
		finishSelf();
	}

	@Override
	public void finishSelf() {
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	public void beginCreateTopic(CreateTopicHReq createTopicHReq) {
		// A bgurl containing "topic_default" is a system image name and is published right away;
		// anything else is taken as a local photo path and uploaded first, and publishing then
		// waits for EVENT_UPLOADTOPICIMAGE_SUCCEED.
		mCreateTopicInfo = createTopicHReq;
		if (createTopicHReq.getBgurl().contains("topic_default")) {
			//系统配图直接发起话题
			mTopicModule.publishTopic(
					mCreateTopicInfo.getBgurl(),
					mCreateTopicInfo.getContent(),
					mCreateTopicInfo.getFontcolor(),
					mCreateTopicInfo.getType(),
					mCreateTopicInfo.getMediaurl());
		} else {
			//用户配图，先上传图片
			mTopicModule.uploadTopicImage(mCreateTopicInfo.getBgurl());
		}
	}
	
	//上传话题服务器配图
	public void onEventMainThread(EventPkg eventPkg) {
		// Upload success carries the uploaded URL in content, which replaces the local path in the
		// saved request before the same publish call runs. Upload failure shows a fixed string,
		// while publish failure shows the event content; any other package is ignored.
		if (eventPkg.equals(EBEvent.EVENT_UPLOADTOPICIMAGE_SUCCEED)) {
			mLogger.i("event upload topic image succeed...");
			//上传话题配图成功
			String url = eventPkg.content;
			mCreateTopicInfo.setBgurl(url);
			mTopicModule.publishTopic(
					mCreateTopicInfo.getBgurl(),
					mCreateTopicInfo.getContent(),
					mCreateTopicInfo.getFontcolor(),
					mCreateTopicInfo.getType(),
					mCreateTopicInfo.getMediaurl());
		} else if (eventPkg.equals(EBEvent.EVENT_UPLOADTOPICIMAGE_FAILED)) {
			mLogger.i("event upload topic image failed...");
			//上传话题配图失败
			String errMsg = getResources().getString(R.string.uploadTopicImageFailed);
			onPublishFailed(errMsg);
		} else if (eventPkg.equals(EBEvent.EVENT_PUBLISHTOPIC_SUCCEED)) {
			mLogger.i("event publish topic succeed...");
			//发布话题成功
			onPublishSucceed();
		} else if (eventPkg.equals(EBEvent.EVENT_PUBLISHTOPIC_FAILED)) {
			mLogger.i("event publish topic failed...");
			//发布话题失败
			onPublishFailed(eventPkg.content);
		}
	}
}
