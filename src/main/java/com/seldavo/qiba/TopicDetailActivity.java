/*
 * Shows one topic with its header (image, text, poster) and a pull-to-refresh list of its
 * comments, and lets the user like it, comment or reply, report or delete it, and open a poster's
 * profile. The topic and poster arrive as intent extras and must be set before init runs, since
 * init and setHeaderViewData read them without null checks. Requests go out through TopicModule
 * and UserModule, and their results come back as EventBus events to the onEventMainThread
 * overloads, which call the matching onXxxSucceed or onXxxFailed method. mCommentList and
 * mMapSmallUserInfos are shared with the adapter and changed in place. mCurOperate,
 * mCurCommentInfo and mDstfloorid carry a pending like or comment from the send to its result
 * event.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.CommentListAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.CommentInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicData;
import com.seldavo.bean.TopicInfo;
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
import com.seldavo.util.ImageManager;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.MutiEditBar;
import com.seldavo.util.RegularUtil;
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

/**
 * 动态消息详细界面
 */
public class TopicDetailActivity extends BaseActivity
{
	/**
	 * Tag compared with event.subscriber on user-info and uin events, and passed to getSmallUsers,
	 * so this screen only handles replies marked as its own.
	 */
	private static final String SUBSCRIBER = TopicDetailActivity.class.getName();

	private RelativeLayout mRLRoot = null;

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
	/**
	 * Backing list of the comment adapter; it is mutated in place and must be followed by
	 * notifyDataSetChanged.
	 */
	private List<CommentInfo> mCommentList = null;
	private CommentListAdapter mCommentAdapter = null;
	/**
	 * Poster details keyed by account id, read by the adapter to draw each comment's author;
	 * filled from getSmallUsers replies and with the current user's own entry after a local
	 * comment.
	 */
	private HashMap<String,SmallUserInfo> mMapSmallUserInfos = null;
	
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

	private TopicInfo mTopicInfo = null; // 动态信息
	private SmallUserInfo mSmallUserInfo = null; // 发动态人的资料信息
	/**
	 * Set by the pull and load-more listeners just before each loadComments call;
	 * onLoadCommentsSucceed reads it to choose between replacing the list and appending to it.
	 */
	private boolean mRefresh = false; // 是否刷新
	private boolean mSelfTopic = false; // 是否是自己的消息
	
	/**
	 * "0" means the next comment goes to the topic owner; otherwise it holds the floor id of the
	 * comment being replied to and is sent as the target floor.
	 */
	private String mDstfloorid = "0";
	/**
	 * Local copy of the comment being sent; on success it is appended to the list so it shows
	 * without a reload, and on failure it is dropped.
	 */
	private CommentInfo mCurCommentInfo = null;
	/**
	 * Positions in mCommentList of comments appended locally after a send; they are removed before
	 * the next page is appended so the server's copies don't show twice.
	 */
	private ArrayList<Integer> mLocalCommentInfoIndex = null;
	/**
	 * Values passed as the first argument of topicCommentLike; mCurOperate keeps the last one sent
	 * so the shared success handler knows whether to update the like or the comment counter.
	 */
	private static final String TYPE_LIKE = "0";
	private static final String TYPE_COMMENT = "1";
	private String mCurOperate = "";
	/**
	 * Account whose profile is about to open; set before onGetUinSucceed is called and cleared
	 * afterwards or on failure.
	 */
	private String mCurClickAccountid = "";
	private MutiEditBar mEditBar = null; // 编辑工具条

	private Logger mLogger = Logger.getLogger(TopicDetailActivity.class);
	private TopicModule mTopicModule = TopicModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();

	public static final String TOPIC_INFO = "topic_info";
	public static final String SMALLUSER_INFO = "smalluser_info";

