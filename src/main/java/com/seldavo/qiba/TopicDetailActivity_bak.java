/*
 * Shows one topic, with a header (image, text, author), a pull-to-refresh list of its comments,
 * and a bottom edit bar with an emotion grid for posting comments and floor replies. Requests go
 * out through TopicModule and UserModule, and results come back as EventBus events that the
 * onEventMainThread overloads route to the on...Succeed/Failed methods. Each loaded comment page
 * triggers a lookup of its authors' small user infos, which fill a map the list adapter shares. A
 * posted comment is shown at once by appending it locally and remembering its index, and those
 * local rows are dropped when the next page is appended. The TOPIC_INFO and SMALLUSER_INFO extras
 * must be present, since init dereferences both without checks.
 */
package com.seldavo.qiba;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.CommentListAdapter;
import com.seldavo.adapter.EmotionGridAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.CommentInfo;
import com.seldavo.bean.EmotionInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.config.EmotionManager;
import com.seldavo.httpmsg.GetCommentInfoHRsp;
import com.seldavo.httpmsg.SmallUserInfosHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.GetUinEventPkg;
import com.seldavo.qiba.module.SmallUserEventPkg;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.GetUinRsp;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.EmotionUtil;
import com.seldavo.util.ImageManager;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.ResizeLayout;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TopicDetailActivity_bak extends BaseActivity {

	/**
	 * Operation codes passed as the first argument of topicCommentLike and kept in mCurOperate, so
	 * the shared success handler knows whether to update the like counter or the comment counter.
	 */
	private static final String TYPE_LIKE = "0";
	private static final String TYPE_COMMENT = "1";
	public static final String SMALLUSER_INFO = "smalluser_info";
	public static final String TOPIC_INFO = "topic_info";
	/**
	 * Tag given to UserModule requests; GETUID and small-user events are handled only when their
	 * subscriber equals this class name.
	 */
	private static final String SUBSCRIBER = TopicDetailActivity_bak.class.getName();
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	
	private View mHeaderView = null;
	private TextView mTVSofaTip = null;
	private ImageView mIVTopicImage = null;
	private TextView mTVTopicContent = null;
	private CircleImageView mIVHead = null;
	private TextView mTVNickname = null;
	private ImageView mIVSex = null;
	private TextView mTVAge = null;
	private TextView mTVTime = null;

	private PullToRefreshListView mLVComment = null;
	private List<CommentInfo> mCommentList = null;
	private CommentListAdapter mCommentAdapter = null;
	/**
	 * Account id to author info, passed by reference to the adapter. It is filled by
	 * onLoadSmallUserInfosSucceed and onCommentLikeSucceed, and read by onGetUinSucceed when
	 * opening a profile.
	 */
	private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;
	private TextView mTVComment = null;
	private TextView mTVLike = null;
	private LinearLayout mLLComment = null;
	private LinearLayout mLLLike = null;
	private ImageView mIVLike = null;
	private TextView mTVTopicOperate = null;
	private LoadMoreFooter mLoadMoreFooter = null;
	private DisplayImageOptions mTopicImageOptions = null;
	private DisplayImageOptions mHeadImageOptions = null;
	private ImageLoader mImageLoader = null;
	private TopicInfo mTopicInfo = null;
	private SmallUserInfo mSmallUserInfo = null;

	/**
	 * True for a pull-down (the next page replaces the list), false for a pull-up or footer load
	 * (the next page is appended). It is read when the result arrives, so the request started last
	 * decides.
	 */
	private boolean mRefresh = false;
	private boolean mSelfTopic = false;
	/**
	 * Target floor of the next comment. "0" means the topic itself and is set by onClickComment;
	 * replyComment sets the tapped comment's floor.
	 */
	private String mDstfloorid = "0";
	/**
	 * Pending comment, built by replyComment or onClickSend and consumed by the like/comment
	 * success or failure handler.
	 */
	private CommentInfo mCurCommentInfo = null;
	/**
	 * Positions in mCommentList of comments appended locally after a successful post, in ascending
	 * order, e.g. [10] after posting onto a 10-item list.
	 */
	private ArrayList<Integer> mLocalCommentInfoIndex = null;
	private String mCurOperate = "";
	/**
	 * Account whose profile is being opened; cleared once the profile is started or the lookup
	 * fails.
	 */
	private String mCurClickAccountid = "";
	
	private Logger mLogger = Logger.getLogger(TopicDetailActivity_bak.class);
	private TopicModule mTopicModule = TopicModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();

	/* edit bar */
	private EditText mETContent = null;
	private ResizeLayout mRLEditBar = null;
	private RelativeLayout mRLEmotion = null;
	private ImageView mIVEmotion = null;
	/**
	 * State of the edit bar: only the keyboard is up, the emotion grid is open, or the bar is
	 * hidden. showInput, showEmotion, hideBoth and isShouldHide move between these states.
	 */
	private EnmShowing mShowingWhat = EnmShowing.ENM_SHOWING_NOTHING;
	/**
	 * Edit bar heights in dp, converted with Utility.dp2Pix: 200 with the emotion grid open and 46
	 * for the bar alone.
	 */
	private int mShowHeight = 200;
	private int mHideHeight = 46;

	/* emotions */
	private ArrayList<EmotionInfo> mEmotionList = null;
	private GridView mGVEmotion = null;
	private EmotionGridAdapter mEmotionGridAdapter = null;
	private ImageView mIVDeleteEmotion = null;
	private Button mBtnSend = null;

	public enum EnmShowing {
		ENM_SHOWING_EMOTION, ENM_SHOWING_INPUT, ENM_SHOWING_NOTHING
	}

	/**
	 * Footer callback; only OnLoading acts, and it appends the next comment page.
	 */
	private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
		@Override
		public void OnStartLoad() {
		}

		@Override
		public void OnNoMore() {
		}

		@Override
		public void OnLoading() {
			mRefresh = false;
			mTopicModule.loadComments(mRefresh, mTopicInfo.getAccountid(),
					mTopicInfo.getTopicid());
		}

		@Override
		public void OnLoaded() {
		}
	};

	/**
	 * Pull-down reloads from the start and hides the footer until a result resets it; pull-up
	 * appends like the footer does.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mCommentListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mRefresh = true;
			mLoadMoreFooter.getView().setVisibility(View.GONE);
			mTopicModule.loadComments(mRefresh, mTopicInfo.getAccountid(),
					mTopicInfo.getTopicid());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mRefresh = false;
			mTopicModule.loadComments(mRefresh, mTopicInfo.getAccountid(),
					mTopicInfo.getTopicid());
		}
	};

	/* Umeng analytics */
	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking uses the split class name, so it matches the page started in onResume.
		MobclickAgent.onPageEnd(Utility.getSplitClassName(this.getClass()
				.getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(this.getClass()
				.getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_topicdetail_bak);
		setStatusBar();
		// Registered before any request is made so result events are received; unregistered in
		// onDestroy.
		EventBus.getDefault().register(this);

		// Both extras are read before init, which uses them for the title, counters and header.
		mTopicInfo = (TopicInfo) getIntent().getSerializableExtra(TOPIC_INFO);
		mSmallUserInfo = (SmallUserInfo) getIntent().getSerializableExtra(
				SMALLUSER_INFO);
		init();
		// Runs after init because it uses mLVComment, which init binds; it puts the list into its
		// refreshing state.
		loadComments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	protected void init() {
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);
		mLVComment = (PullToRefreshListView) findViewById(R.id.idLVComment);

		// Title is the author's nickname followed by a fixed suffix string.
		mTVTitle.setText(mSmallUserInfo.getNickname()
		+ getResources().getString(R.string.whostopic));
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
				onBackPressed();
				}
			}
		});
		initHeaderFooterView();
		initEditBar();

		mTVTopicOperate = (TextView) findViewById(R.id.idTVTopicOperate);
		mTVComment = (TextView) findViewById(R.id.idTVComment);
		mTVLike = (TextView) findViewById(R.id.idTVLike);
		mLLComment = (LinearLayout) findViewById(R.id.idLLComment);
		mLLLike = (LinearLayout) findViewById(R.id.idLLLike);
		mIVLike = (ImageView) findViewById(R.id.idIVLike);
		// Comment label shows the floor count carried in the topic data passed in, not the number
		// of loaded comments.
		mTVComment.setText(getResources().getString(R.string.btnComment)+"("+ mTopicInfo.getTopicdata().getFloorcount()+")");
		// A like value of 0 means the viewer has not liked the topic; any other value shows the
		// liked icon and label.
		if (mTopicInfo.getLike() == 0) {
			mIVLike.setImageResource(R.drawable.topic_icon_like);
			mTVLike.setText(getResources().getString(R.string.btnLike)+"("+mTopicInfo.getTopicdata().getLikecount()+")");
		}
		else {
			mIVLike.setImageResource(R.drawable.topic_icon_liked);
			mTVLike.setText(getResources().getString(R.string.btnLiked)+"("+mTopicInfo.getTopicdata().getLikecount()+")");
		}
		mLLComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickComment();
				}
			}
		});
		mLLLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickLike();
				}
			}
		});

		// The delete-or-report choice and the head-tap behaviour both depend on whether the viewer
		// wrote this topic.
		mSelfTopic = mTopicInfo.getAccountid().equals(mUserModule.getSelfInfo().getAccountid());
		// Topic type 1 hides the operate button; otherwise it reads delete for the viewer's own
		// topic and report for others.
		boolean bIsRadio = (mTopicInfo.getTopicdata().getTopictype()==1)?true:false;
		if (bIsRadio) {
			mTVTopicOperate.setVisibility(View.GONE);
		}
		else {
			mTVTopicOperate.setVisibility(View.VISIBLE);
			if (mSelfTopic) {
				mTVTopicOperate.setText(getResources().getString(R.string.topicDelete));
			}
			else {
				mTVTopicOperate.setText(getResources().getString(R.string.topicReport));
			}
		}

		mTVTopicOperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickTopicOperate();
				}
			}
		});

		// Header and footer are added before setAdapter, which older ListView versions require for
		// header views.
		mLVComment.getRefreshableView().addHeaderView(mHeaderView);
		mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);
		mLVComment.getRefreshableView().addFooterView(
				mLoadMoreFooter.getView());
		mCommentList = new ArrayList<CommentInfo>();
		mMapSmallUserInfos = new HashMap<String, SmallUserInfo>();
		mCommentAdapter = new CommentListAdapter(this, mCommentList,
				mMapSmallUserInfos);
		mLVComment.setAdapter(mCommentAdapter);
		mLVComment.setOnRefreshListener(mCommentListener);
		// Uses the row id arg3 rather than the position arg2, because the position also counts the
		// header rows above the comments.
		mLVComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (!Utility.isFastClick()) {
				mLogger.i("on item click arg3: " + arg3);
				CommentInfo info = (CommentInfo) mCommentAdapter
						.getItem((int) arg3);
				onClickComment(info);
			}}
		});

		if (mSmallUserInfo.getGender() == 0) {
			mHeadImageOptions = ImageManager
					.getDisplayImageOptions(R.drawable.default_head_female);
		} else {
			mHeadImageOptions = ImageManager
					.getDisplayImageOptions(R.drawable.default_head_male);
		}
		mTopicImageOptions = mHeadImageOptions = ImageManager
				.getDisplayImageOptions(R.drawable.topic_default);
		mImageLoader = ImageLoader.getInstance();

		// Needs the image options and loader set just above.
		setHeaderViewData();
	}

	/**
	 * While the edit bar or emotion grid is open, a tap on a comment only closes them. Otherwise
	 * it offers reply, report and view-author, and leaves the fourth slot empty.
	 */
	protected void onClickComment(CommentInfo info) {
		if (info == null) {
			return;
		}

		if (mShowingWhat != EnmShowing.ENM_SHOWING_NOTHING) {
			hideBoth();
		} else {
			// Final copy so the anonymous dialog listener can capture it.
			final CommentInfo finalInfo = info;
			DialogUtil.mutiOperateDialog(this, "",
					getResources().getString(R.string.btnComment),
					getResources().getString(R.string.topicReport),
					getResources().getString(R.string.topicSeeInfo), null,
					new DialogUtil.MutiOperateDialogListenner() {
						@Override
						public void operate4() {
						}

						@Override
						public void operate3() {
							seeCommentUser(finalInfo);
						}

						@Override
						public void operate2() {
							reportComment(finalInfo);
						}

						@Override
						public void operate1() {
							replyComment(finalInfo);
						}
					});
		}

	}

	/**
	 * Prepares the pending comment with only its destination fields (target account, floor and
	 * quoted text). onClickSend later fills in the text, time and sender.
	 */
	protected void replyComment(CommentInfo info) {
		mDstfloorid = String.valueOf(info.getFloorid());
		String hint = "回复" + mDstfloorid + "楼";
		mETContent.setHint(hint);

		mCurCommentInfo = new CommentInfo();
		mCurCommentInfo.setDstaccountid(info.getSrcaccountid());
		mCurCommentInfo.setDstfloorid(info.getFloorid());
		mCurCommentInfo.setDstfloor(info.getComment());

		showInput();
	}

	/**
	 * Comment reports use report type 2 with the floor id, while reportTopic uses type 1 with "0".
	 * Both results arrive as EVENT_REPORT_* events.
	 */
	protected void reportComment(CommentInfo info) {
		showLoadingDlg("正在请求...");
		mTopicModule.reportTopic(2, String.valueOf(mTopicInfo.getTopicid()),
				String.valueOf(info.getFloorid()));
	}

	/**
	 * Tapping one's own comment only shows a toast. For any other author, the profile is opened at
	 * once through onGetUinSucceed, passing zero uid and version, which that method does not read.
	 */
	protected void seeCommentUser(CommentInfo info) {
		if (info == null) {
			Toast.makeText(this, "cause error.", Toast.LENGTH_SHORT).show();
		} else {
			if (info.getSrcaccountid().equals(mUserModule.getSelfInfo().getAccountid())) {
				Toast.makeText(
						this,
						getResources().getString(R.string.topicYourself),
						Toast.LENGTH_SHORT).show();
			} else {
				showTimeOutLoadDialog("");
				mCurClickAccountid = info.getSrcaccountid();

				long uid=0, infoversion=0;
				onGetUinSucceed(uid, infoversion);
			}
		}
	}

	/**
	 * The button's label was chosen in init from the same mSelfTopic flag, so this always matches
	 * what the user saw.
	 */
	protected void onClickTopicOperate() {
		if (mSelfTopic) {
			deleteTopic();
		} else {
			reportTopic();
		}
	}

	protected void deleteTopic() {
		showLoadingDlg("正在请求...");
		mTopicModule.deleteTopic(mTopicInfo.getTopicid());
	}

	protected void reportTopic() {
		showLoadingDlg("正在请求...");
		mTopicModule.reportTopic(1, String.valueOf(mTopicInfo.getTopicid()),
				"0");
	}

	/**
	 * After a successful delete the screen closes, since the topic no longer exists.
	 */
	public void onDeteleTopicSucceed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		finishSelf();
	}

	public void onDeleteTopicFailed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	public void onReportTopicSucceed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	public void onReportTopicFailed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Inflated with no parent because it becomes a list header. The empty-list tip stays hidden
	 * until a load reports no comments.
	 */
	protected void initHeaderFooterView() {
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.topicdetail_head_view, null, false);
		mIVTopicImage = (ImageView) mHeaderView
				.findViewById(R.id.idIVTopicImage);
		mTVTopicContent = (TextView) mHeaderView
				.findViewById(R.id.idTVTopicContent);
		mIVHead = (CircleImageView) mHeaderView.findViewById(R.id.idIVHead);
		mTVNickname = (TextView) mHeaderView.findViewById(R.id.idTVNickname);
		mIVSex = (ImageView) mHeaderView.findViewById(R.id.idIVSex);
		mTVAge = (TextView) mHeaderView.findViewById(R.id.idTVAge);
		mTVTime = (TextView) mHeaderView.findViewById(R.id.idTVTopicTime);
		mTVSofaTip = (TextView) mHeaderView.findViewById(R.id.idTVSofaTip);
		// Non-focusable so the header does not take focus as a list row.
		mHeaderView.setFocusable(false);
		mTVSofaTip.setVisibility(View.GONE);
		mIVHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
				onClickHead();
				}
			}
		});
		mIVTopicImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickTopicImage();
				}
			}
		});
	}

	/**
	 * Opens the picture browser with a one-element list holding the topic's background image;
	 * nothing happens when there is no URL.
	 */
	protected void onClickTopicImage() {
		if (mTopicInfo == null) {
			return;
		}

		String url = mTopicInfo.getTopicdata().getBgurl();
		if (url == null || url.isEmpty()) {
			return;
		}

		ArrayList<String> photoList = new ArrayList<String>();
		photoList.add(url);
		Intent intent = new Intent(getApplicationContext(),
				PictureBrowserActivity.class);
		intent.putExtra("picutre_url_list", photoList);
		startActivity(intent);
	}

	/**
	 * Same flow as seeCommentUser, targeting the topic's author.
	 */
	protected void onClickHead() {
		if (mSelfTopic) {
			Toast.makeText(this,
					getResources().getString(R.string.topicYourself),
					Toast.LENGTH_SHORT).show();
		} else {
			showTimeOutLoadDialog("");
			mCurClickAccountid = mTopicInfo.getAccountid();

			long uid=0, infoversion=0;
			onGetUinSucceed(uid, infoversion);
		}
	}

	/**
	 * uid and infoversion are not used. The profile is built from the cached author entry when one
	 * exists, otherwise from the account id alone. After starting OthersInfoActivity,
	 * onBackPressed runs finishSelf, so this screen closes.
	 */
	public void onGetUinSucceed(long uid, long infoversion) {
		hideTimeOutLoadingDlg();
		BaseInfo baseInfo = new BaseInfo();
		baseInfo.setAccountId(mCurClickAccountid);

		SmallUserInfo info = mMapSmallUserInfos
				.get(mCurClickAccountid);
		if (info != null) {
			baseInfo.setHeadAddr(info.getHeadimage());
			baseInfo.setNickname(info.getNickname());
			baseInfo.setSex(new UnsignedByte((short) info.getGender()));
		}

		Intent intent = new Intent(getApplicationContext(),
				OthersInfoActivity.class);
		intent.putExtra("others_type", baseInfo);
		startActivity(intent);
		mCurClickAccountid = "";
		onBackPressed();
	}

	/**
	 * Clears the pending account so a later event cannot reopen a stale profile.
	 */
	public void onGetUinFailed(String err) {
		hideTimeOutLoadingDlg();
		mCurClickAccountid = "";
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	public TopicInfo getTopicInfo() {
		return mTopicInfo;
	}

	protected void loadComments() {
		mLVComment.setRefreshing();
	}

	/**
	 * Example: 20 server comments plus one local post at index 20, and the next page of 10 arrives
	 * with mRefresh false. Index 20 is removed, then the 10 are appended, giving 30. A refresh
	 * clears everything instead. An empty page only shows the empty-list tip and keeps the current
	 * rows and indices.
	 */
	public void onLoadCommentsSucceed(List<CommentInfo> infoList) {
		mLVComment.onRefreshComplete();
		// The footer gets state 2 with more available on every non-empty result; only
		// onLoadCommentsFailed passes a real flag.
		mLoadMoreFooter.setState(2, true);
		if (infoList != null && infoList.size() > 0) {
			if (mRefresh) {
				mCommentList.clear();
			} else {
				// 去掉本地加载楼主回复的评论
				if (mLocalCommentInfoIndex!=null) {
					// remove from the highest index down so earlier removals don't shift later ones
					for (int i=mLocalCommentInfoIndex.size()-1; i>=0; i--) {
						// Indices beyond the current size are skipped rather than removed.
						if (mLocalCommentInfoIndex.get(i)<mCommentList.size()){
							mCommentList.remove(mLocalCommentInfoIndex.get(i).intValue());
						}
					}
				}
			}
			// Cleared in both branches, because after a clear or a trim the saved positions no
			// longer point at local rows.
			if (mLocalCommentInfoIndex != null) {
				mLocalCommentInfoIndex.clear();
			}
			for (int i = 0; i < infoList.size(); i++) {
				mCommentList.add(infoList.get(i));
			}
			mTVSofaTip.setVisibility(View.GONE);
			mCommentAdapter.notifyDataSetChanged();
		} else {
			mTVSofaTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also reached for an empty page from the comment response handler, with bHasMore false. When
	 * nothing is loaded, the footer is hidden and the empty-list tip is shown.
	 */
	public void onLoadCommentsFailed(String err, boolean bHasMore) {
		mLVComment.onRefreshComplete();
		mLoadMoreFooter.setState(2, bHasMore);
		if (mCommentList.isEmpty()) {
			mTVSofaTip.setVisibility(View.VISIBLE);
			mLoadMoreFooter.getView().setVisibility(View.GONE);

		} else {
			mTVSofaTip.setVisibility(View.GONE);

		}
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only accounts not yet in the map are stored. Existing entries are never replaced, so each
	 * head image passes through dealHeadImage once.
	 */
	public void onLoadSmallUserInfosSucceed(List<SmallUserInfo> infos) {
		if (infos != null && infos.size() > 0) {
			for (int i = 0; i < infos.size(); i++) {
				SmallUserInfo info = mMapSmallUserInfos.get(infos.get(i)
						.getAccountid());
				if (info == null) {
					dealHeadImage(infos.get(i));
					mMapSmallUserInfos.put(
							infos.get(i).getAccountid(), infos.get(i));
				}
			}
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shared by like and comment results. A like updates the label to the original count plus one,
	 * switches the icon and returns early. A comment bumps its label and then appends the pending
	 * comment locally.
	 */
	public void onCommentLikeSucceed(String result) {
		hideLoadingDlg();
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

		if (mCurOperate.equals(TYPE_COMMENT)) {
			mTVComment.setText(getResources().getString(R.string.btnComment)+"("+ (mTopicInfo.getTopicdata().getFloorcount() + 1)+")");	
		} else if (mCurOperate.equals(TYPE_LIKE)) {
			mTVLike.setText(getResources().getString(R.string.btnLiked)+"("+ (mTopicInfo.getTopicdata().getLikecount() + 1)+")");	
			mIVLike.setImageResource(R.drawable.topic_icon_liked);
			return;
		}

		if (mCurCommentInfo != null) {
			mCommentList.add(mCurCommentInfo);
			mCurCommentInfo = null;
			if (mLocalCommentInfoIndex == null) {
				mLocalCommentInfoIndex = new ArrayList<Integer>();
			}
			// Records the new row's position, e.g. 12 items after the add gives index 11, so the
			// next appended page can remove it.
			mLocalCommentInfoIndex.add(mCommentList.size()-1);
			SmallUserInfo info = mMapSmallUserInfos
					.get(mUserModule.getSelfInfo().getAccountid());
			// Adds the viewer's own info from UserModule when it is missing, so the adapter can
			// draw the author of the local row.
			if (info == null) {
				info = new SmallUserInfo();
				info.setAccountid(mUserModule.getSelfInfo().getAccountid());
				info.setAge(mUserModule.getSelfInfo().getAge().getValue());
				info.setGender(mUserModule.getSelfInfo().getSex().getValue());
				info.setHeadimage(mUserModule.getSelfInfo().getHeadimage());
				info.setNickname(mUserModule.getSelfInfo().getNickname());
				info.setOneselfwords(mUserModule.getSelfInfo().getOneselfwords());
				mMapSmallUserInfos.put(
						mUserModule.getSelfInfo().getAccountid(), info);
			}
			mCommentAdapter.notifyDataSetChanged();
		}

		// The tip is re-evaluated here because a first comment on an empty topic must hide it.
		if (mCommentList.isEmpty()) {
			mTVSofaTip.setVisibility(View.VISIBLE);
		} else {
			mTVSofaTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops the pending comment so a later success cannot append it.
	 */
	public void onCommentLikeFailed(String result) {
		if (mCurCommentInfo != null) {
			mCurCommentInfo = null;
		}
		hideLoadingDlg();
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rewrites the head image name into a URL in place; a null info is ignored.
	 */
	protected void dealHeadImage(SmallUserInfo info){
		if (info!=null) {
			String headImage = info.getHeadimage();
			headImage = OSSUtil.parserHeadNameToUrl(headImage);
			info.setHeadimage(headImage);
		}
	}
	
	public void onLoadSmallUserInfosFailed(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Targets the topic itself and leaves mCurCommentInfo untouched; onClickSend builds the
	 * pending comment in this case.
	 */
	protected void onClickComment() {
		mDstfloorid = "0";
		String hint = "回复楼主:";
		mETContent.setHint(hint);

		showInput();
	}

	/**
	 * A like value of 1 refuses a second like. The operation is recorded right after the request,
	 * and its result event is handled later on the main thread.
	 */
	protected void onClickLike() {
		if (mTopicInfo.getLike() == 1) {
			Toast.makeText(this,getResources().getString(R.string.hasLiked),Toast.LENGTH_SHORT).show();
		} else {
			showLoadingDlg("正在请求...");
			mTopicModule.topicCommentLike(TYPE_LIKE, "", "0",
					String.valueOf(mTopicInfo.getTopicid()));
			mCurOperate = TYPE_LIKE;
		}
	}

	/**
	 * Font colour 1 selects white text over the topic image, any other value black. Gender 0
	 * selects the female icon. The time shows the distance between the creation time and now.
	 */
	protected void setHeaderViewData() {
		mImageLoader.displayImage(mTopicInfo.getTopicdata().getBgurl(),
				mIVTopicImage, mTopicImageOptions);
		if (mTopicInfo.getTopicdata().getFontcolor()==1) {
			mTVTopicContent.setTextColor(Color.WHITE);
		}
		else {
			mTVTopicContent.setTextColor(Color.BLACK);
		}
		mTVTopicContent.setText(mTopicInfo.getTopicdata().getContent());
		mImageLoader.displayImage(mSmallUserInfo.getHeadimage(), mIVHead,
				mHeadImageOptions);
		mTVNickname.setText(mSmallUserInfo.getNickname());
		if (mSmallUserInfo.getGender() == 0) {
			mIVSex.setImageResource(R.drawable.topic_icon_female);
		} else {
			mIVSex.setImageResource(R.drawable.topic_icon_male);
		}
		mTVAge.setText("" + mSmallUserInfo.getAge());
		mTVTime.setText(Utility.twoTimeDistance(mTopicInfo.getTopicdata()
				.getCreatetime(), Utility.getCurrentTS()));
	}

	@Override
	public void onBackPressed() {
		// finishSelf runs first so the activity is removed from the application's list before the
		// default back handling.
		finishSelf();
		super.onBackPressed();
	}

	@Override
	public void finishSelf() {
		// Removed from the application's activity list before finishing, then the base class's own
		// finish handling runs.
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	// 聊天相关代码功能
	protected void initEditBar() {
		mETContent = (EditText) findViewById(R.id.idETContent);
		mRLEditBar = (ResizeLayout) findViewById(R.id.idEditBar);
		mRLEmotion = (RelativeLayout) findViewById(R.id.idRLEmotion);
		mIVEmotion = (ImageView) findViewById(R.id.idIVEmotion);
		mBtnSend = (Button) findViewById(R.id.idBtnOperate);

		
		// Send is guarded against fast repeat taps, while the emotion button is not.
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickSend();	
				}
			}
		});
		mIVEmotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmotion();
			}
		});
		initEmotion();
	}

	protected void initEmotion() {
		mEmotionList = EmotionManager.getInstance().getEmotionList();
		mGVEmotion = (GridView) findViewById(R.id.idGVEmotion);
		mEmotionGridAdapter = new EmotionGridAdapter(this, mEmotionList);
		mGVEmotion.setAdapter(mEmotionGridAdapter);
		mGVEmotion.setOnItemClickListener(mEmotionClickListener);

		mIVDeleteEmotion = (ImageView) findViewById(R.id.idIVDelete);
		mIVDeleteEmotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDelEmotion();
			}
		});
	}

	/**
	 * Appends at the end of the text, not at the cursor, a span built from the drawable found by
	 * the emotion's name and its phrase.
	 */
	protected void onClickEmotion(EmotionInfo info) {
		if (info == null || info.getName() == null || info.getName().isEmpty())
			return;

		// getIdentifier returns 0 when no drawable has that name.
		int drawableId = getResources().getIdentifier(info.getName(),
				"drawable", getPackageName());
		SpannableString spannableString = EmotionUtil.getInstance().addFace(
				this, drawableId, info.getPhrase());
		mETContent.append(spannableString);
	}

	/**
	 * substring(cursor - 1) takes everything from the cursor to the end, so the "]" branch fires
	 * only when the cursor sits right after a final "]". Example: "ab[smile]" with cursor 9 gives
	 * "]", lastIndexOf("[") is 2, and 2..9 is deleted. With the cursor mid-text, or with no "[" at
	 * all, only one character is removed.
	 */
	protected void onClickDelEmotion() {
		int iCursorEnd = mETContent.getSelectionStart();
		String iContent = mETContent.getText().toString();
		if (iCursorEnd > 0) {
			String select_str = iContent.substring(iCursorEnd - 1);
			if ("]".equals(select_str)) {
				int iStart = iContent.lastIndexOf("[");
				int iEnd = iCursorEnd;
				mETContent.getText().delete(iStart < 0 ? iEnd - 1 : iStart, iEnd);
			} else {
				mETContent.getText().delete(iCursorEnd - 1, iCursorEnd);
			}
		}
	}

	/**
	 * Empty and illegal comments stop before any request. Otherwise the pending comment is filled,
	 * the request is sent, and the field is cleared immediately rather than on success.
	 */
	protected void onClickSend() {
		String comment = mETContent.getText().toString();
		if (comment.isEmpty()) {
			Toast.makeText(this,
					getResources().getString(R.string.errCommentIsEmpty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (RegularUtil.isIlleagalComment(comment)) {
			Toast.makeText(this,
					getResources().getString(R.string.errCommentIllegal),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The topic-level branch is taken when mDstfloorid is the "0" literal set by
		// onClickComment or the field initializer. Reply targets set by replyComment take the else
		// branch and fill the prepared reply.
		if (mDstfloorid == "0") {
			mCurCommentInfo = null;
			mCurCommentInfo = new CommentInfo();
			mCurCommentInfo.setComment(comment);
			// The timestamp is narrowed through long to int.
			mCurCommentInfo.setCommenttime((int) (long) Utility.getCurrentTS());
			mCurCommentInfo.setSrcaccountid(mUserModule.getSelfInfo()
					.getAccountid());
		} else {
			// The pending reply is null if a failure already consumed it. The comment is still
			// sent, but no local copy is appended on success.
			if (mCurCommentInfo != null) {
				mCurCommentInfo.setComment(comment);
				mCurCommentInfo.setCommenttime((int) (long) Utility
						.getCurrentTS());
				mCurCommentInfo.setSrcaccountid(mUserModule.getSelfInfo()
						.getAccountid());
			}
		}

		showLoadingDlg("正在请求...");
		mTopicModule.topicCommentLike(TYPE_COMMENT, comment,
				String.valueOf(mDstfloorid), String.valueOf(mTopicInfo.getTopicid()));
		mETContent.setText("");
		mCurOperate = TYPE_COMMENT;
	}

	/**
	 * From the hidden state, the bar is shown at its collapsed height and the edit text is
	 * focused. From either other state, only the keyboard is raised and the state becomes INPUT.
	 */
	protected void showInput() {
		if (mShowingWhat != EnmShowing.ENM_SHOWING_INPUT) {
			if (mShowingWhat == EnmShowing.ENM_SHOWING_NOTHING) {
				mRLEditBar.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
				Rect rc = new Rect();
				mRLEditBar.getLocalVisibleRect(rc);
				params.height = Utility.dp2Pix(mHideHeight);
				mRLEditBar.setLayoutParams(params);
				mETContent.setFocusable(true);
				mETContent.setFocusableInTouchMode(true);
				mETContent.requestFocus();
			}

			Utility.setInputShow(true, mETContent);
			mShowingWhat = EnmShowing.ENM_SHOWING_INPUT;
		}
	}

	/**
	 * From input, the keyboard is hidden and the bar grows to the emotion height. From nothing,
	 * the bar only grows. When the grid is already open, the method returns without touching the
	 * state.
	 */
	protected void showEmotion() {
		if (mShowingWhat == EnmShowing.ENM_SHOWING_INPUT) {
			Utility.setInputShow(false, mETContent);
			ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
			Rect rc = new Rect();
			mRLEditBar.getLocalVisibleRect(rc);
			mRLEmotion.setVisibility(View.VISIBLE);
			params.height = Utility.dp2Pix(mShowHeight);
			mRLEditBar.setLayoutParams(params);
		} else if (mShowingWhat == EnmShowing.ENM_SHOWING_NOTHING) {
			ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
			Rect rc = new Rect();
			mRLEditBar.getLocalVisibleRect(rc);
			mRLEmotion.setVisibility(View.VISIBLE);
			params.height = Utility.dp2Pix(mShowHeight);
			mRLEditBar.setLayoutParams(params);
		} else if (mShowingWhat == EnmShowing.ENM_SHOWING_EMOTION) {
			return;
		}
		mShowingWhat = EnmShowing.ENM_SHOWING_EMOTION;
	}

	/**
	 * Acts only when the grid is visible, shrinking the bar back to 46 dp. The caller is left to
	 * update mShowingWhat.
	 */
	protected void hideEmotion() {
		if (mRLEmotion.getVisibility() == View.VISIBLE) {
			mRLEmotion.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = mRLEditBar.getLayoutParams();
			Rect rc = new Rect();
			mRLEditBar.getLocalVisibleRect(rc);
			params.height = Utility.dp2Pix(mHideHeight);
			mRLEditBar.setLayoutParams(params);
		}
	}

	/**
	 * Hides the grid and the whole bar. The keyboard is not touched here.
	 */
	protected void hideBoth() {
		mRLEmotion.setVisibility(View.GONE);
		mRLEditBar.setVisibility(View.GONE);
		mShowingWhat = EnmShowing.ENM_SHOWING_NOTHING;
	}

	protected void showOrHideInput(boolean bShow) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mETContent.getWindowToken(), 0);
		}
	}

	/**
	 * Maps the tapped grid position to its EmotionInfo via the adapter.
	 */
	private AdapterView.OnItemClickListener mEmotionClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onClickEmotion((EmotionInfo) mEmotionGridAdapter.getItem(position));
		}
	};

	/**
	 * On ACTION_DOWN, may collapse the keyboard and edit panels before normal dispatch. Other
	 * actions go to the window first and fall back to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件输入法的时候）
			View v = getCurrentFocus();
			if (isShouldHide(v, ev)) {
				Utility.setInputShow(false, mETContent);
				// 收起键盘
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns whether the keyboard should drop; it stays true when the focused view is not an
	 * EditText. A touch inside the edit text closes the grid and keeps input. A touch from the
	 * edit text's top down to the screen bottom keeps everything. Any other touch hides both
	 * panels. Example: edit text top at y=1500 on a 1920 screen; y=1600 outside the box is kept,
	 * y=300 hides both.
	 */
	public boolean isShouldHide(View v, MotionEvent event) {
		boolean bHide = true;

		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			int bigleft = 0;
			int bigtop = leftTop[1];
			int bigbottom = Utility.getScreenHeightInPix();
			int bigright = Utility.getScreenWithInPix();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				if (mShowingWhat == EnmShowing.ENM_SHOWING_EMOTION) {
					hideEmotion();
				}
				mShowingWhat = EnmShowing.ENM_SHOWING_INPUT;
				bHide = false;
			} else if (event.getX() > bigleft && event.getX() < bigright
					&& event.getY() > bigtop && event.getY() < bigbottom) {
				bHide = false;
			} else {
				hideBoth();
				mShowingWhat = EnmShowing.ENM_SHOWING_NOTHING;
				bHide = true;
			}
		}
		return bHide;
	}

	/**
	 * Failure events and non-GETUID results are matched with event.equals against EBEvent
	 * constants. Like and comment results share one handler pair, and mCurOperate tells them
	 * apart. GETUID events are ignored unless tagged with SUBSCRIBER.
	 */
	public void onEventMainThread(EventPkg event) {
		if (event.equals(EBEvent.EVENT_LOADCOMMENTS_FAILED)) {
			mLogger.i("event load comments failed...");
			onLoadCommentsFailed(event.content, true);
		} else if (event.equals(EBEvent.EVENT_GETSMALLUSERS_FAILED)) {
			mLogger.i("event load small users failed...");
			onLoadSmallUserInfosFailed(event.content);
		} else if (event.equals(EBEvent.EVENT_TOPICLIKE_FAILED)) {
			mLogger.i("event topic like failed...");
			onCommentLikeFailed(event.content);
		} else if (event.equals(EBEvent.EVENT_TOPICLIKE_SUCCEED)) {
			mLogger.i("event topic like succeed...");
			String result = getResources().getString(R.string.likeSucceed);
			onCommentLikeSucceed(result);
		} else if (event.equals(EBEvent.EVENT_TOPICCOMMENT_FAILED)) {
			mLogger.i("event topic comment failed...");
			onCommentLikeFailed(event.content);
		} else if (event.equals(EBEvent.EVENT_TOPICCOMMENT_SUCCEED)) {
			mLogger.i("event topic comment succeed...");
			String result = getResources()
					.getString(R.string.commentSucceed);
			onCommentLikeSucceed(result);
		} else if (event.equals(EBEvent.EVENT_DELETETOPIC_FAILED)) {
			mLogger.i("event topic delete failed...");
			onDeleteTopicFailed(event.content);
		} else if (event.equals(EBEvent.EVENT_DELETETOPIC_SUCCEED)) {
			mLogger.i("event topic delete succeed...");
			String err = getResources().getString(
					R.string.topicDeleteSucceed);
			onDeteleTopicSucceed(err);
		} else if (event.equals(EBEvent.EVENT_REPORT_FAILED)) {
			mLogger.i("event topic report failed...");
			onReportTopicFailed(event.content);
		} else if (event.equals(EBEvent.EVENT_REPORT_SUCCEED)) {
			mLogger.i("event topic report succeed...");
			String err = getResources().getString(
					R.string.topicReportSucceed);
			onReportTopicSucceed(err);
		} else if (event.equals(EBEvent.EVENT_GETUID_FAILED)) {
			if (SUBSCRIBER.equals(event.subscriber)) {
				mLogger.i("event get uin failed...");
				onGetUinFailed(event.content);
			}
		} else if (event.equals(EBEvent.EVENT_GETUID_TIMEOUT)) {
			if (SUBSCRIBER.equals(event.subscriber)) {
				mLogger.i("event get uin timeout...");
				onGetUinFailed(getResources().getString(R.string.reqTimeout));
			}
		}
	}
	
	/**
	 * A count of 0 or less is reported as "no more" with bHasMore false. Otherwise the page is
	 * applied, then the sender and target accounts are collected without blanks, deduplicated in
	 * first-seen order and joined by commas. Example: comments (a to none) and (b to a) give [a,
	 * b, a], then "a,b".
	 */
	public void onEventMainThread(GetCommentInfoHRsp rsp) {
		mLogger.i("event load comments succeed...");
		if (rsp.getCount() <= 0) {
			String err = getResources().getString(R.string.noMoreTopic);
			onLoadCommentsFailed(err, false);
		} else {
			onLoadCommentsSucceed(rsp.getCommentinfo());
			List<CommentInfo> infoList = rsp.getCommentinfo();
			if (infoList == null || infoList.isEmpty()) {
				return;
			}

			ArrayList<String> accs = new ArrayList<String>();
			int i = 0;
			for (i = 0; i < infoList.size(); i++) {
				if (!infoList.get(i).getSrcaccountid().isEmpty()) {
					accs.add(infoList.get(i).getSrcaccountid());
				}
				if (!infoList.get(i).getDstaccountid().isEmpty()) {
					accs.add(infoList.get(i).getDstaccountid());
				}
			}

			Set<String> set = new LinkedHashSet<String>();
			set.addAll(accs);
			accs.clear();
			accs.addAll(set);
			String accountids = "";
			for (i = 0; i < accs.size(); i++) {
				accountids += accs.get(i);
				// Stops before the last element so no trailing comma is added.
				if (i + 1 == accs.size()) {
					break;
				}
				accountids += ",";
			}

			mUserModule.getSmallUsers(accountids, SUBSCRIBER);
		}
	}

	/**
	 * Only responses to this screen's own request are applied; the payload is cast to the
	 * small-user response type.
	 */
	public void onEventMainThread(SmallUserEventPkg event) {
		if (SUBSCRIBER.equals(event.subscriber)) {
			mLogger.i("event load small users succeed...");
			SmallUserInfosHRsp rsp = (SmallUserInfosHRsp) event
					.getObj();
			onLoadSmallUserInfosSucceed(rsp
					.getSmalluserinfos());
		}
	}

	/**
	 * Unpacks the uid and info version; onGetUinSucceed does not use either.
	 */
	public void onEventMainThread(GetUinEventPkg event) {
		if (SUBSCRIBER.equals(event.subscriber)) {
			mLogger.i("event get uin succeed...");
			GetUinRsp rsp = (GetUinRsp) event.getObj();
			onGetUinSucceed(rsp.getUid().getValue(), rsp
					.getInfoversion().getValue());
		}
	}
}
