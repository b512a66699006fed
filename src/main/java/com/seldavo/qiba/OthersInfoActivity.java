/*
 * Shows another user's profile on a pull-to-zoom screen. The header is first filled from the
 * BaseInfo passed in the intent under OTHERS_TYPE, then the full profile is requested from
 * UserModule and every field is repainted when the reply arrives on the EventBus. Follow, block
 * and report requests go to ContactsModule, and their outcomes come back as EventPkg events that
 * onEventMainThread routes to the success and failure handlers, which hide the loading dialog,
 * show a toast and update isFollow, isBlack or isReport. Profile replies are matched against
 * SUBSCRIBER, and pulling the header far enough sends the profile request again.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.adapter.PhotoWallAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.ChatterInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.UserInfo;
import com.seldavo.pulltozoomview.PullToZoomBase;
import com.seldavo.pulltozoomview.PullToZoomScrollViewEx;
import com.seldavo.qiba.module.ContactsModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.GetUserInfoEventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.SelfInfoRsp;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.HorizontalListView;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * @ClassName OthersInfoActivity
 * @Description 他人资料界面
 *
 */
public class OthersInfoActivity extends BaseActivity {

	/**
	 * Intent extra key; onCreate reads it with getSerializableExtra and casts it to BaseInfo, so
	 * the caller must put a BaseInfo here.
	 */
	public static final String OTHERS_TYPE = "others_type";	// 传入的他人基础资料
	/**
	 * Used twice: as the pull distance that must be exceeded on release to reload the profile,
	 * and, after dp2Pix, as the header height.
	 */
	private static final int PULL_TO_REFRESH_HEIGHT = 200;
	/**
	 * Tag sent with the profile request and compared with event.subscriber, so profile replies
	 * addressed to other screens are ignored.
	 */
	private static final String SUBSCRIBER = OthersInfoActivity.class.getName();
	
	private PullToZoomScrollViewEx mScrollView = null;
	
	// Head View
	private View mHeadView = null;
	// Content View
	private View mContentView = null;
	// Zoom View
	private View mZoomView = null;
	
	// head view widget
	private ImageView mIVBack = null;
	private ImageView mIVHead = null;
	private TextView mTVNickname = null;
	private TextView mTVAccount = null;
	private ImageView mIVSex = null;
	private TextView mTVAccountType = null;
	
	// content view widget
	private TextView mTVBirthday = null;
	private TextView mTVOneselfWords = null;
	private TextView mTVSchool = null;
	private TextView mTVHometown = null;
	private TextView mTVLivePlace = null;
	private TextView mTVHeight = null;
	private TextView mTVWeight = null;
	private TextView mTVJob = null;
	private TextView mTVCreateTime = null;
	private TextView mTVCareNum = null;
	private TextView mTVFansNum = null;
	private TextView mTVLookNum = null;
	
	// operate
	private TextView mTVChat = null;
	private TextView mTVBlackReport = null;
	private TextView mTVFollow = null;
	
	// My Topic
	private RelativeLayout mRLCreatedTopic = null;
	private RelativeLayout mRLJoinedTopic = null;
	// Follow line
	private RelativeLayout mMyFollowLinesLayout = null;
	// My Radar
	private TextView mTVRadar = null;
	
	// The count of topics created
	private TextView mTVMyTopicCount = null;
	// The count of my topic paticipated
	private TextView mTVJoinedTopicCount = null;
	// The count of bus that i followed
	private TextView mTVFollowBusCount = null;

	// Photo Wall
	private HorizontalListView mPhotoWall = null;
	private PhotoWallAdapter mPhotoAdapter = null;
	private ArrayList<String> mPhotoList = null;
	
	// ImageLoader Options
	private DisplayImageOptions mOptions = null;
	private ImageLoader mImageLoader = null;
	
