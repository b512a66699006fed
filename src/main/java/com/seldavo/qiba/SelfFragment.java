/*
 * Shows the signed-in user's own profile as a pull-to-zoom screen. The header holds avatar,
 * nickname, sex, account-type badge and follow/fan/visitor counts with "new" badges, and the
 * content holds a photo wall and entry rows that open other activities. Every value is read from
 * UserModule's cached self info. Pulling far enough forces a reload whose reply, like the photo
 * wall add/delete replies, arrives through EventBus into onEventMainThread. Photo wall edits are
 * staged in the "photowall" string of mModifyInfo, sent with modifyUserInfo, and mAddPhotoWall
 * records which completion to run when the reply comes back.
 */
package com.seldavo.qiba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.adapter.PhotoWallAdapter;
import com.seldavo.bean.InteractionInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.oss.OSS;
import com.seldavo.oss.OSSUtil;
import com.seldavo.pulltozoomview.PullToZoomBase;
import com.seldavo.pulltozoomview.PullToZoomScrollViewEx;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.GetUserInfoEventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.SelfInfoRsp;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.CommonDialog;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.HorizontalListView;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Logger;
import com.seldavo.util.QBNotification;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class SelfFragment extends Fragment {
	/**
	 * Tag passed with loadUserInfo and modifyUserInfo requests; most event handlers compare
	 * event.subscriber with it so that replies to requests made by other screens are ignored.
	 */
	private static final String SUBSCRIBER = SelfFragment.class.getName();
	/** 照片墙最多的照片数（含添加按钮） */
	private static final int MAX_PHOTOWALL_SIZE = 9;
	/** 下拉超过该高度时刷新信息，也是头部高度(dp) */
	private static final int PULL_TO_REFRESH_HEIGHT = 200;
	/**
	 * Root inflated in onCreateView; only the scroll view is looked up in it, and the header, zoom
	 * and content views are inflated separately.
	 */
	private View mView = null;
	/** 个人信息按钮 */
	private ImageView mIVPersonInfo = null;
	/** 头像 */
	private CircleImageView mIVHead = null;
	/** 星吧号 */
	private TextView mTVAccount = null;
	/** 照片墙 */
	private HorizontalListView mPhotoWall = null;
	/** 照片墙适配器 */
	private PhotoWallAdapter mPhotoAdapter = null;

	/** 设置 */
	private RelativeLayout mSettingLayout = null;
	/** 我的话题 */
	private RelativeLayout mMyTopicLayout = null;
	/** 参与的话题 */
	private RelativeLayout mJoinedTopicLayout = null;
	/** 话题互动提醒 */
	private RelativeLayout mInteractionRemindLayout = null;

	/** 我关注的线路 */
	private RelativeLayout mMyFollowLinesLayout = null;

	/** 黑名单 */
	private RelativeLayout mBlackLayout = null;

	/** 雷达屏蔽 */
	private RelativeLayout mRadarLayout = null;

	/** 提示出现表示有最新的话题信息 */
	private TextView mInteractionTip = null;

	/** 昵称 */
	private TextView mTVNickname = null;
	/** 性别 */
	private ImageView mIVSex = null;
	/** 账号类型 */
	private TextView mTVAccountType = null;
	/** 关注人数 */
	private TextView mTVCareNum = null;
	/** 粉丝人数 */
	private TextView mTVFansNum = null;
	/** 看过我的人数 */
	private TextView mTVLookMeNum = null;

	/** 粉丝新增人数 */
	private TextView mTVFansAddCount = null;
	/** 看过我的新增人数 */
	private TextView mTVLookMeAddCount = null;

	/**
	 * Clickable containers around the three counts; each opens FollowActivity with its own type
	 * index (0, 1 or 2).
	 */
	private RelativeLayout mRLFollows = null;
	private RelativeLayout mRLFans = null;
	private RelativeLayout mRLLookMe = null;

	/** 我发起的话题数量 */
	private TextView mTVMyTopicCount = null;
	/** 我参与的话题数量 */
	private TextView mTVJoinedTopicCount = null;
	/** 关注线路数量 */
	private TextView mTVFollowBusCount = null;

	/** 照片墙缓存数据 */
	private ArrayList<String> mPhotoList = null;
	/** 修改的信息，其他信息都不会修改，只修改photowall字段 */
	private HashMap<String, String> mModifyInfo = null;

	/** 主界面 */
	private HomeActivity mActivity = null;

	/** 用于显示头像的图片配置，默认头像按性别选择 */
	private DisplayImageOptions mOptions = null;
	/** 用于加载图片的引擎 */
	private ImageLoader mImageLoader = null;

	/** 下拉 */
	private PullToZoomScrollViewEx mScrollView = null;

	/**
	 * Header and content views hold every widget bound in init, so loadViewForCode must inflate
	 * them first.
	 */
	private View mHeadView = null;
	private View mContentView = null;
	private View mZoomView = null;

	/**
	 * Absolute pull distance from the latest onPullZooming call; reset to 0 only after a pull
	 * triggers a refresh.
	 */
	private int mZoomScrollHeight = 0;

	/** 照片墙操作：1为增加，0为删除，-1为无 */
	private int mAddPhotoWall = -1;

	/** 当前删除的名称 */
	private String mCurDeletePhotoWall = null;

	private Logger mLogger = Logger.getLogger(SelfFragment.class);

	/**
	 * Shared singleton that owns the self info; the fragment reads it and updates its photo wall
	 * list in place.
	 */
	private UserModule mUserModule = UserModule.getInstance();

	@Override
	public void onAttach(Activity activity) {
		// The host must be a HomeActivity, or the cast throws; the loading dialog, badge flags and
		// interaction list all come from it.
		mActivity = (HomeActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		mView = inflater.inflate(R.layout.fragment_self, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before init, because init looks up its widgets inside the views this call
		// inflates.
		loadViewForCode();
		init();
	}

	/**
	 * The three views are inflated with a null parent and handed to PullToZoomScrollViewEx, which
	 * places them. The listener registered here drives the pull-to-refresh.
	 */
	private void loadViewForCode() {
		mScrollView = (PullToZoomScrollViewEx) mView
				.findViewById(R.id.scroll_view);
		mHeadView = LayoutInflater.from(mActivity).inflate(
				R.layout.self_head_view, null, false);
		mZoomView = LayoutInflater.from(mActivity).inflate(
				R.layout.self_zoom_view, null, false);
		mContentView = LayoutInflater.from(mActivity).inflate(
				R.layout.self_content_view, null, false);
		mScrollView.setHeaderView(mHeadView);
		mScrollView.setZoomView(mZoomView);
		mScrollView.setScrollContentView(mContentView);
		mScrollView.setOnPullZoomListener(mPullZoomListener);
		// The header height is PULL_TO_REFRESH_HEIGHT dp converted to pixels.
		mScrollView.setHeaderViewSize(-1, Utility.dp2Pix(PULL_TO_REFRESH_HEIGHT));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume, using the same split class name so the two
		// calls pair up.
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call at the end of init; after this, no photo wall or user info
		// events reach the fragment.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs each time the fragment becomes visible, after init has built mPhotoList, mModifyInfo
	 * and the image options. It redraws from cached data, starts any pending photo upload and
	 * restores the badges that HomeActivity keeps.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setHeadImage();
		setUserInfo();
		// Starts an upload only if shared preferences hold a pending local path.
		addPhotoWall();
		// Badge state lives in HomeActivity, so it survives this fragment's views being recreated.
		setInteractionShow(mActivity.isInteraction());
		setLookMeShow(mActivity.isLookMe());
		setFansAddShow(mActivity.isFansAdd());
		QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_INTERACTION_TYPE)
				.cancleMsgNotification();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Clears the interaction notification whether the fragment was hidden or shown, since
		// hidden is not checked.
		QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_INTERACTION_TYPE)
				.cancleMsgNotification();
	}

	/**
	 * init
	 */
	protected void init() {
		mIVPersonInfo = (ImageView) mHeadView
				.findViewById(R.id.idPersonInfoIcon);
		mIVHead = (CircleImageView) mHeadView.findViewById(R.id.idHead);
		mTVAccount = (TextView) mHeadView.findViewById(R.id.idTVAccount);
		mTVNickname = (TextView) mHeadView.findViewById(R.id.idNickname);
		mIVSex = (ImageView) mHeadView.findViewById(R.id.idSexIcon);
		mTVAccountType = (TextView) mHeadView
				.findViewById(R.id.idTVAccountType);
		mTVCareNum = (TextView) mHeadView.findViewById(R.id.idCareNumber);
		mTVFansNum = (TextView) mHeadView.findViewById(R.id.idFansNumber);
		mTVLookMeNum = (TextView) mHeadView.findViewById(R.id.idLookMeNumber);
		mTVFansAddCount = (TextView) mHeadView
				.findViewById(R.id.idTVFansAddCount);
		mTVLookMeAddCount = (TextView) mHeadView
				.findViewById(R.id.idTVLookMeAddCount);
		mRLFollows = (RelativeLayout) mHeadView.findViewById(R.id.idCareLayout);
		mRLFans = (RelativeLayout) mHeadView.findViewById(R.id.idFansLayout);
		mRLLookMe = (RelativeLayout) mHeadView.findViewById(R.id.idLookMeLayout);

		mIVHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is handled only when Utility.isFastClick() returns false, so rapid
				// repeat taps are dropped.
				if (!Utility.isFastClick()) {
					onClickHead();
				}
			}
		});

		mRLFollows.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickPeopleCount(0);
				}
			}
		});

		mRLFans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickPeopleCount(1);
					// Opening the fan list clears the new-fans badge; a count of 0 also tells
					// HomeActivity to drop its flag.
					setFansAddShow(0);
				}
			}
		});

		mRLLookMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickPeopleCount(2);
					// Same as the fans row: opening the visitor list clears the new-visitors badge
					// and the activity's flag.
					setLookMeShow(0);
				}
			}
		});

		mPhotoWall = (HorizontalListView) mContentView
				.findViewById(R.id.idPhotoListView);

		mSettingLayout = (RelativeLayout) mContentView
				.findViewById(R.id.idSettingLayout);
		mMyTopicLayout = (RelativeLayout) mContentView
				.findViewById(R.id.idMyTopicLayout);
		mJoinedTopicLayout = (RelativeLayout) mContentView
				.findViewById(R.id.idJoinedTopicLayout);
		mInteractionRemindLayout = (RelativeLayout) mContentView
				.findViewById(R.id.idInteractionRemindLayout);
		mMyFollowLinesLayout = (RelativeLayout) mContentView
				.findViewById(R.id.idFollowLinesLayout);
		mBlackLayout = (RelativeLayout) mContentView
				.findViewById(R.id.idBlackLayout);
		mInteractionTip = (TextView) mContentView
				.findViewById(R.id.idTVInteractionTip);
		mRadarLayout = (RelativeLayout) mContentView
				.findViewById(R.id.idRadarLayout);

		mTVMyTopicCount = (TextView) mContentView
				.findViewById(R.id.idMyTopicCount);
		mTVJoinedTopicCount = (TextView) mContentView
				.findViewById(R.id.idJoinedTopicCount);
		mTVFollowBusCount = (TextView) mContentView
				.findViewById(R.id.idFollowLinesCount);

		mIVPersonInfo.setOnClickListener(mPersonInfoListener);
		mPhotoWall.setDividerWidth(10);
		mPhotoWall.setOnItemClickListener(mOnPhotoWallClick);
		mPhotoWall.setOnItemLongClickListener(mOnPhotoWallLongClick);
		mSettingLayout.setOnClickListener(mSettingListener);
		mMyTopicLayout.setOnClickListener(mMyTopicListener);
		mJoinedTopicLayout.setOnClickListener(mJoinedTopicListener);
		mInteractionRemindLayout.setOnClickListener(mInteractionRemindListener);
		mMyFollowLinesLayout.setOnClickListener(mMyFollowLinesListener);
		mBlackLayout.setOnClickListener(mBlackListener);
		mRadarLayout.setOnClickListener(mRadarListener);

		// A sex value of 0 selects the female default avatar and any other value the male one.
		// These options supply the placeholder used by setHeadImage.
		if (mUserModule.getSelfSex() == 0) {
			mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head_female);
		} else {
			mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head_male);
		}
		mImageLoader = ImageLoader.getInstance();
		mPhotoList = new ArrayList<String>();
		// Copies the photo wall URLs so the adapter works on its own list.
		ArrayList<String> photoList = mUserModule.getSelfInfo().getPhotoWall();
		for (int i = 0; i < photoList.size(); i++) {
			mPhotoList.add(photoList.get(i));
		}
		// 最后一项为添加照片按钮
		mPhotoList.add(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.self_wall_add));
		// The adapter is built on mPhotoList itself, which is why later code edits that list and
		// only calls notifyDataSetChanged.
		mPhotoAdapter = new PhotoWallAdapter(mActivity.getApplicationContext(),
				mPhotoList);
		mPhotoWall.setAdapter(mPhotoAdapter);
		ArrayList<String> pwList = mUserModule.getSelfInfo().getPhotoWall();

		mModifyInfo = new HashMap<String, String>();
		// Seeds the staged "photowall" string from the current list. Adds append to it and deletes
		// cut names out of it before the string is sent with modifyUserInfo.
		String pw = OSSUtil.parserPhotoWallListFromUrl(pwList);
		mModifyInfo.put("photowall", pw);
		// Registered only after the fields above are set, so an early event never sees a null
		// mModifyInfo or mPhotoList.
		EventBus.getDefault().register(this);

		getUserInfo(false);
	}

	/**
	 * A forced call always shows the loading dialog and requests the self info. Otherwise it
	 * requests only when the cached version is lower than the version in the latest login info;
	 * for example, cached 3 and latest 5 loads, while 5 and 5 does nothing and shows no dialog.
	 * Success arrives as GetUserInfoEventPkg, and failure or timeout arrives as EventPkg, both
	 * tagged with SUBSCRIBER.
	 */
	protected void getUserInfo(boolean bForce) {
		if (bForce) {
			mActivity.showTimeOutLoadDialog("正在获取信息...");
			mUserModule.loadUserInfo(mUserModule.getSelfAccountid(), "0",
					new String[] { SUBSCRIBER });
		} else {
			if (mUserModule.getSelfInfo().getVersion().getValue() < mUserModule
					.getLatestLoginedUserInfo().getBaseInfo()
					.getSelfInfoVersion().getValue()) {
				mActivity.showTimeOutLoadDialog("正在获取信息...");
				mUserModule.loadUserInfo(mUserModule.getSelfAccountid(), "0",
						new String[] { SUBSCRIBER });
			}
		}
	}

	/**
	 * 查看大头像图片
	 */
	protected void onClickHead() {
		// The picture browser takes a list, so the single head image URL is wrapped in a one-item
		// list under the same key that onClickImage uses.
		ArrayList<String> photoList = new ArrayList<String>();
		photoList.add(mUserModule.getSelfInfo().getHeadimage());
		Intent intent = new Intent(mActivity.getApplicationContext(),
				PictureBrowserActivity.class);
		intent.putExtra("picutre_url_list", photoList);
		startActivity(intent);
	}

	/**
	 * @param which {0:关注人}{1:粉丝}{2:看过我的人}
	 */
	protected void onClickPeopleCount(int which) {
		Intent intent = new Intent(mActivity.getApplicationContext(),
				FollowActivity.class);
		// The index follows the @param mapping above and tells FollowActivity which list to show.
		intent.putExtra("which_follow_type", which);
		startActivity(intent);
	}

	protected void setHeadImage() {
		String head = mUserModule.getSelfInfo().getHeadimage();
		// With no head image URL the loader is not called, so the view keeps the image it already
		// shows.
		if (head != null && !head.isEmpty()) {
			mImageLoader.displayImage(head,
					mIVHead, mOptions);
		}
	}

	/**
	 * 增加
	 */
	protected void addPhotoWall() {
		// The pending path is cleared before the upload starts, so a later onStart cannot send the
		// same photo again. mAddPhotoWall = 1 makes the eventual modify-user-info success run
		// onAddSucceed.
		String path = SharedPreferencesManager.getInstance().getTempWallLocal();
		if (path != null && !path.isEmpty()) {
			SharedPreferencesManager.getInstance().setTempWallLocal("");
			mActivity.showTimeOutLoadDialog("照片上传中...");
			mAddPhotoWall = 1;
			mUserModule.modifyPhotoWall(path, true);
		}
	}

	/**
	 * 删除
	 */
	protected void deletePhotoWall() {

	}

	/**
	 * Redraws every header and content field from the cached self info and rebuilds the photo
	 * list. Called from onStart and after a successful reload.
	 */
	protected void setUserInfo() {
		SelfInfo info = mUserModule.getSelfInfo();
		mTVNickname.setText(info.getNickname());
		if (info.getSex().getValue() == 0) {
			mIVSex.setImageResource(R.drawable.fragmeng_icon_female);
		} else {
			mIVSex.setImageResource(R.drawable.fragmeng_icon_male);
		}

		// Business accounts show a "商" badge and official assistant accounts a "官" badge; any
		// other type hides the badge.
		if (info.getAccounttype().getValue() == SelfInfo.AccountType.ACCOUNTTYPE_BUSINESS) {
			mTVAccountType.setVisibility(View.VISIBLE);
			mTVAccountType.setText("商");
			mTVAccountType
					.setBackgroundResource(R.drawable.business_type_selector);
		} else if (info.getAccounttype().getValue() == SelfInfo.AccountType.ACCOUNTTYPE_OFFICIALASSIST) {
			mTVAccountType.setVisibility(View.VISIBLE);
			mTVAccountType.setText("官");
			mTVAccountType
					.setBackgroundResource(R.drawable.official_type_selector);
		} else {
			mTVAccountType.setVisibility(View.GONE);
		}
		mTVAccount
				.setText(getResources().getString(R.string.accountName) + info.getAccountid());
		mTVCareNum.setText(String.valueOf(info.getCarePeopleCount().getValue()));
		mTVFansNum.setText(String.valueOf(info.getFansCount().getValue()));
		mTVLookMeNum.setText(String.valueOf(info.getLookmeCount().getValue()));
		String strCount = "(" + info.getMyTopicCount().getValue() + ")";
		mTVMyTopicCount.setText(strCount);
		strCount = "(" + info.getJoinedTopicCount().getValue() + ")";
		mTVJoinedTopicCount.setText(strCount);
		// Cast to int so the count shows as a whole number inside the parentheses.
		strCount = "(" + (int) info.getFollowbuscount().getValue() + ")";
		mTVFollowBusCount.setText(strCount);
		// Rebuilt from scratch with the add button re-appended, so the button stays the last item.
		mPhotoList.clear();
		ArrayList<String> photoList = info.getPhotoWall();
		for (int i = 0; i < photoList.size(); i++) {
			mPhotoList.add(photoList.get(i));
		}
		mPhotoList.add(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.self_wall_add));
		mPhotoAdapter.notifyDataSetChanged();
		// 增删照片时在此基础上修改，须与加载到的照片墙一致
		mModifyInfo.put("photowall", OSSUtil.parserPhotoWallListFromUrl(photoList));
	}

	/**
	 * While the header is pulled, the distance is stored as a positive number. When the pull ends,
	 * a distance above PULL_TO_REFRESH_HEIGHT forces a reload; for example, 250 refreshes and
	 * resets the distance to 0, while 150 does nothing.
	 */
	private PullToZoomBase.OnPullZoomListener mPullZoomListener = new PullToZoomBase.OnPullZoomListener() {
		@Override
		public void onPullZooming(int newScrollValue) {
			mZoomScrollHeight = newScrollValue <= 0 ? -newScrollValue
					: newScrollValue;
		}

		@Override
		public void onPullZoomEnd() {
			mLogger.d("zoom end........");

			if (PULL_TO_REFRESH_HEIGHT < mZoomScrollHeight) {
				getUserInfo(true);
				mZoomScrollHeight = 0;
			}
		}
	};

	/**
	 * Sends every photo except the final add-button entry to the browser; for example, 3 photos
	 * plus the button (size 4) copies indices 0–2. Because the button is last, the clicked adapter
	 * position is also the photo's index in the copied list.
	 */
	protected void onClickImage(String photoPath, int which) {
		if (!photoPath.isEmpty()) {
			ArrayList<String> photoList = new ArrayList<String>();
			for (int i = 0; i < mPhotoList.size(); i++) {
				if (i + 1 != mPhotoList.size()) {
					photoList.add(mPhotoList.get(i));
				}
			}
			Intent intent = new Intent(mActivity.getApplicationContext(),
					PictureBrowserActivity.class);
			intent.putExtra("picutre_url_list", photoList);
			intent.putExtra("which_picutre", which);
			startActivity(intent);
		} else {
			mLogger.e("the photo path is empty...");
		}
	}

	/**
	 * After the user confirms, cuts the photo's name out of the staged "photowall" string and
	 * sends the whole string with modifyUserInfo. The name as returned still carries its "::"
	 * separator, which is removed before storing mCurDeletePhotoWall, so onSaveFailed can put back
	 * "::" plus the name.
	 */
	protected void onLongClickImage(final String photoPath) {
		String path = OSSUtil.parserPhotoWallNameFromUrl(photoPath);
		if (path != null && !path.isEmpty()) {
			String pw = mModifyInfo.get("photowall");
			pw = pw.replaceAll(path, "");
			mModifyInfo.put("photowall", pw);
			path = path.replaceAll("::", "");
			mActivity.showTimeOutLoadDialog("删除中...");
			mAddPhotoWall = 0;
			mCurDeletePhotoWall = path;
			mUserModule.modifyUserInfo(mModifyInfo, SUBSCRIBER);
		}
	}

	/**
	 * Opens the login screen with the logout flag set and closes the host activity.
	 */
	public void onLogout() {
		Intent intent = new Intent(mActivity.getApplicationContext(),
				LoginActivity.class);
		intent.putExtra("logout", true);
		startActivity(intent);
		mActivity.finish();
	}

	/**
	 * For a failed delete, re-appends "::" plus the name so the staged string again matches the
	 * photo list shown. In every case it closes the loading dialog and shows the message.
	 */
	public void onSaveFailed(String content, boolean bAdd, String deletePath) {
		if (!bAdd) {
			if (deletePath != null && !deletePath.isEmpty()) {
				// 删除失败，把删除的照片加回去
				mModifyInfo.put("photowall", mModifyInfo.get("photowall") + "::" + deletePath);
			}
		}
		mActivity.hideTimeOutLoadingDlg();
		Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds the new URL to UserModule's photo wall list and saves the user to the database. It then
	 * removes the add button, appends the URL and re-appends the button; for example, [a, b, add]
	 * becomes [a, b, url, add].
	 */
	public void onAddSucceed(String content, String pwUrl) {
		if (pwUrl != null && !pwUrl.isEmpty()) {
			ArrayList<String> pwList = mUserModule.getSelfInfo()
					.getPhotoWall();
			pwList.add(pwUrl);
			mUserModule.saveUserToDB( mUserModule
					.getUserInfo());
			mPhotoList.remove(mPhotoList.size() - 1);
			mPhotoList.add(pwUrl);
			mPhotoList.add(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.self_wall_add));
			mPhotoAdapter.notifyDataSetChanged();
			mActivity.hideTimeOutLoadingDlg();
			Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Removes the first entry containing the name, matched by contains, from both UserModule's
	 * list and the displayed list, and saves the user in between. If the displayed list has no
	 * match, only the refresh and dialog close take place.
	 */
	public void onDeleteSucceed(String path) {
		if (path != null && !path.isEmpty()) {
			ArrayList<String> pwList = mUserModule.getSelfInfo()
					.getPhotoWall();
			for (int i = 0; i < pwList.size(); i++) {
				if (pwList.get(i).contains(path)) {
					pwList.remove(i);
					break;
				}
			}

			mUserModule.saveUserToDB( mUserModule
					.getUserInfo());
			int delIndex = -1;

			for (int i = 0; i < mPhotoList.size(); i++) {
				if (mPhotoList.get(i).contains(path)) {
					delIndex = i;
					break;
				}
			}

			if (delIndex >= 0) {
				mPhotoList.remove(delIndex);
			}
			mPhotoAdapter.notifyDataSetChanged();
			mActivity.hideTimeOutLoadingDlg();
		}
	}

	/**
	 * Always closes the loading dialog first. ERROR_OK redraws from the self info; the
	 * latest-version and authority results show the server's text; any other result shows a
	 * generic failure message.
	 */
	public void onGetSelfInfo(SelfInfoRsp rsp) {
		mActivity.hideTimeOutLoadingDlg();
		if (rsp.getResult().getValue() == SelfInfoRsp.ERROR_OK) {
			setUserInfo();
			Toast.makeText(mActivity, getResources().getString(R.string.getSelfInfoSucceed), Toast.LENGTH_SHORT)
					.show();
		} else if (rsp.getResult().getValue() == SelfInfoRsp.ERROR_LATEST_VERSION) {
			Toast.makeText(mActivity, rsp.getErrCode(), Toast.LENGTH_SHORT)
					.show();
		} else if (rsp.getResult().getValue() == SelfInfoRsp.ERROR_AUTHORITY) {
			Toast.makeText(mActivity, rsp.getErrCode(), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(mActivity, getResources().getString(R.string.getSelfInfoFailed), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void onGetSelfInfoFailed(String errReason) {
		mActivity.hideTimeOutLoadingDlg();
		Toast.makeText(mActivity, errReason, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The null check covers calls made before init has bound the tip. Hiding the tip also clears
	 * HomeActivity's flag, so the badge does not come back on the next onStart.
	 */
	protected void setInteractionShow(boolean bShow) {
		if (mInteractionTip != null) {
			if (bShow) {
				mInteractionTip.setVisibility(View.VISIBLE);
			} else {
				mInteractionTip.setVisibility(View.GONE);
				mActivity.setInteractionShow(bShow);
			}
		}
	}

	/**
	 * A positive count shows the number on the badge; 0 or less hides it and clears HomeActivity's
	 * fan flag.
	 */
	protected void setFansAddShow(long count) {
		if (mTVFansNum != null && mTVFansAddCount != null) {
			if (count > 0) {
				mTVFansAddCount.setVisibility(View.VISIBLE);
				mTVFansAddCount.setText(String.valueOf(count));
			} else {
				mTVFansAddCount.setVisibility(View.GONE);
				mActivity.setFansAddShow(false);
			}
		}
	}

	/**
	 * The visitor badge shows no number. If the total still reads "0" while there are new
	 * visitors, it is raised to "1" so the total is never below the badge; for example, a count of
	 * 2 with total "0" shows "1".
	 */
	protected void setLookMeShow(long count) {
		if (mTVLookMeNum != null && mTVLookMeAddCount != null) {
			if (count > 0) {
				mTVLookMeAddCount.setVisibility(View.VISIBLE);
				String value = mTVLookMeNum.getText().toString();
				if (!TextUtils.isEmpty(value) && value.equals("0")) {
					mTVLookMeNum.setText("1");
				}
			} else {
				mTVLookMeAddCount.setVisibility(View.GONE);
				mActivity.setLookMe(false);
			}
		}
	}

	public void finish() {

	}

	private View.OnClickListener mPersonInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				Intent intent = new Intent(mActivity.getApplicationContext(),
						ModifySelfInfoActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * The last adapter position is always the add button. Any other position opens the tapped
	 * photo in the browser.
	 */
	private AdapterView.OnItemClickListener mOnPhotoWallClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!Utility.isFastClick()) {
				if (position == mPhotoAdapter.getCount() - 1) {
					mLogger.i("click the last photo to add...");
					// The size includes the add button; for example, 8 photos plus the button
					// gives 9 and shows the full-wall message.
					if (mPhotoList.size() >= MAX_PHOTOWALL_SIZE) {
						Toast.makeText(mActivity, getResources().getString(R.string.photoWallFullTip),
								Toast.LENGTH_SHORT).show();
					} else {
						// Full-screen-width dialog, 144dp plus one pixel tall, anchored at the
						// bottom with its own animation.
						int width = Utility.dp2Pix(Utility
								.getScreenWithInDp());
						int height = Utility.dp2Pix(144) + 1;
						final CommonDialog dlg = new CommonDialog(mActivity,
								R.layout.dialog_choosephoto,
								R.style.PhotoDialogTheme, width, height);
						Window wnd = dlg.getWindow();
						wnd.setGravity(Gravity.BOTTOM);
						wnd.setWindowAnimations(R.style.PhotoDialogAnim);

						TextView tvCamera = (TextView) dlg
								.findViewById(R.id.idTVCamera);
						TextView tvAlbum = (TextView) dlg
								.findViewById(R.id.idTVAlbum);
						TextView tvCancel = (TextView) dlg
								.findViewById(R.id.idTVCancel);
						// Camera support is checked once, when the dialog is built; the camera row
						// then either shows a not-supported message or starts the chooser.
						final boolean bCamera = Utility.checkCamera();
						tvCamera.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								if (!bCamera) {
									Toast.makeText(mActivity,
											getResources().getString(R.string.notSupportCamera),
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(mActivity
											.getApplicationContext(),
											PhotoChooseActivity.class);
									// Both rows start PhotoChooseActivity in photo-wall mode and
									// differ only in "go_where".
									intent.putExtra("photo_type", "photo_wall");
									intent.putExtra("go_where", "go_camera");
									startActivity(intent);
								}
							}
						});

						tvAlbum.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								Intent intent = new Intent(mActivity
										.getApplicationContext(),
										PhotoChooseActivity.class);
								intent.putExtra("photo_type", "photo_wall");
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
				} else {
					String photoPath = (String) mPhotoAdapter.getItem(position);
					if (photoPath != null) {
						onClickImage(photoPath, position);
					}
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener mOnPhotoWallLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Long clicks on the add button, which is the last entry, are ignored. Deletion starts
			// only after the dialog's confirm.
			if (position != mPhotoList.size() - 1) {
				final String photoPath = (String) mPhotoAdapter.getItem(position);
				if (photoPath != null) {
					DialogUtil
							.customDialog(
									mActivity,
									getResources().getString(R.string.photoWallDeleteTip),
									new DialogUtil.DialogListenner() {
										@Override
										public void confirm() {
											onLongClickImage(photoPath);
										}

										@Override
										public void cancel() {
										}
									});
				}
			}
			return false;
		}
	};

	/**
	 * Go to SettingActivity 设置
	 */
	private View.OnClickListener mSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				Intent intent = new Intent(mActivity.getApplicationContext(),
						SettingActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Go to TopicListActivity 我的话题
	 */
	private View.OnClickListener mMyTopicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				Intent intent = new Intent(mActivity.getApplicationContext(),
						TopicListActivity.class);
				// TopicListActivity receives a SmallUserInfo built from the self info rather than
				// the full self info; the two rows below build the same object.
				SmallUserInfo info = new SmallUserInfo();
				info.setAccountid(mUserModule.getSelfInfo()
						.getAccountid());
				info.setAge(mUserModule.getSelfInfo().getAge()
						.getValue());
				info.setGender(mUserModule.getSelfInfo().getSex()
						.getValue());
				info.setHeadimage(mUserModule.getSelfInfo()
						.getHeadimage());
				info.setNickname(mUserModule.getSelfInfo()
						.getNickname());
				info.setOneselfwords(mUserModule.getSelfInfo()
						.getOneselfwords());
				intent.putExtra("whos_topiclist", info);
				startActivity(intent);
			}
		}
	};

	/**
	 * Go to JoinedTopicActivity 我参与的话题
	 */
	private View.OnClickListener mJoinedTopicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				Intent intent = new Intent(mActivity.getApplicationContext(),
						JoinedTopicActivity.class);
				SmallUserInfo info = new SmallUserInfo();
				info.setAccountid(mUserModule.getSelfInfo()
						.getAccountid());
				info.setAge(mUserModule.getSelfInfo().getAge()
						.getValue());
				info.setGender(mUserModule.getSelfInfo().getSex()
						.getValue());
				info.setHeadimage(mUserModule.getSelfInfo()
						.getHeadimage());
				info.setNickname(mUserModule.getSelfInfo()
						.getNickname());
				info.setOneselfwords(mUserModule.getSelfInfo()
						.getOneselfwords());
				intent.putExtra("whos_joinedtopiclist", info);
				startActivity(intent);
			}
		}
	};

	/**
	 * Go to TopicInteractionActivity 话题互动提醒
	 */
	private View.OnClickListener mInteractionRemindListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!Utility.isFastClick()) {
				Intent intent = new Intent(mActivity.getApplicationContext(),
						TopicInteractionActivity.class);
				SmallUserInfo info = new SmallUserInfo();
				info.setAccountid(mUserModule.getSelfInfo()
						.getAccountid());
				info.setAge(mUserModule.getSelfInfo().getAge()
						.getValue());
				info.setGender(mUserModule.getSelfInfo().getSex()
						.getValue());
				info.setHeadimage(mUserModule.getSelfInfo()
						.getHeadimage());
				info.setNickname(mUserModule.getSelfInfo()
						.getNickname());
				info.setOneselfwords(mUserModule.getSelfInfo()
						.getOneselfwords());
				intent.putExtra("whos_interactiontopiclist", info);
				ArrayList<InteractionInfo> infolist = mActivity
						.getInteractionList();
				// Passes HomeActivity's interaction list along, then clears the badge once the
				// screen has been started.
				intent.putExtra("info_interactiontopiclist", infolist);
				startActivity(intent);
				setInteractionShow(false);
			}
		}
	};

	/**
	 * Go to 我关注的线路
	 */
	private View.OnClickListener mMyFollowLinesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				Intent intent = new Intent(mActivity, UsersBuslineActivity.class);
				// The bus-line screen is opened for the user's own account id.
				intent.putExtra("target_id", mUserModule.getSelfInfo().getAccountid());
				startActivity(intent);
			}
		}
	};

	/**
	 * Go to 黑名单
	 */
	private View.OnClickListener mBlackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				Intent intent = new Intent(mActivity.getApplicationContext(),
						BlackActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Go to 雷达屏蔽
	 */
	private View.OnClickListener mRadarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				Intent intent = new Intent(mActivity.getApplicationContext(),
						RadarSettingActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Delivered on the main thread (EventBus runs onEventMainThread methods there), so UI work is
	 * allowed. Adding a photo takes two steps: upload success appends event.content to the staged
	 * string and sends modifyUserInfo, and the later modify success uses mAddPhotoWall to finish
	 * either the add or the delete.
	 */
	public void onEventMainThread(EventPkg event) {
		if (event.equals(EBEvent.EVENT_ADDPHOTOWALL_FAILED)) {
			mLogger.i("event add photo wall failed...");
			onSaveFailed(getResources().getString(R.string.modifyUploadHeadFailed), true, "");
		} else if (event.equals(EBEvent.EVENT_ADDPHOTOWALL_SUCCEED)) {
			mLogger.i("event add photo wall succeed...");
			String pw = mModifyInfo.get("photowall");
			pw += event.content;
			mModifyInfo.put("photowall", pw);
			mUserModule.modifyUserInfo(mModifyInfo, SUBSCRIBER);
		} else if (event.equals(EBEvent.EVENT_DELETEPHOTOWALL_SUCCEED)) {
			mLogger.i("event delete photo wall succeed...");
		} else if (event.equals(EBEvent.EVENT_DELETEPHOTOWALL_FAILED)) {
			mLogger.i("event delete photo wall failed...");
		} else if (event.equals(EBEvent.EVENT_MODIFYUSERINFO_SUCCEED)) {
			// Replies carrying another subscriber's tag are ignored.
			if (SUBSCRIBER.equals(event.subscriber)) {
				mLogger.i("event modify user info succeed...");
				if (mAddPhotoWall == 1) {
					onAddSucceed("添加成功",
							OSS.getInstance().getPhotoWallUrl());
				} else if (mAddPhotoWall == 0) {
					// The local lists are updated first, then the cloud file is removed with the
					// stored name.
					onDeleteSucceed(mCurDeletePhotoWall);
					// 删除云照片墙
					mUserModule
							.modifyPhotoWall(mCurDeletePhotoWall, false);
				}
				mAddPhotoWall = -1;
			}
		} else if (event.equals(EBEvent.EVENT_MODIFYUSERINFO_FAILED)) {
			if (SUBSCRIBER.equals(event.subscriber)) {
				mLogger.i("event modify user info failed...");
				// When no add is pending, bAddPhoto is false and onSaveFailed re-appends
				// mCurDeletePhotoWall to the staged string.
				boolean bAddPhoto = (mAddPhotoWall == 1) ? true : false;
				onSaveFailed(event.content, bAddPhoto, mCurDeletePhotoWall);
			}
		} else if (event.equals(EBEvent.EVENT_MODIFYUSERINFO_TIMEOUT)) {
			// Unlike the success and failure branches, the timeout branch does not compare the
			// subscriber.
			mLogger.i("event modify user info timeout...");
			boolean bAddPhoto = (mAddPhotoWall == 1) ? true : false;
			onSaveFailed(event.content, bAddPhoto, mCurDeletePhotoWall);
		} else if (event.equals(EBEvent.EVENT_GETUSERINFO_FAILED)) {
			if (SUBSCRIBER.equals(event.subscriber)) {
				mLogger.i("event get user info failed...");
				onGetSelfInfoFailed(event.content);
			}
		} else if (event.equals(EBEvent.EVENT_GETUSERINFO_TIMEOUT)) {
			if (SUBSCRIBER.equals(event.subscriber)) {
				mLogger.i("event get user info timeout...");
				onGetSelfInfoFailed(event.content);
			}
		}
	}

	public void onEventMainThread(GetUserInfoEventPkg event) {
		if (SUBSCRIBER.equals(event.subscriber)) {
			mLogger.i("event get user info succeed...");
			// A user info reply tagged for this fragment carries a SelfInfoRsp as its object, and
			// onGetSelfInfo checks its result code.
			SelfInfoRsp rsp = (SelfInfoRsp) event.getObj();
			onGetSelfInfo(rsp);
		}
	}
}