	@Override
	protected void onPause()
	{
		super.onPause();
		// Page end is paired with the page start in onResume, both keyed by the split class name.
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
		setContentView(R.layout.activity_topicdetail);
		setStatusBar();
		// Registered before loadComments so the first comment reply is delivered to the
		// onEventMainThread handlers; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		mTopicInfo = (TopicInfo) getIntent().getSerializableExtra(TOPIC_INFO);
		mSmallUserInfo = (SmallUserInfo) getIntent().getSerializableExtra(SMALLUSER_INFO);
		init();

		// Showing the refresh header makes the pull-to-refresh library call mCommentListener,
		// which starts the first load as a full refresh.
		loadComments();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 初始化界面参数
	 */
	protected void init()
	{
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);
		mLVComment = (PullToRefreshListView) findViewById(R.id.idLVComment);
		// Title is the poster's nickname followed by a fixed suffix string.
		mTVTitle.setText(mSmallUserInfo.getNickname() + getResources().getString(R.string.whostopic));
		mIVBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					TopicDetailActivity.this.onBackPressed();
				}
			}
		});
		initHeaderFooterView();
		mTVTopicOperate = (TextView)findViewById(R.id.idTVTopicOperate);
		mTVComment = (TextView)findViewById(R.id.idTVComment);
		mTVLike = (TextView)findViewById(R.id.idTVLike);
		mLLComment = (LinearLayout)findViewById(R.id.idLLComment);
		mLLLike = (LinearLayout)findViewById(R.id.idLLLike);
		mIVLike = (ImageView)findViewById(R.id.idIVLike);
		mRLRoot = (RelativeLayout)findViewById(R.id.idRLRoot);
		
		// The edit bar is pinned to the bottom of the root and stays hidden until the user chooses
		// to comment or reply.
		mEditBar = new MutiEditBar(this,mRLRoot, 1,mMutiEditListener); // 多功能编辑栏
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.idRootLayout);
		mRLRoot.addView(mEditBar.getView(), lp);
		mEditBar.getView().setVisibility(View.GONE);
		
		// Label is the comment text plus the floor count in brackets, e.g. a floorcount of 5 gives
		// "…(5)".
		mTVComment.setText(new StringBuilder().append(getResources().getString(R.string.btnComment)).append("(").append(mTopicInfo.getTopicdata().getFloorcount()).append(")").toString());
		
		// like 0 means the current user hasn't liked the topic; onClickLike treats 1 as already
		// liked.
		if(mTopicInfo.getLike() == 0)
		{
			mIVLike.setImageResource(R.drawable.topic_icon_like);
			mTVLike.setText(new StringBuilder().append(getResources().getString(R.string.btnLike)).append("(").append(mTopicInfo.getTopicdata().getLikecount()).append(")").toString());
		}
		else
		{
			mIVLike.setImageResource(R.drawable.topic_icon_liked);
			mTVLike.setText(new StringBuilder().append(getResources().getString(R.string.btnLiked)).append("(").append(mTopicInfo.getTopicdata().getLikecount()).append(")").toString());
		}
		
		mLLComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onClickComment();
				}
			}
		});
		
		mLLLike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onClickLike();
				}
			}
		});
		
		// Decides whether the operate button deletes or reports, and whether a tap on the poster's
		// head opens a profile.
		mSelfTopic = mTopicInfo.getAccountid().equals(mUserModule.getSelfInfo().getAccountid());
		// Audio topics get no delete or report button at all.
		boolean bIsRadio = (mTopicInfo.getTopicdata().getTopictype() == TopicData.TOPIC_TYPE_AUDIO ? true : false);
		if(bIsRadio)
		{
			mTVTopicOperate.setVisibility(View.GONE);
		}
		else
		{
			mTVTopicOperate.setVisibility(View.VISIBLE);
			if(mSelfTopic)
			{
				mTVTopicOperate.setText(getResources().getString(R.string.topicDelete));
			}
			else
			{
				mTVTopicOperate.setText(getResources().getString(R.string.topicReport));
			}
		}
		mTVTopicOperate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onClickTopicOperate();
				}
			}
		});
		
		// Header and footer are added before setAdapter, which older ListView versions require.
		mLVComment.getRefreshableView().addHeaderView(mHeaderView);
		mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);

		mLVComment.getRefreshableView().addFooterView(mLoadMoreFooter.getView()); // 加载更多视图
		mCommentList = new ArrayList<CommentInfo>();
		mMapSmallUserInfos = new HashMap<String,SmallUserInfo>();
		mCommentAdapter = new CommentListAdapter(this, mCommentList, mMapSmallUserInfos);
		mLVComment.setAdapter(mCommentAdapter);
		
		mLVComment.setOnRefreshListener(mCommentListener);
		// The clicked row's id, not its position, is cast to the adapter index used to look up the
		// comment.
		mLVComment.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if(!Utility.isFastClick())
				{
					mLogger.i("on item click arg3: " + arg3);
					CommentInfo info = (CommentInfo) mCommentAdapter.getItem((int)arg3);
					onClickComment(info);
				}
			}
		});
		
		if(mSmallUserInfo.getGender() == 0)
		{
			mHeadImageOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head_female);
		}
		else
		{
			mHeadImageOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head_male);
		}
		mTopicImageOptions = mHeadImageOptions = ImageManager.getDisplayImageOptions(R.drawable.topic_default);
		mImageLoader = ImageLoader.getInstance();
		setHeaderViewData();
	}
	
	/**
	 * 处理点击评论信息
	 * @param info
	 */
	protected void onClickComment(CommentInfo info)
	{
		// A null comment is ignored. Otherwise the edit bar is hidden first so it doesn't stay
		// open under the dialog.
		if(info != null)
		{
			mEditBar.onClickOutside();
			mEditBar.getView().setVisibility(View.GONE);
			final CommentInfo finalInfo = info;
			// Three labelled choices map to operate1 (reply), operate2 (report) and operate3 (view
			// poster); the fourth has no label and does nothing.
			DialogUtil.mutiOperateDialog(TopicDetailActivity.this, "", getResources().getString(R.string.btnComment),
			        getResources().getString(R.string.topicReport),getResources().getString(R.string.topicSeeInfo), null, new DialogUtil.MutiOperateDialogListenner()
			        {
				        @Override
				        public void operate4()
				        {
				        }
				        @Override
				        public void operate3()
				        {
				        	seeCommentUser(finalInfo);
				        }
				        @Override
				        public void operate2()
				        {
				        	reportComment(finalInfo);
				        }
				        @Override
				        public void operate1()
				        {
				        	replyComment(finalInfo);
				        }
			        });
		}
	}
	
	/**
	 * 处理点击回复评论信息
	 * @param info
	 */
	protected void replyComment(CommentInfo info)
	{
		// The target floor is kept for onClickSend, and the hint shows it, e.g. floor id 3 gives
		// "回复3楼".
		mDstfloorid = String.valueOf(info.getFloorid());
		String hint = "回复" + mDstfloorid + "楼";
		
		// Only the target fields are filled here; onClickSend later adds the text, time and sender
		// to this same object.
		mCurCommentInfo = new CommentInfo();
		mCurCommentInfo.setDstaccountid(info.getSrcaccountid());
		mCurCommentInfo.setDstfloorid(info.getFloorid());
		mCurCommentInfo.setDstfloor(info.getComment());
		mEditBar.getView().setVisibility(View.VISIBLE);
		mEditBar.setEditHint(hint);
	}
	
	/**
	 * 处理点击举报信息
	 * @param info
	 */
	protected void reportComment(CommentInfo info)
	{
		showLoadingDlg("正在请求...");
		// Type 2 reports one comment by its floor id, whereas reportTopic uses type 1 with floor
		// "0"; the result comes back as an EVENT_REPORT_* event.
		mTopicModule.reportTopic(2,String.valueOf(mTopicInfo.getTopicid()),String.valueOf(info.getFloorid()));
	}
	
	/**
	 * 处理查看评论信息
	 * @param info
	 */
	protected void seeCommentUser(CommentInfo info)
	{
		if(info == null)
		{
			Toast.makeText(TopicDetailActivity.this, "cause error.", Toast.LENGTH_SHORT).show();
			return;
		}
		else if(info.getSrcaccountid().equals(mUserModule.getSelfInfo().getAccountid()))
		{
			Toast.makeText(TopicDetailActivity.this, getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
			return;
		}
		showTimeOutLoadDialog("");
		mCurClickAccountid = info.getSrcaccountid();
		// Called directly with zeros instead of waiting for a uin reply; onGetUinSucceed ignores
		// both arguments.
		onGetUinSucceed(0,0);
	}
	
	/**
	 * 处理点击删除或者举报
	 */
	protected void onClickTopicOperate()
	{
		if(mSelfTopic)
		{
			deleteTopic();
		}
		else
		{
			reportTopic();
		}
	}
	
	/**
	 * 删除动态
	 */
	protected void deleteTopic()
	{
		showLoadingDlg("正在请求...");
		// On success onDeteleTopicSucceed closes this screen.
		mTopicModule.deleteTopic(mTopicInfo.getTopicid());
	}
	
	/**
	 * 举报动态
	 */
	protected void reportTopic()
	{
		showLoadingDlg("正在请求...");
		mTopicModule.reportTopic(1, String.valueOf(mTopicInfo.getTopicid()), "0");
	}

	/**
	 * 动态删除成功
	 * @param err
	 */
	public void onDeteleTopicSucceed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(TopicDetailActivity.this, err, Toast.LENGTH_SHORT).show();
		// After a successful delete the screen closes, since the topic it shows is gone.
		finishSelf();
	}
	
	/**
	 * 动态删除失败
	 * @param err
	 */
	public void onDeleteTopicFailed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(TopicDetailActivity.this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 举报成功
	 * @param err
	 */
	public void onReportTopicSucceed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(TopicDetailActivity.this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 举报失败
	 * @param err
	 */
	public void onReportTopicFailed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(TopicDetailActivity.this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 初始化listview的head,footer
	 */
	protected void initHeaderFooterView()
	{
		// Inflated without a parent; it gets its layout params only when added to the list in
		// init.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.topicdetail_head_view, null, false);
		mIVTopicImage = (ImageView)mHeaderView.findViewById(R.id.idIVTopicImage);
		mTVTopicContent = (TextView)mHeaderView.findViewById(R.id.idTVTopicContent);
		mIVHead = (CircleImageView)mHeaderView.findViewById(R.id.idIVHead);
		mTVNickname = (TextView)mHeaderView.findViewById(R.id.idTVNickname);
		mIVSex = (ImageView)mHeaderView.findViewById(R.id.idIVSex);
		mTVAge =(TextView)mHeaderView.findViewById(R.id.idTVAge);
		mTVTime = (TextView)mHeaderView.findViewById(R.id.idTVTopicTime);
		mTVSofaTip = (TextView)mHeaderView.findViewById(R.id.idTVSofaTip);
		mHeaderView.setFocusable(false);
		// The "sofa" tip stays hidden until a load or a send leaves the comment list empty.
		mTVSofaTip.setVisibility(View.GONE);
		
		mIVHead.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onClickHead();
				}
			}
		});
		
		mIVTopicImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onClickTopicImage();
				}
			}
		});
	}
	
	/**
	 * 处理点击动态图片
	 */
	protected void onClickTopicImage()
	{
		if(mTopicInfo != null)
		{
			String url = mTopicInfo.getTopicdata().getBgurl();
			// Nothing opens when the topic has no image URL; otherwise the browser gets a one-item
			// list.
			if(url != null && !url.isEmpty())
			{
				ArrayList<String> photoList = new ArrayList<String>();
				photoList.add(url);
				Intent intent = new Intent(getApplicationContext(), PictureBrowserActivity.class);
				intent.putExtra("picutre_url_list", photoList);
				startActivity(intent);
			}
		}
	}

	/**
	 * 处理点击动态发送者头像
	 */
	protected void onClickHead()
	{
		// The poster's own topic shows a toast instead of opening a profile.
		if (mSelfTopic)
		{
			Toast.makeText(TopicDetailActivity.this, getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
		}
		else
		{
			showTimeOutLoadDialog("");
			mCurClickAccountid = mTopicInfo.getAccountid();
			onGetUinSucceed(0,0);
		}
	}
	
	/**
	 * Opens the profile of mCurClickAccountid. Both parameters are unused, so the direct calls
	 * with zeros and the event path behave the same.
	 */
	public void onGetUinSucceed(long uid, long infoversion)
	{
		hideTimeOutLoadingDlg();
		BaseInfo baseInfo = new BaseInfo();
		baseInfo.setAccountId(mCurClickAccountid);
		
		// An entry exists only if that account appeared in a loaded comment or is the current user
		// after a local comment; otherwise only the account id is passed on.
		SmallUserInfo info = mMapSmallUserInfos.get(mCurClickAccountid);
		if(info != null)
		{
			baseInfo.setHeadAddr(info.getHeadimage());
			baseInfo.setNickname(info.getNickname());
			// Gender int is narrowed to short to build the UnsignedByte the profile expects.
			baseInfo.setSex(new UnsignedByte(Integer.valueOf(info.getGender()).shortValue()));
		}
		Intent intent = new Intent(getApplicationContext(), OthersInfoActivity.class);
		intent.putExtra("others_type", baseInfo);
		startActivity(intent);
		mCurClickAccountid = "";
		// onBackPressed nulls the edit bar and finishes this activity, so leaving the profile does
		// not return here.
		onBackPressed();
	}
	
	/**
	 * Reached only from GETUID failure or timeout events marked with this screen's SUBSCRIBER.
	 */
	public void onGetUinFailed(String err)
	{
		hideTimeOutLoadingDlg();
		mCurClickAccountid = "";
		Toast.makeText(TopicDetailActivity.this, err, Toast.LENGTH_SHORT).show();
	}
	
	public TopicInfo getTopicInfo()
	{
		return mTopicInfo;
	}

	protected void loadComments()
	{
		mLVComment.setRefreshing();
	}
	
	/**
	 * 加载评论成功
	 * @param infoList
	 */
	public void onLoadCommentsSucceed(List<CommentInfo> infoList)
	{
		// The refresh spinner is stopped whatever the result.
		mLVComment.onRefreshComplete();
		mLoadMoreFooter.setState(2, true);

		if (infoList != null && infoList.size() > 0)
		{
			// A pull-down refresh replaces everything, so local positions become meaningless and
			// are cleared too.
			if(mRefresh)
			{
				mCommentList.clear(); // 清空缓存列表
				if(mLocalCommentInfoIndex != null)
				{
					mLocalCommentInfoIndex.clear();
				}
			}
			else if(mLocalCommentInfoIndex != null)
			{
				// Walks backwards so each removal doesn't shift the positions still to be removed,
				// e.g. [4,5] removes 5 then 4; going forward would remove 4, move the old 5 to 4,
				// and then skip it. The (int) cast picks remove(int) over remove(Object).
				for(int i = mLocalCommentInfoIndex.size() - 1; i >= 0; i--)
				{
					// Positions at or past the current size are skipped instead of throwing.
					if(mLocalCommentInfoIndex.get(i) < mCommentList.size())
					{
						mCommentList.remove((int)mLocalCommentInfoIndex.get(i));
					}
				}
				mLocalCommentInfoIndex.clear();
			}
			
			for (int i = 0; i < infoList.size(); i++)
			{
				mCommentList.add(infoList.get(i));
			}
			mTVSofaTip.setVisibility(View.GONE);
			mCommentAdapter.notifyDataSetChanged();
		}
		else
		{
			// An empty or null page leaves the list as it was and only shows the tip.
			mTVSofaTip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 加载评论失败
	 * @param err
	 * @param bHasMore
	 */
	public void onLoadCommentsFailed(String err, boolean bHasMore)
	{
		// bHasMore is false when the server returned no comments, true for request failures.
		mLVComment.onRefreshComplete();
		mLoadMoreFooter.setState(2, bHasMore);
		// With nothing loaded yet, the load-more footer is hidden so only the empty tip shows.
		if (mCommentList.isEmpty())
		{
			mTVSofaTip.setVisibility(View.VISIBLE);
			mLoadMoreFooter.getView().setVisibility(View.GONE); // 隐藏加载更多视图
		}
		else
		{
			mTVSofaTip.setVisibility(View.GONE);
		}
		Toast.makeText(TopicDetailActivity.this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 加载用户缩略信息成功
	 * @param infos
	 */
	public void onLoadSmallUserInfosSucceed(List<SmallUserInfo> infos)
	{
		// Only accounts not yet in the map are added, so the first entry seen for an account is
		// kept.
		if (infos != null && infos.size() > 0)
		{
			SmallUserInfo info = null;

			for (int i = 0; i < infos.size(); i++)
			{
				info = mMapSmallUserInfos.get(infos.get(i).getAccountid());
				if (info == null)
				{
					// The head image name is turned into a URL before storing, so each stored
					// entry is converted once.
					dealHeadImage(infos.get(i));
					mMapSmallUserInfos.put(infos.get(i).getAccountid(), infos.get(i));
				}
			}
			mCommentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 处理评论,点赞成功
	 * @param result
	 */
	public void onCommentLikeSucceed(String result)
	{
		hideLoadingDlg();
		Toast.makeText(TopicDetailActivity.this, result, Toast.LENGTH_SHORT).show();
		
		// Both counters show the topic's original count plus one, e.g. floorcount 5 becomes "(6)".
		if(mCurOperate.equals(TYPE_COMMENT))
		{
			mTVComment.setText(new StringBuilder().append(getResources().getString(R.string.btnComment)).append("(").append(mTopicInfo.getTopicdata().getFloorcount()+1).append(")").toString());
		}
		else if(mCurOperate.equals(TYPE_LIKE))
		{
			mTVLike.setText(new StringBuilder().append(getResources().getString(R.string.btnLiked)).append("(").append(mTopicInfo.getTopicdata().getLikecount()+1).append(")").toString());
			mIVLike.setImageResource(R.drawable.topic_icon_liked);
			// A like has no list row to add, so it returns before the comment-append code.
			return;
		}
		
		// Null when the send built no local copy, e.g. a reply whose earlier send failed; then
		// only the counter changes.
		if(mCurCommentInfo != null)
		{
			mCommentList.add(mCurCommentInfo);
			
			if(mLocalCommentInfoIndex == null)
			{
				mLocalCommentInfoIndex = new ArrayList<Integer>();
			}
			// Records the new row's position, e.g. 10 when the list held 10 comments before the
			// add, so the next page load can remove it.
			mLocalCommentInfoIndex.add((Integer) (mCommentList.size()-1));
			// Adds the current user to the map if missing so the adapter can draw the author of
			// the local comment.
			SmallUserInfo info = mMapSmallUserInfos.get(mUserModule.getSelfInfo().getAccountid());
			if(info == null)
			{
				info = new SmallUserInfo();
				info.setAccountid(mUserModule.getSelfInfo().getAccountid());
				info.setAge(mUserModule.getSelfInfo().getAge().getValue());
				info.setGender(mUserModule.getSelfInfo().getSex().getValue());
				info.setHeadimage(mUserModule.getSelfInfo().getHeadimage());
				info.setNickname(mUserModule.getSelfInfo().getNickname());
				info.setOneselfwords(mUserModule.getSelfInfo().getOneselfwords());
				mMapSmallUserInfos.put(mUserModule.getSelfInfo().getAccountid(), info);
			}
			// A further reply to the same floor gets a new object, so the listed one keeps its text.
			CommentInfo listed = mCurCommentInfo;
			mCurCommentInfo = new CommentInfo();
			mCurCommentInfo.setDstaccountid(listed.getDstaccountid());
			mCurCommentInfo.setDstfloorid(listed.getDstfloorid());
			mCurCommentInfo.setDstfloor(listed.getDstfloor());
			mCommentAdapter.notifyDataSetChanged();
		}
		
		// After a like this point is never reached, so the tip only changes after a comment.
		if(mCommentList.isEmpty())
		{
			mTVSofaTip.setVisibility(View.VISIBLE);
		}
		else
		{
			mTVSofaTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 处理评论,点赞失败
	 * @param result
	 */
	public void onCommentLikeFailed(String result)
	{
		// Dropping the pending copy means a failed comment is never added to the list.
		if(mCurCommentInfo != null)
		{
			mCurCommentInfo = null;
		}
		
		hideLoadingDlg();
		Toast.makeText(TopicDetailActivity.this, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理用户头像获取到后续处理
	 * @param info
	 */
	protected void dealHeadImage(SmallUserInfo info)
	{
		if (info != null)
		{
			String headImage = info.getHeadimage();
			// OSSUtil maps the stored head name to a loadable URL.
			headImage = OSSUtil.parserHeadNameToUrl(headImage);
			info.setHeadimage(headImage);
		} 
	}
	
	/**
	 * 加载用户缩略信息失败
	 * @param err
	 */
	public void onLoadSmallUserInfosFailed(String err)
	{
		Toast.makeText(TopicDetailActivity.this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 处理点击评论
	 */
	protected void onClickComment()
	{
		// Resets the target so the next send is a top-level comment rather than a reply.
		mDstfloorid = "0";
		String hint = "回复楼主:";

		mEditBar.getView().setVisibility(View.VISIBLE);
		mEditBar.setEditHint(hint);
	}
	
	/**
	 * 处理点击点赞
	 */
	protected void onClickLike()
	{
		// Already-liked topics only get a toast and send no request.
		if(mTopicInfo.getLike() == 1)
		{
			Toast.makeText(TopicDetailActivity.this, getResources().getString(R.string.hasLiked), Toast.LENGTH_SHORT).show();
		}
		else
		{
			showLoadingDlg("正在请求...");
			mTopicModule.topicCommentLike(TYPE_LIKE, "", "0", String.valueOf(mTopicInfo.getTopicid()));
			// Set so onCommentLikeSucceed updates the like counter and not the comment list.
			mCurOperate = TYPE_LIKE;
		}
	}

	/**
	 * 设置顶部头部数据
	 */
	protected void setHeaderViewData()
	{
		// Font colour 1 means white text on the topic image; any other value gives black.
		mImageLoader.displayImage(mTopicInfo.getTopicdata().getBgurl(), mIVTopicImage, mTopicImageOptions);
		if(mTopicInfo.getTopicdata().getFontcolor() == 1)
		{
			mTVTopicContent.setTextColor(Color.WHITE);
		}
		else
		{
			mTVTopicContent.setTextColor(Color.BLACK);
		}
		mTVTopicContent.setText(mTopicInfo.getTopicdata().getContent());
		
		mImageLoader.displayImage(mSmallUserInfo.getHeadimage(), mIVHead, mHeadImageOptions);
		mTVNickname.setText(mSmallUserInfo.getNickname());
		
		if(mSmallUserInfo.getGender() == 0)
		{
			mIVSex.setImageResource(R.drawable.topic_icon_female);
		}
		else
		{
			mIVSex.setImageResource(R.drawable.topic_icon_male);
		}
		// Age is shown as plain text, and the time as the distance from the topic's creation to
		// now.
		mTVAge.setText(mSmallUserInfo.getAge()+"");
		mTVTime.setText(Utility.twoTimeDistance(mTopicInfo.getTopicdata().getCreatetime(),Utility.getCurrentTS()));
	}
	
	@Override
	public void onBackPressed()
	{
		// mEditBar is nulled before finishing.
		mEditBar = null;
		finishSelf();
		super.onBackPressed();
	}

	@Override
	public void finishSelf()
	{
		// Removes the entry added to the application's activity list in onCreate.
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	/**
	 * 加载更多listener
	 */
	private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore()
	{
		@Override
		public void OnStartLoad()
		{

		}

		@Override
		public void OnNoMore()
		{

		}

		@Override
		public void OnLoading()
		{
			mRefresh = false;
			mTopicModule.loadComments(mRefresh,mTopicInfo.getAccountid(), mTopicInfo.getTopicid());
		}

		@Override
		public void OnLoaded()
		{

		}
	};

	/**
	 * 下拉刷新要注册的监听器回调
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mCommentListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefresh = true;
			// The footer is hidden during a full refresh.
			mLoadMoreFooter.getView().setVisibility(View.GONE); // 隐藏加载更多视图
			mTopicModule.loadComments(mRefresh,mTopicInfo.getAccountid(), mTopicInfo.getTopicid());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefresh = false;
			mTopicModule.loadComments(mRefresh,mTopicInfo.getAccountid(), mTopicInfo.getTopicid());
		}
	};

	private MutiEditBar.OnMutiEditListener mMutiEditListener = new MutiEditBar.OnMutiEditListener()
	{
		@Override
		public void onStopRecord(int time)
		{
		}

		@Override
		public void onStartRecord()
		{
		}

		@Override
		public boolean onSend(String content)
		{
			mLogger.i("onSend...");
			return onClickSend(content);
		}

		@Override
		public void onRecordTooShort()
		{
		}

		@Override
		public void onOpenPicture()
		{

		}

		@Override
		public void onOpenFuns()
		{

		}

		@Override
		public void onOpenEmotion()
		{

		}

		@Override
		public void onOpenCamera()
		{

		}

		@Override
		public void onCancelRecord()
		{

		}
	};
	
	protected boolean onClickSend(String comment)
	{
		boolean bResult = false;
		// Empty text and text that RegularUtil rejects are refused with a toast and nothing is
		// sent.
		if (comment.isEmpty())
		{
			Toast.makeText(TopicDetailActivity.this, getResources().getString(R.string.errCommentIsEmpty), Toast.LENGTH_SHORT).show();
		}
		else if(RegularUtil.isIlleagalComment(comment))
		{
			Toast.makeText(TopicDetailActivity.this, getResources().getString(R.string.errCommentIllegal), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// A top-level comment gets a new local copy with no target; a reply fills the copy
			// replyComment prepared, and sends without a local copy if a failure cleared it.
			if(mDstfloorid == "0")
			{
				mCurCommentInfo = null;
				mCurCommentInfo = new CommentInfo();
				mCurCommentInfo.setComment(comment);
				// The current timestamp is narrowed to int to fit the comment's time field.
				mCurCommentInfo.setCommenttime((int)Long.valueOf(Utility.getCurrentTS()).longValue());
				mCurCommentInfo.setSrcaccountid(mUserModule.getSelfInfo().getAccountid());
			}
			else if(mCurCommentInfo != null)
			{
				mCurCommentInfo.setComment(comment);
				mCurCommentInfo.setCommenttime((int)Long.valueOf(Utility.getCurrentTS()).longValue());
				mCurCommentInfo.setSrcaccountid(mUserModule.getSelfInfo().getAccountid());
			}
			showLoadingDlg("正在请求...");
			mTopicModule.topicCommentLike(TYPE_COMMENT, comment, String.valueOf(mDstfloorid), String.valueOf(mTopicInfo.getTopicid()));
			// Set after the request so the shared success handler treats the result as a comment.
			mCurOperate = TYPE_COMMENT;
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 处理消息返回
	 * @param event
	 */
	public void onEventMainThread(EventPkg event)
	{
		// Each branch matches one EBEvent kind. Like and comment results share
		// onCommentLikeSucceed and onCommentLikeFailed, told apart by mCurOperate.
		if(event.equals(EBEvent.EVENT_LOADCOMMENTS_FAILED))
		{
			mLogger.i("event load comments failed...");
			onLoadCommentsFailed(event.content, true);
		}
		else if(event.equals(EBEvent.EVENT_GETSMALLUSERS_FAILED))
		{
			mLogger.i("event load small users failed...");
			onLoadSmallUserInfosFailed(event.content);
		}
		else if(event.equals(EBEvent.EVENT_TOPICLIKE_FAILED))
		{
			mLogger.i("event topic like failed...");
			onCommentLikeFailed(event.content);
		}
		else if(event.equals(EBEvent.EVENT_TOPICLIKE_SUCCEED))
		{
			mLogger.i("event topic like succeed...");
			String result = getResources().getString(R.string.likeSucceed);
			onCommentLikeSucceed(result);
		}
		else if(event.equals(EBEvent.EVENT_TOPICCOMMENT_FAILED))
		{
			mLogger.i("event topic comment failed...");
			onCommentLikeFailed(event.content);
		}
		else if(event.equals(EBEvent.EVENT_TOPICCOMMENT_SUCCEED))
		{
			mLogger.i("event topic comment succeed...");
			String result = getResources().getString(R.string.commentSucceed);
			onCommentLikeSucceed(result);
		}
		else if(event.equals(EBEvent.EVENT_DELETETOPIC_FAILED))
		{
			mLogger.i("event topic delete failed...");
			onDeleteTopicFailed(event.content);
		}
		else if(event.equals(EBEvent.EVENT_DELETETOPIC_SUCCEED))
		{
			mLogger.i("event topic delete succeed...");
			String err = getResources().getString(R.string.topicDeleteSucceed);
			onDeteleTopicSucceed(err);
		}
		else if(event.equals(EBEvent.EVENT_REPORT_FAILED))
		{
			mLogger.i("event topic report failed...");
			onReportTopicFailed(event.content);
		}
		else if(event.equals(EBEvent.EVENT_REPORT_SUCCEED))
		{
			mLogger.i("event topic report succeed...");
			String err = getResources().getString(R.string.topicReportSucceed);
			onReportTopicSucceed(err);
		}
		else if(event.equals(EBEvent.EVENT_GETUID_FAILED))
		{
			// Uin events are filtered by subscriber so lookups started by other screens are
			// ignored; the other kinds here are not filtered.
			if (SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get uin failed...");
				onGetUinFailed(event.content);
			}
		}
		else if(event.equals(EBEvent.EVENT_GETUID_TIMEOUT))
		{
			if(SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get uin timeout...");
				onGetUinFailed(getResources().getString(R.string.reqTimeout));
			}
		}
	}
		
	/**
	 * 异步消息处理 - 评论获取到
	 * @param rsp
	 */
	public void onEventMainThread(GetCommentInfoHRsp rsp)
	{
		mLogger.i("event load comments succeed...");
		// A count of zero or less is treated as the end of the list: the footer is told there is
		// no more, with a "no more" toast.
		if(rsp.getCount() <= 0)
		{
			String err = getResources().getString(R.string.noMoreTopic);
			onLoadCommentsFailed(err, false);
		}
		else
		{
			onLoadCommentsSucceed(rsp.getCommentinfo());
			
			// After the comments are shown, the authors of this page are fetched so the adapter
			// can fill in names and heads.
			List<CommentInfo> infoList = rsp.getCommentinfo();
			if(infoList == null || infoList.isEmpty())
			{
				return;
			}
			ArrayList<String> accs = new ArrayList<String>();
			
			for(int i = 0; i < infoList.size(); i++)
			{
				// Both sender and reply target are collected, skipping empty ids (a top-level
				// comment has no target).
				if(!infoList.get(i).getSrcaccountid().isEmpty())
				{
					accs.add(infoList.get(i).getSrcaccountid());
				}
				if(!infoList.get(i).getDstaccountid().isEmpty())
				{
					accs.add(infoList.get(i).getDstaccountid());
				}
			}
			
			// LinkedHashSet removes duplicates and keeps first-seen order, e.g. [A, B, A] becomes
			// [A, B].
			Set<String> set = new LinkedHashSet<String>();
			set.addAll(accs);
			accs.clear();
			accs.addAll(set);
			
			String accountids = "";
			// Joins the ids with commas and breaks after the last one so there is no trailing
			// comma, e.g. "A,B".
			for(int i = 0; i < accs.size(); i++)
			{
				accountids += accs.get(i);
				
				if((i+1) == accs.size())
				{
					break;
				}
				else
				{
					accountids += ",";
				}
			}
			// The reply arrives as a SmallUserEventPkg marked with SUBSCRIBER.
			mUserModule.getSmallUsers(accountids,SUBSCRIBER);
		}
	}
	
	/**
	 * 异步消息处理 - 用户缩略信息获取到
	 * @param event
	 */
	public void onEventMainThread(SmallUserEventPkg event)
	{
		// User lists fetched for other screens are ignored.
		if(SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event load small users succeed...");
			onLoadSmallUserInfosSucceed(((SmallUserInfosHRsp)event.getObj()).getSmalluserinfos());
		}
	}
	
	/**
	 * 异步消息处理 - uin获取到
	 * @param event
	 */
	public void onEventMainThread(GetUinEventPkg event)
	{
		if(SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event get uin succeed...");
			GetUinRsp rsp = (GetUinRsp) event.getObj();
			// Both values are passed on, but onGetUinSucceed does not use them.
			onGetUinSucceed(rsp.getUid().getValue(),rsp.getInfoversion().getValue());
		}
	}
}