	/**
	 * Null when the intent carries no BaseInfo; getOthersInfo, setOthersBaseinfo and onClickFollow
	 * check for that, and onGetOthersInfo overwrites its account id with the server's value.
	 */
	private BaseInfo mBaseInfo = null;
	/**
	 * Null until a profile reply with ERROR_OK arrives; chat, block and the extra fields sent to
	 * the topic lists depend on it.
	 */
	private SelfInfo mSelfInfo = null;
	/**
	 * Set from the reply's isFollow value (1 means following) and flipped in onFollowSucceed;
	 * onClickFollow sends its negation, so following asks to unfollow.
	 */
	private boolean isFollow = false;	// 是否正在关注
	/**
	 * Set by a successful block or by an ERROR_AUTHORITY profile reply; once set, doBlack only
	 * shows a toast.
	 */
	private boolean isBlack = false;	// 是否已经加入屏蔽列表
	/**
	 * Set by a successful report; once set, doReport only shows a toast.
	 */
	private boolean isReport = false;	// 是否已经举报过
	
	/**
	 * Magnitude of the latest pull value from onPullZooming, read by onPullZoomEnd and reset to 0
	 * only after a reload is started.
	 */
	private int mZoomScrollHeight = 0;
	
	private Logger mLogger = Logger.getLogger(OthersInfoActivity.class);
	private ContactsModule mContactsModule = ContactsModule.getInstance();	// 联系人模块
	private UserModule mUserModule = UserModule.getInstance();	// 用户模块
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here pairs with the page end in onPause, and both use the same class-derived
		// page name.
		MobclickAgent.onPageStart(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}

	/**
	 * Order matters: the bus is registered before init sends the profile request so the reply can
	 * be delivered, and loadViewForCode must run before init because init looks up widgets inside
	 * the views it inflates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_othersinfo);
		setStatusBar();
		
		// 注册事件
		EventBus.getDefault().register(this);
		// 获取数据
		mBaseInfo = (BaseInfo) getIntent().getSerializableExtra(OTHERS_TYPE);
		
		// load 布局
		loadViewForCode();
		// 初始化数据
		init();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate so the bus stops delivering events to this
		// finished screen.
		super.onDestroy();
		
		// 注销事件
		EventBus.getDefault().unregister(this);
	}

	private AdapterView.OnItemClickListener mOnPhotoWallClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Items come from mPhotoAdapter, which wraps mPhotoList; a null item is skipped, and a
			// repeated tap inside the fast-click window does nothing.
			if(!Utility.isFastClick()) {
				String photoPath = (String) mPhotoAdapter.getItem(position);
				if(photoPath != null) {
					onClickImage(photoPath, position);
				}
			}
		}
		
	};
	
	/*
	 * 创建的话题列表
	 */
	private View.OnClickListener mMyTopicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(!Utility.isFastClick()) {
				Intent intent = new Intent(getApplicationContext(), TopicListActivity.class);
				// Gender, head image and nickname come from the intent's BaseInfo, so they are
				// present even before the profile reply; age, account id and self words are added
				// only once mSelfInfo is loaded.
				SmallUserInfo userInfo = new SmallUserInfo();
				userInfo.setGender(mBaseInfo.getSex().getValue());
				userInfo.setHeadimage(mBaseInfo.getHeadAddr());
				userInfo.setNickname(mBaseInfo.getNickname());
				
				if(mSelfInfo != null) {
					userInfo.setAge(mSelfInfo.getAge().getValue());
					userInfo.setAccountid(mSelfInfo.getAccountid());
					userInfo.setOneselfwords(mSelfInfo.getOneselfwords());
				}
				
				intent.putExtra("whos_topiclist", userInfo);
				startActivity(intent);
				
				// This screen is closed after the list starts, so going back from the list does
				// not return here.
				onBackPressed();
			}
		}
	};
	
	/*
	 * 参与的话题列表
	 */
	private View.OnClickListener mJoinedTopicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(!Utility.isFastClick()) {
				// Same pattern as the created-topic listener, using the "whos_joinedtopiclist"
				// extra key.
				Intent intent = new Intent(getApplicationContext(), JoinedTopicActivity.class);
				SmallUserInfo userInfo = new SmallUserInfo();
				userInfo.setGender(mBaseInfo.getSex().getValue());
				userInfo.setHeadimage(mBaseInfo.getHeadAddr());
				userInfo.setNickname(mBaseInfo.getNickname());
				
				if(mSelfInfo != null) {
					userInfo.setAge(mSelfInfo.getAge().getValue());
					userInfo.setAccountid(mSelfInfo.getAccountid());
					userInfo.setOneselfwords(mSelfInfo.getOneselfwords());
				}
				
				intent.putExtra("whos_joinedtopiclist", userInfo);
				startActivity(intent);
				
				onBackPressed();
			}
		}
	};
	
	private View.OnClickListener mMyFollowbuslineListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(!Utility.isFastClick()) {
				Intent intent = new Intent(OthersInfoActivity.this, UsersBuslineActivity.class);
				// Only the account id is passed; it is empty or null if the intent's BaseInfo had
				// none and no ERROR_OK reply has copied the server's value into mBaseInfo yet.
				intent.putExtra("target_id", mBaseInfo.getAccountId());
				startActivity(intent);
				
				onBackPressed();
			}
		}
		
	};
	
	private PullToZoomBase.OnPullZoomListener mPullZoomListener = new PullToZoomBase.OnPullZoomListener() {

		@Override
		public void onPullZooming(int newScrollValue) {
			
			// Stores the magnitude, so a pull reported as -250 and one reported as 250 both store
			// 250.
			if(newScrollValue <= 0) {
				mZoomScrollHeight = -newScrollValue;
			} else {
				mZoomScrollHeight = newScrollValue;
			}
		}

		@Override
		public void onPullZoomEnd() {
			mLogger.d("zoom end........");
			// Strictly greater than: after a pull of 250, 200 < 250 sends the request again, while
			// a pull of exactly 200 does not.
			if(PULL_TO_REFRESH_HEIGHT < mZoomScrollHeight) {
				getOthersInfo();	// 刷新数据
				mZoomScrollHeight = 0;
			}
		}
	};
	
	/**
	 * Inflates the header, zoom and content layouts with no parent and hands them to the scroll
	 * view; the header spans the full width and is dp2Pix(200) tall.
	 */
	private void loadViewForCode() {
		
		mScrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		
		mHeadView = LayoutInflater.from(this).inflate(R.layout.others_head_view, null, false);
		mZoomView = LayoutInflater.from(this).inflate(R.layout.others_zoom_view, null, false);
		mContentView = LayoutInflater.from(this).inflate(R.layout.others_content_view, null, false);
		
		mScrollView.setHeaderView(mHeadView);
		mScrollView.setZoomView(mZoomView);
		mScrollView.setScrollContentView(mContentView);
		mScrollView.setOnPullZoomListener(mPullZoomListener);
		mScrollView.setHeaderViewSize(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2Pix(PULL_TO_REFRESH_HEIGHT));
	}
	
	protected void init() {
		
		// head view widget
		mIVBack = (ImageView) mHeadView.findViewById(R.id.idIVBack);
		mIVHead = (ImageView) mHeadView.findViewById(R.id.idHead);
		mTVNickname = (TextView) mHeadView.findViewById(R.id.idNickname);
		mIVSex = (ImageView) mHeadView.findViewById(R.id.idSexIcon);
		mTVAccountType = (TextView) mHeadView.findViewById(R.id.idTVAccountType);
		mTVAccount = (TextView) mHeadView.findViewById(R.id.idTVAccount);
		mTVCareNum = (TextView) mHeadView.findViewById(R.id.idCareNumber);
		mTVFansNum = (TextView) mHeadView.findViewById(R.id.idFansNumber);
		mTVLookNum = (TextView) mHeadView.findViewById(R.id.idLookNumber);
		
		mIVBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()) {
					onBackPressed();
				}
			}
			
		});
		mIVHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick()) {
					onClickHead();
				}
			}
			
		});
		
		// content view widget
		mPhotoWall = (HorizontalListView) mContentView.findViewById(R.id.idPhotoListView);
		mTVBirthday = (TextView) mContentView.findViewById(R.id.idBirthday);
		mTVOneselfWords = (TextView) mContentView.findViewById(R.id.idOneselfWords);
		mTVSchool = (TextView) mContentView.findViewById(R.id.idSchool);
		mTVHometown = (TextView) mContentView.findViewById(R.id.idHometown);
		mTVLivePlace = (TextView) mContentView.findViewById(R.id.idLivePlace);
		mTVHeight = (TextView) mContentView.findViewById(R.id.idHeight);
		mTVWeight = (TextView) mContentView.findViewById(R.id.idWeight);
		mTVJob = (TextView) mContentView.findViewById(R.id.idJob);
		mTVCreateTime = (TextView) mContentView.findViewById(R.id.idCreateTime);
		// My topic
		mRLCreatedTopic = (RelativeLayout) mContentView.findViewById(R.id.idMyTopicLayout);
		// Joined topic
		mRLJoinedTopic = (RelativeLayout) mContentView.findViewById(R.id.idJoinedTopicLayout);
		// My cared line
		mMyFollowLinesLayout = (RelativeLayout) mContentView.findViewById(R.id.idFollowLinesLayout);
		// My radar
		mTVRadar = (TextView) mContentView.findViewById(R.id.idTVRadar);
		// The number of my topic
		mTVMyTopicCount = (TextView) mContentView.findViewById(R.id.idMyTopicCount);
		// The number of my topic participated
		mTVJoinedTopicCount = (TextView) mContentView.findViewById(R.id.idJoinedTopicCount);
		// The number of followed buslines
		mTVFollowBusCount = (TextView) mContentView.findViewById(R.id.idFollowLinesCount);
		
		// operate
		mTVChat = (TextView) findViewById(R.id.tvChat);
		mTVFollow = (TextView) findViewById(R.id.tvFollow);
		mTVBlackReport = (TextView) findViewById(R.id.tvBlackReport);
		
		// setting divider width
		mPhotoWall.setDividerWidth(10);
		
		mTVChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick())
					onClickChat();
			}
			
		});
		mTVFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick())
					onClickFollow();
			}
			
		});
		mTVBlackReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick())
					onClickBlackReport();
			}
			
		});
		mRLCreatedTopic.setOnClickListener(mMyTopicListener);
		mRLJoinedTopic.setOnClickListener(mJoinedTopicListener);
		mMyFollowLinesLayout.setOnClickListener(mMyFollowbuslineListener);
		
		// The same display options, with the default_head_female placeholder, are used for head
		// images loaded from both BaseInfo and SelfInfo.
		mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head_female);
		mImageLoader = ImageLoader.getInstance();
		
		// 显示默认的头像照片墙
		mPhotoList = new ArrayList<String>();
		// The wall starts with one drawable-scheme URI as a placeholder; setOthersInfo replaces it
		// only when the reply's photo wall is non-empty.
		mPhotoList.add(ImageDownloader.Scheme.DRAWABLE.wrap("" + R.drawable.default_photo));
		
		mPhotoAdapter = new PhotoWallAdapter(this, mPhotoList);
		mPhotoWall.setAdapter(mPhotoAdapter);
		mPhotoWall.setOnItemClickListener(mOnPhotoWallClick);
		
		// set base info
		setOthersBaseinfo();
		
		// 获取他人资料
		getOthersInfo();
	}
	
	/**
	 * Opens the picture browser with a one-element list holding the head address; the extra key
	 * must match the one PictureBrowserActivity reads.
	 */
	protected void onClickHead() {
		
		// 展示大图
		ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(mBaseInfo.getHeadAddr());
		
		Intent intent = new Intent(getApplicationContext(), PictureBrowserActivity.class);
		intent.putExtra("picutre_url_list", urlList);
		startActivity(intent);
	}
	
	/*
	 * 获取他人资料信息
	 */
	protected void getOthersInfo() {
		
		// Without a BaseInfo no dialog is shown and no request is sent. The timeout dialog is
		// hidden by onGetOthersInfo, onGetOthersInfoFailed or onNetState.
		if(mBaseInfo != null) {
			String targetID = "";
			String searchType = "";
			
			showTimeOutLoadDialog("");
			// Prefers the account id with search type "0"; for example, an empty account id and
			// uid 12345 give target "12345" with search type "1".
			if(mBaseInfo.getAccountId() != null && !mBaseInfo.getAccountId().isEmpty()) {
				targetID = mBaseInfo.getAccountId();
				searchType = "0";	// 用账号来查询
			} else {
				targetID = String.valueOf(mBaseInfo.getUid().getValue());
				searchType = "1";	// 用uid来查询
			}
			mUserModule.loadUserInfo(targetID, searchType, new String[]{SUBSCRIBER});
		}
	}
	
	/*
	 * 设置他人的基础资料
	 */
	protected void setOthersBaseinfo() {
		
		BaseInfo baseInfo = mBaseInfo;
		if(baseInfo != null) {
			mTVNickname.setText(baseInfo.getNickname());
			// A sex value of 0 shows the female icon, and any other value shows the male icon.
			if(baseInfo.getSex().getValue() == 0) {
				mIVSex.setImageResource(R.drawable.fragmeng_icon_female);
			} else {
				mIVSex.setImageResource(R.drawable.fragmeng_icon_male);
			}
			mTVAccount.setText(getResources().getString(R.string.accountName) + baseInfo.getAccountId());
			mImageLoader.displayImage(baseInfo.getHeadAddr(), mIVHead, mOptions);
		}
	}
	
	/**
	 * Stores the reply as mSelfInfo and repaints every header and content field from it; a null
	 * argument changes nothing.
	 */
	protected void setOthersInfo(SelfInfo info) {
		
		if(info != null) {
			mSelfInfo = info;
			mTVNickname.setText(info.getNickname());
			if(info.getSex().getValue() == 0) {
				mIVSex.setImageResource(R.drawable.fragmeng_icon_female);
			} else {
				mIVSex.setImageResource(R.drawable.fragmeng_icon_male);
			}
			
			// Business and official-assistant accounts get a labelled badge, and any other account
			// type hides it.
			if(info.getAccounttype().getValue() == SelfInfo.AccountType.ACCOUNTTYPE_BUSINESS) {
				mTVAccountType.setVisibility(View.VISIBLE);
				mTVAccountType.setText("商");
				mTVAccountType.setBackgroundResource(R.drawable.business_type_selector);
				
			} else if(info.getAccounttype().getValue() == SelfInfo.AccountType.ACCOUNTTYPE_OFFICIALASSIST) {
				mTVAccountType.setVisibility(View.VISIBLE);
				mTVAccountType.setText("官");
				mTVAccountType.setBackgroundResource(R.drawable.official_type_selector);
				
			} else {
				mTVAccountType.setVisibility(View.GONE);
			}
			
			mTVAccount.setText(getResources().getString(R.string.accountName) + info.getAccountid());
			
			mImageLoader.displayImage(info.getHeadimage(), mIVHead, mOptions);
			mTVCareNum.setText(String.valueOf(info.getCarePeopleCount().getValue()));
			mTVFansNum.setText(String.valueOf(info.getFansCount().getValue()));
			mTVLookNum.setText(String.valueOf(info.getLookmeCount().getValue()));

			// Radar value 1 shows the enabled text, and any other value shows the disabled text.
			if(info.getRadar().getValue() == 1) {
				mTVRadar.setText("雷达:已开启");
			} else{
				mTVRadar.setText("雷达:未开启");
			}
			
			// An empty photo wall in the reply keeps the current list, either the placeholder or
			// photos from an earlier reply, and the adapter is refreshed either way.
			if(!info.getPhotoWall().isEmpty()) {
				mPhotoList.clear();
				for(int i=0; i<info.getPhotoWall().size(); i++) {
					String filePath = info.getPhotoWall().get(i);
					mPhotoList.add(filePath);
				}
			}
			mPhotoAdapter.notifyDataSetChanged();	// 刷新列表
			
			// Counts are wrapped in parentheses; a topic count of 3 shows as "(3)".
			mTVMyTopicCount.setText("(" + info.getMyTopicCount().getValue() + ")");
			mTVJoinedTopicCount.setText("(" + info.getJoinedTopicCount().getValue() + ")");
			mTVFollowBusCount.setText("("+(int) info.getFollowbuscount().getValue()+")");
			
			mTVOneselfWords.setText(info.getOneselfwords());
			mTVBirthday.setText(info.getBirthday());
			mTVHometown.setText(info.getHometown());
			mTVSchool.setText(info.getSchool());
			mTVLivePlace.setText(info.getLiveplace());
			mTVHeight.setText(info.getHeight());
			mTVWeight.setText(info.getWeight());
			mTVJob.setText(info.getJob());
			mTVCreateTime.setText(Utility.convertToTimeDay(info.getCreateTime()));
		}
	}
	
	protected void onClickChat() {
		
		// Chat needs a loaded profile with a nonzero uid. The peer uid comes from mSelfInfo, the
		// head image and nickname from mBaseInfo, and the login uid from the current user's own
		// profile in UserModule.
		if(mSelfInfo != null && mSelfInfo.getUid().getValue() != 0) {
			ChatterInfo chatterInfo = new ChatterInfo();
			chatterInfo.setHeadImageAddr(mBaseInfo.getHeadAddr());
			chatterInfo.setNickname(mBaseInfo.getNickname());
			chatterInfo.setUid(new UnsignedInt(mSelfInfo.getUid().getValue()));
			
			long loginuid = mUserModule.getSelfInfo().getUid().getValue();
			chatterInfo.setLoginuid(new UnsignedInt(loginuid));
			
			Intent intent = new Intent(OthersInfoActivity.this, ChatActivity.class);
			intent.putExtra("dst_chatter_info", chatterInfo);
			startActivity(intent);
			onBackPressed();
		} else {
			Toast.makeText(this, getResources().getString(R.string.otherInfoError), Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 对用户进行点击关注操作
	 */
	protected void onClickFollow() {
		
		// Without a BaseInfo there is no one to follow, so the connection-failure toast is shown.
		if(mBaseInfo == null) {
			Toast.makeText(this, getResources().getString(R.string.connectServerFailed), Toast.LENGTH_SHORT).show();
			
		} else {
			// Compares uids with the current user's own; an equal uid means the user is viewing
			// their own profile, and only a toast is shown.
			if(mBaseInfo.getUid().getValue() == mUserModule.getSelfInfo().getUid().getValue()) {
				// 不能关注自己
				Toast.makeText(this, getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
			} else {
				showTimeOutLoadDialog("正在请求...");
				// When already following, the label shows the cancel-follow text while the request
				// runs. onFollowSucceed sets the final label, and the request sends !isFollow, so
				// following sends false and not following sends true.
				if(isFollow) {
					mTVFollow.setText(getResources().getString(R.string.othersCancelFollow));
				}
				// 关注或取消关注
				mContactsModule.followCtrl(mBaseInfo.getAccountId(), isFollow?false:true);
			}
		}
	}
	
	protected void onClickBlackReport() {
		
		// Compares account ids, not uids, with the current user's to reject acting on oneself.
		if(mBaseInfo.getAccountId().equals(mUserModule.getSelfInfo().getAccountid())) {
			Toast.makeText(this, getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
		} else {
			// A two-option dialog: the first option blocks and the second reports; operate3 and
			// operate4 have no options here, so they do nothing.
			DialogUtil.mutiOperateDialog(this, "", getResources().getString(R.string.operateBlack), getResources().getString(R.string.operateReport), null, null, new DialogUtil.MutiOperateDialogListenner() {

				@Override
				public void operate4() {
				}
		
				@Override
				public void operate3() {
				}
		
				@Override
				public void operate2() {
					doReport();
				}
		
				@Override
				public void operate1() {
					doBlack();
				}
				
			});
		}
	}
	
	protected void doBlack() {
		
		// Blocking uses mSelfInfo's account id, so it needs a loaded profile with a non-empty
		// account id. It uses the plain loading dialog, which onBlackSucceed or onBlackFailed
		// hides.
		if(isBlack) {
			Toast.makeText(this, getResources().getString(R.string.otherBlacked), Toast.LENGTH_SHORT).show();
		} else {
			if(mSelfInfo == null) {
				Toast.makeText(this, getResources().getString(R.string.connectServerFailed), Toast.LENGTH_SHORT).show();
			} else {
				if(mSelfInfo.getAccountid() != null && !mSelfInfo.getAccountid().isEmpty()) {
					showLoadingDlg("正在请求...");
					mContactsModule.modifyBlack(mSelfInfo.getAccountid(), 0);
				} else {
					Toast.makeText(this, getResources().getString(R.string.connectServerFailed), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	protected void doReport() {
		
		if(isReport) {
			Toast.makeText(this, getResources().getString(R.string.otherReported), Toast.LENGTH_SHORT).show();
		} else {
			// Reporting uses the account id in mBaseInfo, which an ERROR_OK reply overwrites with
			// the server's value.
			if(mBaseInfo.getAccountId().isEmpty()) {
				Toast.makeText(this, getResources().getString(R.string.connectServerFailed), Toast.LENGTH_SHORT).show();
			} else {
				showLoadingDlg("正在请求...");
				mContactsModule.reportUser(mBaseInfo.getAccountId());
			}
		}
	}
	
	/*
	 * 举报成功
	 */
	public void onReportUserSucceed(String err) {
		// Hides the plain loading dialog opened in doReport.
		hideLoadingDlg();
		isReport = true;
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * 举报失败
	 */
	public void onReportUserFailed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * 屏蔽成功
	 */
	public void onBlackSucceed(String err) {
		hideLoadingDlg();
		// Marks the user as blocked so doBlack refuses another attempt on this screen.
		isBlack = true;
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * 屏蔽拉黑失败
	 */
	public void onBlackFailed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * 关注或取消关注
	 */
	public void onFollowSucceed(String err) {
		// The label is set to the opposite of the old state before the flag flips; for example,
		// isFollow false sets the cancel-follow label and then becomes true.
		hideTimeOutLoadingDlg();
		
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		if(isFollow) {
			mTVFollow.setText(getResources().getString(R.string.othersBtnFollow));
		} else {
			mTVFollow.setText(getResources().getString(R.string.othersCancelFollow));
		}
		isFollow = isFollow?false:true;
	}
	
	/*
	 * 关注或取消失败
	 */
	public void onFollowFailed(String err) {
		// isFollow is left unchanged, so the next tap sends the same request again.
		hideTimeOutLoadingDlg();
		
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * 获取个人资料失败
	 */
	public void onGetOthersInfoFailed(String err) {
		hideTimeOutLoadingDlg();
		
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * 获取个人信息成功
	 */
	public void onGetOthersInfo(SelfInfoRsp rsp) {
		
		hideTimeOutLoadingDlg();
		
		// ERROR_OK stores the profile and copies its account id into mBaseInfo, which later
		// follow, report and bus-line actions read. ERROR_LATEST_VERSION keeps the existing
		// profile and refreshes only the follow state. ERROR_AUTHORITY marks the user as blocked
		// and closes the screen. Any other result shows the error text if it is non-empty.
		if(rsp.getResult().getValue() == SelfInfoRsp.ERROR_OK) {
			Toast.makeText(this, getResources().getString(R.string.getSelfInfoSucceed), Toast.LENGTH_SHORT).show();
			mSelfInfo = rsp.getInfo();
			mBaseInfo.setAccountId(mSelfInfo.getAccountid());
			
			UserInfo userInfo = new UserInfo();
			userInfo.setSelfInfo(rsp.getInfo());
			setOthersInfo(this.mSelfInfo);
			
			isFollow = rsp.getIsFollow().getValue() == 1?true:false;
			if(isFollow) {
				mTVFollow.setText(getResources().getString(R.string.othersCancelFollow));
			} else {
				mTVFollow.setText(getResources().getString(R.string.othersBtnFollow));
			}
		} else if(rsp.getResult().getValue() == SelfInfoRsp.ERROR_LATEST_VERSION) {
			isFollow = rsp.getIsFollow().getValue() == 1?true:false;
			if(isFollow) {
				mTVFollow.setText(getResources().getString(R.string.othersCancelFollow));
			} else {
				mTVFollow.setText(getResources().getString(R.string.othersBtnFollow));
			}
		} else if(rsp.getResult().getValue() == SelfInfoRsp.ERROR_AUTHORITY) {	// 已被他拉黑
			isBlack = true;
			if(!rsp.getErrCode().isEmpty()) {
				Toast.makeText(this, rsp.getErrCode(), Toast.LENGTH_SHORT).show();
			}
			// 直接关闭别人的资料界面，返回
			onBackPressed();
		} else {
			if(!rsp.getErrCode().isEmpty()) {
				Toast.makeText(this, rsp.getErrCode(), Toast.LENGTH_SHORT).show();
			}
		}
		
		// Repaints from mSelfInfo whatever the result; it does nothing while no profile has been
		// loaded, and it paints a second time after an ERROR_OK reply.
		setOthersInfo(this.mSelfInfo);
	}
	
	/*
	 * 网络状态提示
	 */
	public void onNetState(String msg) {
		// Also hides the profile request's timeout dialog, so a network notice ends a pending
		// load.
		hideTimeOutLoadingDlg();
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 点击图片
	 * @param photoPath
	 */
	protected void onClickImage(String photoPath, int which) {
		
		// An empty path is ignored. The browser receives a copy of the whole wall and the tapped
		// position under "which_picutre", so it opens at that photo.
		if(!photoPath.isEmpty()) {
			ArrayList<String> photoUrlList = new ArrayList<String>();
	 		for(int i=0; i<mPhotoList.size(); i++) {
		 		photoUrlList.add(mPhotoList.get(i));
		 	}
	 		
			Intent intent = new Intent(OthersInfoActivity.this, PictureBrowserActivity.class);
			intent.putExtra("picutre_url_list", photoUrlList);
			intent.putExtra("which_picutre", which);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Every close path runs through finishSelf, so this screen is also removed from the
		// application's activity list.
		super.onBackPressed();
		
		finishSelf();
	}
	
	@Override
	public void finishSelf() {
		// Undoes the addActivity call made in onCreate before finishing.
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	/*
	 * GreenRobot EventBus 事件接收方法
	 */
	public void onEventMainThread(EventPkg event) {
		
		// Methods named onEventMainThread run on the main thread under greenrobot EventBus.
		// Report, follow and block events are handled whatever their subscriber, and only the
		// profile failure and timeout events are filtered by SUBSCRIBER. Success toasts use local
		// string resources, while failure toasts use event.content.
		if(event.equals(EBEvent.EVENT_REPORT_FAILED)) {
			mLogger.i("event report user failed...");
			onReportUserFailed(event.content);
			
		} else if(event.equals(EBEvent.EVENT_REPORT_SUCCEED)) {
			mLogger.i("event report user succeed...");
			String reportSucceed = getResources().getString(R.string.topicReportSucceed);
			onReportUserSucceed(reportSucceed);
			
		} else if(event.equals(EBEvent.EVENT_FOLLOWCTRL_FAILED)) {
			mLogger.i("event follow ctrl failed...");
			onFollowFailed(event.content);
			
		} else if(event.equals(EBEvent.EVENT_FOLLOWCTRL_SUCCEED)) {
			mLogger.i("event follow ctrl succeed...");
			String followSucceed = getResources().getString(R.string.othersFollowSucceed);
			onFollowSucceed(followSucceed);
			
		} else if(event.equals(EBEvent.EVENT_MODIFYBLACK_FAILED)) {
			mLogger.i("event do black failed...");
			onBlackFailed(event.content);
			
		} else if(event.equals(EBEvent.EVENT_MODIFYBLACK_SUCCEED)) {
			mLogger.i("event do black succeed...");
			String blackSucceed = getResources().getString(R.string.operateBlackSucceed);
			onBlackSucceed(blackSucceed);
			
		} else if(event.equals(EBEvent.EVENT_GETUSERINFO_FAILED)) {
			if(SUBSCRIBER.equals(event.subscriber)) {
				mLogger.i("event get user info failed...");
				onGetOthersInfoFailed(event.content);
			}
		} else if(event.equals(EBEvent.EVENT_GETUSERINFO_TIMEOUT)) {
			if(SUBSCRIBER.equals(event.subscriber)) {
				mLogger.i("event get user info timeout...");
				onGetOthersInfoFailed(getResources().getString(R.string.reqTimeout));
			}
		}
	}
	
	public void onEventMainThread(GetUserInfoEventPkg event) {
		
		// A successful profile reply arrives as a separate event type and is also filtered by
		// SUBSCRIBER; its payload is cast to SelfInfoRsp.
		if(SUBSCRIBER.equals(event.subscriber)) {
			mLogger.i("event get user info succeed...");
			SelfInfoRsp rsp = (SelfInfoRsp)event.getObj();
			onGetOthersInfo(rsp);
		}
	}
}
