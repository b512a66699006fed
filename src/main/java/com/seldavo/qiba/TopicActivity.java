/*
 * Shows three pull-to-refresh topic lists (followed, latest, recommended) as pages of a swipeable
 * pager, with a cursor image under the tabs that slides to the selected page. A load starts by
 * calling setRefreshing on a list; that list's refresh listener or its load-more footer then asks
 * TopicModule for a page, tagged with SUBSCRIBER. Results return as EventBus events on the main
 * thread. They are filtered by subscriber and passed to onLoadTopicSucceed or onLoadTopicFailed,
 * which finish the pull state and then either replace or append list data or show the empty tip.
 * The per-list mRefresh* flags are shared state: each is set just before a request and read when
 * the response arrives to decide between clear and append. After topics arrive, author summaries
 * are fetched into one map that all three adapters receive, and page changes post a handler
 * message that auto-loads an empty or flagged page once the cursor animation ends.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.DevTopicAdapter;
import com.seldavo.adapter.LatestTopicAdapter;
import com.seldavo.adapter.RecommendTopicAdapter;
import com.seldavo.adapter.TopicPagerAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.httpmsg.GetTopicsHRsp;
import com.seldavo.httpmsg.SmallUserInfosHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.GetUinEventPkg;
import com.seldavo.qiba.module.SmallUserEventPkg;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.qiba.module.TopicsEventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.GetUinRsp;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.OnClickCommentListener;
import com.seldavo.util.OnClickHeadListener;
import com.seldavo.util.OnClickLikeListener;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicActivity extends BaseActivity 
{
	/**
	 * Intent extra key. When true, the followed tab shows the new-topic tip, and that page is
	 * force-refreshed the first time it is shown.
	 */
	public static final String HAS_DEV_TOPIC = "has_dev_topic";	
	/**
	 * Type codes passed to loadTopic, setTopicData and updateUI and carried back in
	 * TopicsEventPkg.getType(). They are compared with equals and are not pager positions: the
	 * pager order is followed 0, latest 1, recommended 2.
	 */
	public static final String FOLLOW_TYPE = "0";
	public static final String NEAR_TYPE = "1";
	public static final String RECOMMEND_TYPE = "2";
	public static final String LATEST_TYPE = "3";
	
	/**
	 * Posted to mHandler when the cursor animation ends, so the auto-refresh check runs after the
	 * page switch settles.
	 */
	private static final int MSG_PAGE_CHANGE_END = Utility.getMsgId();
	/**
	 * Request code for the publish screen; onActivityResult reacts only to this code.
	 */
	private static final int TOPICACTIVITY_REQCODE = 3111;
		
	/**
	 * Sent with every module request. Incoming events whose subscriber differs are ignored, except
	 * the like events.
	 */
	private static final String SUBSCRIBER = TopicActivity.class.getName();
	
	// title
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	// tab
	private TextView mTVDevelopment = null;
	private TextView mTVDevTip = null;
	private TextView mTVRecommend = null;
	private TextView mTVLatest = null;
	// view page
	private ViewPager mVPTopic = null;
	// bottom widget
	private ImageView mIVPublishTopic = null;
    // 页卡视图
    private List<View> mListViews = null;
    // 动画图片
    private ImageView mIVCursor = null;
    // 动画图片偏移量
    private int mOffset = 0;
    // 当前页卡编号 
    private int mCurIndex = 1;
    // 动画图片宽度
    private int mBmpWidth = 0;
    
    // 近期流言
    private PullToRefreshListView mLVDevelopment = null;
    /**
     * Items behind the followed list. setTopicData clears or appends to it, and updateUI reads its
     * size to choose between the list and the tip layout.
     */
    private List<TopicInfo> mDevInfoList = null;
    private DevTopicAdapter mDevAdapter = null;
    // 无网络/无流言提示
    private RelativeLayout mRLDevTipLayout = null;
    private ImageView mBtnDevRefresh = null;
    // 刷新时间
    private String mDevRefreshTime = null;
    /**
     * Footer under the followed list; its OnLoading callback requests the next page.
     */
    private LoadMoreFooter mDevFooter = null;
    
    // 推荐流言
    private PullToRefreshListView mLVRecommend = null;
    private List<TopicInfo> mRecInfoList = null;
    private RecommendTopicAdapter mRecommendAdapter = null;
    // 无网络/无流言提示
    private RelativeLayout mRLRecTipLayout = null;
    private ImageView mBtnRecRefresh = null;
    // 刷新时间
    private String mRecRefreshTime = null;
    private LoadMoreFooter mRecFooter = null;
    
    // 最新流言
    private PullToRefreshListView mLVLatest = null;
    private List<TopicInfo> mLatestInfoList = null;
    private LatestTopicAdapter mLatestAdapter = null;
    // 无网络/无流言提示
    private RelativeLayout mRLLatestTipLayout = null;
    private ImageView mBtnLatestRefresh = null;
    // 刷新时间
    private String mLatestRefreshTime = null;
    private LoadMoreFooter mLatestFooter = null;
    
    /**
     * Author summaries keyed by account id. The same map is passed to all three adapters and
     * filled only in onLoadSmallUserInfosSucceed. Item and comment clicks open the detail screen
     * only when the author is present here.
     */
    private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;
    /**
     * true makes the next followed result replace the list, and false appends it. It is set
     * immediately before each request.
     */
    private boolean mRefreshDev = true;
    private boolean mRefreshLatest = true;
    private boolean mRefreshRec = true;
    /**
     * Topic whose head or like button was last tapped. The asynchronous result handlers read it
     * later, so it must be set before those requests go out.
     */
    private TopicInfo mCurClickInfo = null;
    
    /**
     * Set when returning from the publish screen while another page is showing; the handler then
     * refreshes latest once the pager arrives on page 1.
     */
    private boolean mIsPublishTopic = false;
    /**
     * Copied from the HAS_DEV_TOPIC extra; cleared once the followed page has been auto-refreshed.
     */
    private boolean mIsNewTopic = false;
        
	private Logger mLogger = Logger.getLogger(TopicActivity.class);
	private TopicModule mTopicModule = TopicModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Ends the analytics page span that onResume starts, keeping start and end calls paired.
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
		// Registers with the application's activity list; finishSelf removes it again.
		QiBaApplication.getApplication().addActivity(this);
		
		this.setContentView(R.layout.activity_topic);
		setStatusBar();
		
		Intent intent = getIntent();
		mIsNewTopic = intent.getBooleanExtra(HAS_DEV_TOPIC, false);
		
		// Must run after mIsNewTopic is read, because initTab uses it to decide whether to show
		// the new-topic tip.
		init();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Matches the register call in init, so this activity stops receiving module events after
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Order matters. The pager must fill mListViews before the init*List methods read pages by
	 * index, and the user map must exist before the adapters are built with it. Registering with
	 * EventBus comes before the first setRefreshing so that the first response is not missed.
	 */
	protected void init()
	{
		mTVTitle = (TextView)findViewById(R.id.idTitle);
		mIVBack = (ImageView)findViewById(R.id.idBack);
		mTVTitle.setText(getResources().getString(R.string.tabTopicName));
		
		mIVBack.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		
		mIVPublishTopic = (ImageView)findViewById(R.id.idIVPublishTopic);
		mIVPublishTopic.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (!Utility.isFastClick())
				{
					onClickPublishTopic();
				}
			}
		});
		initTab();
		initCursor();
		initViewPager();
		
		mMapSmallUserInfos = new HashMap<String, SmallUserInfo>();
		initRecommend();
		initLatest();
		initDevelopment();
		
		EventBus.getDefault().register(this);
		
		// Latest is page 1, the initial page. Setting it refreshing makes its pull-down listener
		// send the first request.
		mLVLatest.setRefreshing();
	}
	
	protected void onClickPublishTopic()
	{
		Intent intent = new Intent(this, TopicPublishActivity.class);
        startActivityForResult(intent, TOPICACTIVITY_REQCODE);
	}
	
	protected void initTab()
	{
		mTVDevelopment = (TextView)findViewById(R.id.idTVDevelopment);
		mTVRecommend = (TextView)findViewById(R.id.idTVRecommend);
		mTVLatest = (TextView)findViewById(R.id.idTVLatest);
		mTVDevTip = (TextView)findViewById(R.id.idTVNewTopicTip);

		mTVDevelopment.setText(getResources().getString(R.string.topicDevelopment));
		mTVRecommend.setText(getResources().getString(R.string.topicRecommend));
		mTVLatest.setText(getResources().getString(R.string.topicLatest));
		
		// Tab indexes are pager positions. The middle tab is latest (1) and the right tab is
		// recommended (2), matching the inflate order in initViewPager.
		mTVDevelopment.setOnClickListener(new TabOnClickListener(0));
        mTVLatest.setOnClickListener(new TabOnClickListener(1));
        mTVRecommend.setOnClickListener(new TabOnClickListener(2));
        
        if (mIsNewTopic)
        {
        	mTVDevTip.setVisibility(View.VISIBLE);
        }
	}
	
	protected void initCursor()
	{
		mIVCursor = (ImageView)findViewById(R.id.idIVCursor);
		// Scales the cursor to a third of the screen width. For example, 1080 px gives a 360 px
		// bitmap, and mOffset becomes 360, the distance between neighbouring tab positions.
		int screenW = Utility.getScreenWithInPix();
		//缩放图片，宽度为屏幕的三分之一
		Bitmap oldBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.topic_cursor_line);
		Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, screenW/3, oldBitmap.getHeight(), true);
		mIVCursor.setImageBitmap(newBitmap);
		mBmpWidth = newBitmap.getWidth();
		mOffset = mBmpWidth;
		  
        Matrix matrix = new Matrix();  
        // Places the cursor under the initial page: with mCurIndex 1 and a 360 px offset, it
        // starts at x = 360. Later animations translate relative to this spot.
        matrix.postTranslate(mCurIndex*mOffset, 0);
        mIVCursor.setImageMatrix(matrix);
	}
	
	protected void initViewPager()
	{
		mVPTopic = (ViewPager)findViewById(R.id.idVPTopicPager);
        
        mListViews = new ArrayList<View>();  
      
        LayoutInflater mInflater = this.getLayoutInflater();
      
        //将要分页显示的View装入数组中  
        mListViews.add(mInflater.inflate(R.layout.item_viewpager_topicdevelopment,null));
        // The inflate order fixes the pager positions that initDevelopment, initLatest and
        // initRecommend read back with get(0), get(1) and get(2).
        mListViews.add(mInflater.inflate(R.layout.item_viewpager_topiclatest,null));
        mListViews.add(mInflater.inflate(R.layout.item_viewpager_topicrecommend, null));
      
        //设置ViewPager适配器  
        mVPTopic.setAdapter(new TopicPagerAdapter(this, mListViews));
        // Called before the listener is attached, so selecting the initial page does not run the
        // cursor animation or post the auto-refresh message.
        mVPTopic.setCurrentItem(mCurIndex);
        
        //设置ViewPager事件监听器  
        mVPTopic.setOnPageChangeListener(new TopicOnPageChangeListener());
	}
	
	// 近期流言
	protected void initDevelopment()
	{
		// Page 0 holds the followed-topics layout.
		View view = mListViews.get(0);
		
		mLVDevelopment = (PullToRefreshListView)view.findViewById(R.id.idLVDevelopment);		
		mRLDevTipLayout = (RelativeLayout)view.findViewById(R.id.idTipContentLayout);
		mBtnDevRefresh = (ImageView)view.findViewById(R.id.idBtnRefresh);
		
		mDevFooter = new LoadMoreFooter(this, mOnDevLoadMore);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		mLVDevelopment.getRefreshableView().addFooterView(mDevFooter.getView());
		
		mDevInfoList = new ArrayList<TopicInfo>();
		mDevAdapter = new DevTopicAdapter(this, mDevInfoList, mMapSmallUserInfos);
		mLVDevelopment.setAdapter(mDevAdapter);
		
		mLVDevelopment.setOnRefreshListener(mDevListener);
		mLVDevelopment.setOnItemClickListener(onDevClickListener);
		
		// The followed adapter gets only head and like listeners; unlike the other two lists, it
		// has no comment listener.
		mDevAdapter.setListener(mOnHeadClickListener, mLikeClickListener);
		
		mBtnDevRefresh.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				if (!Utility.isFastClick())
				{
					// Marks the next result as a full replacement before loading again from the
					// tip's refresh button.
					mRefreshDev = true;
					loadTopic(FOLLOW_TYPE, mRefreshDev);
				}
			}
		});
	}
	
	// 热门话题
	protected void initRecommend()
	{
		// Page 2 holds the recommended layout.
		View view = mListViews.get(2);
		mLVRecommend = (PullToRefreshListView)view.findViewById(R.id.idLVRecommend);
		mRLRecTipLayout = (RelativeLayout)view.findViewById(R.id.idTipContentLayout);
		mBtnRecRefresh = (ImageView)view.findViewById(R.id.idBtnRefresh);
	
		mRecFooter = new LoadMoreFooter(this, mOnRecLoadMore);
		mLVRecommend.getRefreshableView().addFooterView(mRecFooter.getView());
		
		mRecInfoList = new ArrayList<TopicInfo>();
		mRecommendAdapter = new RecommendTopicAdapter(this, mRecInfoList, mMapSmallUserInfos);
		mLVRecommend.setAdapter(mRecommendAdapter);
		
		mLVRecommend.setOnRefreshListener(mRecListener);
		mLVRecommend.setOnItemClickListener(onRecClickListener);
		
		mRecommendAdapter.setListener(mOnHeadClickListener, mLikeClickListener, mCommentClickListener);
		
		mBtnRecRefresh.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				if (!Utility.isFastClick())
				{
					mRefreshRec = true;
					loadTopic(RECOMMEND_TYPE, mRefreshRec);
				}
			}
		});		
	}
	
	// 最新流言
	protected void initLatest()
	{
		// Page 1 holds the latest layout.
		View view = mListViews.get(1);
		
		mLVLatest = (PullToRefreshListView)view.findViewById(R.id.idLVLatest);	
		mRLLatestTipLayout = (RelativeLayout)view.findViewById(R.id.idTipContentLayout);
		mBtnLatestRefresh = (ImageView)view.findViewById(R.id.idBtnRefresh);
		
		mLatestFooter = new LoadMoreFooter(this, mOnLatestLoadMore);
		mLVLatest.getRefreshableView().addFooterView(mLatestFooter.getView());
		
		mLatestInfoList = new ArrayList<TopicInfo>();
		mLatestAdapter = new LatestTopicAdapter(this, mLatestInfoList, mMapSmallUserInfos);
		mLVLatest.setAdapter(mLatestAdapter);
		
		mLVLatest.setOnRefreshListener(mLatestListener);
		mLVLatest.setOnItemClickListener(onLatestClickListener);
		
		mLatestAdapter.setListener(mOnHeadClickListener, mLikeClickListener, mCommentClickListener);
		
		mBtnLatestRefresh.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{
				if (!Utility.isFastClick())
				{
					mRefreshLatest = true;
					loadTopic(LATEST_TYPE, mRefreshLatest);
				}
			}
		});
		
		// Image loading pauses while this list scrolls or flings. Only the latest list installs
		// this scroll listener.
		mLVLatest.setOnScrollListener(new PauseOnScrollListener(mLatestAdapter.getImageLoader(), true, true));
	}
	
	/**
	 * Sends no request itself. It hides the tip, makes the list visible again and calls
	 * setRefreshing, so the list's refresh listener issues the request. An unknown type does
	 * nothing.
	 */
	protected void loadTopic(String type, boolean bRefresh)
	{
		if (type.equals(FOLLOW_TYPE))
		{			
			mRLDevTipLayout.setVisibility(View.GONE);
			mLVDevelopment.setVisibility(View.VISIBLE);
			mLVDevelopment.setRefreshing();
		}
		else if (type.equals(LATEST_TYPE))
		{
			mRLLatestTipLayout.setVisibility(View.GONE);
			mLVLatest.setVisibility(View.VISIBLE);
			mLVLatest.setRefreshing();
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			mRLRecTipLayout.setVisibility(View.GONE);
			mLVRecommend.setVisibility(View.VISIBLE);
			mLVRecommend.setRefreshing();
		}
	}
	
	// 返回话题列表结果
	public void onLoadTopicSucceed(String type, List<TopicInfo> topicList, boolean bHasMore)
	{
		// The same completion path runs for every type: the pull indicator stops, and the footer
		// is told whether more pages exist.
		hideLoadingDlg();
		
		if (type.equals(FOLLOW_TYPE))
		{
			mLVDevelopment.onRefreshComplete();
			mDevFooter.setState(2, bHasMore);
		}
		else if (type.equals(LATEST_TYPE))
		{
			mLVLatest.onRefreshComplete();
			mLatestFooter.setState(2, bHasMore);
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			mLVRecommend.onRefreshComplete();
			mRecFooter.setState(2, bHasMore);
		}
		
		// A null or empty page leaves the data untouched. updateUI then shows the tip only if the
		// list was already empty, so an empty next page keeps the items already loaded.
		if (topicList != null && !topicList.isEmpty())
		{			
			setTopicData(type, topicList);
		}
		else
		{
			updateUI(type);
		}
	}
	
	// 返回话题列表失败
	public void onLoadTopicFailed(String type, String err, boolean bHasMore)
	{
		hideLoadingDlg();
		
		if (type.equals(FOLLOW_TYPE))
		{
			mLVDevelopment.onRefreshComplete();
			mDevFooter.setState(2, bHasMore);
		}
		else if (type.equals(LATEST_TYPE))
		{
			mLVLatest.onRefreshComplete();
			mLatestFooter.setState(2, bHasMore);
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			mLVRecommend.onRefreshComplete();
			mRecFooter.setState(2, bHasMore);
		}
		
		// Shows the error text from the event, then re-evaluates which view to display for that
		// type.
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		
		updateUI(type);
	}
	
	/**
	 * Adds only account ids not yet cached, and the first copy wins. For example, [A, B, A] on an
	 * empty map stores A and B and skips the second A. Each new head image name is converted to a
	 * URL once, before it is stored. All three adapters are notified because they share the map.
	 */
	public void onLoadSmallUserInfosSucceed(List<SmallUserInfo> infos)
	{			
		if (infos != null && infos.size() > 0)
		{
			for (int i = 0; i < infos.size(); i++)
			{
				// 重复用户信息 无需下载头像
				SmallUserInfo info = mMapSmallUserInfos.get(infos.get(i).getAccountid());
				if (info == null)
				{
					dealHeadImage(infos.get(i));
					
					mMapSmallUserInfos.put(infos.get(i).getAccountid(), infos.get(i));
				}
			}
			mLatestAdapter.notifyDataSetChanged();
			mDevAdapter.notifyDataSetChanged();
			mRecommendAdapter.notifyDataSetChanged();
		}
	}
	
	public void onLoadSmallUserInfosFailed(String err)
	{
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	// 已关注话题下一页
	private LoadMoreFooter.OnLoadMore mOnDevLoadMore = new LoadMoreFooter.OnLoadMore() 
	{			
		@Override
		public void OnStartLoad() {}
		
		@Override
		public void OnNoMore() {}
		
		@Override
		public void OnLoading() 
		{
			// A footer load is always an append, so the flag is cleared before the request.
			mRefreshDev = false;
			mTopicModule.loadFollowedTopics(mRefreshDev, SUBSCRIBER);
		}
		
		@Override
		public void OnLoaded() {}
	};
	
	// 推荐话题下一页
	private LoadMoreFooter.OnLoadMore mOnRecLoadMore = new LoadMoreFooter.OnLoadMore() 
	{			
		@Override
		public void OnStartLoad()  {}
		
		@Override
		public void OnNoMore() {}
		
		@Override
		public void OnLoading() 
		{
			mRefreshRec = false;
			mTopicModule.loadRecommendTopics(mRefreshRec, SUBSCRIBER);
		}
		
		@Override
		public void OnLoaded() {}
	};
	
	// 最新话题下一页
	private LoadMoreFooter.OnLoadMore mOnLatestLoadMore = new LoadMoreFooter.OnLoadMore() 
	{			
		@Override
		public void OnStartLoad() {}
		
		@Override
		public void OnNoMore() {}
		
		@Override
		public void OnLoading() 
		{
			mRefreshLatest = false;
			mTopicModule.loadLatestTopics(mRefreshLatest, SUBSCRIBER);			
		}
		
		@Override
		public void OnLoaded() {}
	};
		
	// 已关注话题列表下拉刷新
	private PullToRefreshBase.OnRefreshListener2<ListView> mDevListener = new PullToRefreshBase.OnRefreshListener2<ListView>() 
	{
		// 下拉刷新
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			mRefreshDev = true;
			// Hides the load-more footer while a full refresh runs.
			mDevFooter.getView().setVisibility(View.GONE);
			if (mDevRefreshTime != null && !mDevRefreshTime.isEmpty())
			{
				mLVDevelopment.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mDevRefreshTime);
			}
			mDevRefreshTime = getResources().getString(R.string.preTimeRefresh) + Utility.convertToTimeHM(Utility.getCurrentTS());
			
			mTopicModule.loadFollowedTopics(mRefreshDev, SUBSCRIBER);
		}

		// 上拉刷新
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			// A pull-up fetches the next page and appends it.
			mRefreshDev = false;
			mTopicModule.loadFollowedTopics(mRefreshDev, SUBSCRIBER);
		}
	};
	
	// 热门话题下拉刷新
	private PullToRefreshBase.OnRefreshListener2<ListView> mRecListener = new PullToRefreshBase.OnRefreshListener2<ListView>() 
	{
		// 下拉刷新
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			mRefreshRec = true;
			mRecFooter.getView().setVisibility(View.GONE);
			if (mRecRefreshTime != null && !mRecRefreshTime.isEmpty())
			{
				mLVRecommend.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mRecRefreshTime);
			}
			mRecRefreshTime = getResources().getString(R.string.preTimeRefresh) + Utility.convertToTimeHM(Utility.getCurrentTS());
			
			mTopicModule.loadRecommendTopics(mRefreshRec, SUBSCRIBER);
		}

		// 上拉刷新
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			mRefreshRec = false;
			mTopicModule.loadRecommendTopics(mRefreshRec, SUBSCRIBER);
		}
	};
	
	// 最新话题下拉刷新
	private PullToRefreshBase.OnRefreshListener2<ListView> mLatestListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		// 下拉刷新
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			mRefreshLatest = true;
			mLatestFooter.getView().setVisibility(View.GONE);
			if (mLatestRefreshTime != null && !mLatestRefreshTime.isEmpty())
			{
				mLVLatest.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mLatestRefreshTime);
			}
			mLatestRefreshTime = getResources().getString(R.string.preTimeRefresh) + Utility.convertToTimeHM(Utility.getCurrentTS());

			mTopicModule.loadLatestTopics(mRefreshLatest, SUBSCRIBER);
		}

		// 上拉刷新
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			mRefreshLatest = false;
			mTopicModule.loadLatestTopics(mRefreshLatest, SUBSCRIBER);
		}
	};
	
	/**
	 * Reads the matching mRefresh* flag when the response arrives. If it is true, the list is
	 * cleared first, and each topic then gets its background URL rewritten before it is added. The
	 * UI is refreshed for that type afterwards.
	 */
	protected void setTopicData(String type, List<TopicInfo> topicList)
	{	
		if (type.equals(FOLLOW_TYPE))
		{
			if (mRefreshDev)
			{
				mDevInfoList.clear();
			}
			for (int i = 0; i < topicList.size(); i++)
			{
				dealTopicImage(topicList.get(i));
				
				mDevInfoList.add(topicList.get(i));
			}
		}
		else if (type.equals(LATEST_TYPE))
		{
			if (mRefreshLatest)
			{
				mLatestInfoList.clear();
			}
			for (int i = 0; i < topicList.size(); i++)
			{
				dealTopicImage(topicList.get(i));
				
				mLatestInfoList.add(topicList.get(i));
			}
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			if (mRefreshRec)
			{
				mRecInfoList.clear();
			}
			for (int i = 0; i < topicList.size(); i++)
			{
				dealTopicImage(topicList.get(i));
				
				mRecInfoList.add(topicList.get(i));
			}
		}
		
		updateUI(type);
	}
	
	/**
	 * Rewrites the background in place. Names containing "topic_default" go through the
	 * default-image converter, and all others through the normal topic-image converter.
	 */
	protected void dealTopicImage(TopicInfo info)
	{
		if (info != null)
		{
			String imgUrl = info.getTopicdata().getBgurl();
			if (imgUrl.contains("topic_default"))
			{
				imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
			}
			else
			{
				imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
			}
		
			info.getTopicdata().setBgurl(imgUrl);
		}
	}
	
	/**
	 * Replaces the stored head image name with the URL that OSSUtil builds from it, changing the
	 * object in place.
	 */
	protected void dealHeadImage(SmallUserInfo info)
	{
		if (info != null)
		{		
			String headImage = info.getHeadimage();
			headImage = OSSUtil.parserHeadNameToUrl(headImage);
			
			info.setHeadimage(headImage);
		}
	}
	
	/**
	 * For the given type, a non-empty list hides the tip, shows the list and notifies its adapter.
	 * An empty list shows the tip and hides the list.
	 */
	protected void updateUI(String type)
	{	
		if (type.equals(FOLLOW_TYPE))
		{
			if (mDevInfoList.size() > 0)
			{				
				mRLDevTipLayout.setVisibility(View.GONE);
				mLVDevelopment.setVisibility(View.VISIBLE);
				mDevAdapter.notifyDataSetChanged();
			}
			else
			{
				mRLDevTipLayout.setVisibility(View.VISIBLE);
				mLVDevelopment.setVisibility(View.GONE);
			}
		}
		else if (type.equals(LATEST_TYPE))
		{
			if (mLatestInfoList.size() > 0)
			{
				mRLLatestTipLayout.setVisibility(View.GONE);
				mLVLatest.setVisibility(View.VISIBLE);
				mLatestAdapter.notifyDataSetChanged();
			}
			else
			{
				mRLLatestTipLayout.setVisibility(View.VISIBLE);
				mLVLatest.setVisibility(View.GONE);
			}
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			if (mRecInfoList.size() > 0)
			{				
				mRLRecTipLayout.setVisibility(View.GONE);
				mLVRecommend.setVisibility(View.VISIBLE);
				mRecommendAdapter.notifyDataSetChanged();
			}
			else
			{
				mRLRecTipLayout.setVisibility(View.VISIBLE);
				mLVRecommend.setVisibility(View.GONE);
			}
		}
	}
	
	private OnClickHeadListener mOnHeadClickListener = new OnClickHeadListener()
	{
		@Override
		public void onClickHead(TopicInfo info)
		{
			onClickTopicHead(info);
		}
	};
	
	/**
	 * Tapping your own head only shows a toast. For anyone else, the topic is stored and
	 * onGetUidResult is called at once with success and zero ids, so the profile opens without
	 * waiting for an event.
	 */
	protected void onClickTopicHead(TopicInfo info)
	{
		if (info != null)
		{
			if (info.getAccountid().equals(mUserModule.getSelfAccountid()))
			{
				Toast.makeText(this, getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
			}
			else
			{
				mCurClickInfo = info;
				showTimeOutLoadDialog("");
				onGetUidResult(true, "", 0, 0);
			}
		}
	}
	
	/**
	 * Always clears the timeout dialog. On success it opens the other user's profile using
	 * mCurClickInfo's account id, plus head URL, nickname and gender from the cached summary when
	 * one exists. Without a summary, only the account id is sent.
	 */
	public void onGetUidResult(boolean bSucceed, String err, long uid, long infoversion)
	{
		hideTimeOutLoadingDlg();
		
		if (bSucceed)
		{
			BaseInfo baseInfo = new BaseInfo();
			baseInfo.setAccountId(mCurClickInfo.getAccountid());
			
			SmallUserInfo info = mMapSmallUserInfos.get(mCurClickInfo.getAccountid());
			if (info != null)
			{
				baseInfo.setHeadAddr(info.getHeadimage());
				baseInfo.setNickname(info.getNickname());
				// Gender is narrowed to a short and wrapped as an UnsignedByte for BaseInfo.
				baseInfo.setSex(new UnsignedByte((short) info.getGender()));
			}
			
			Intent intent = new Intent(this, OthersInfoActivity.class);
			intent.putExtra("others_type", baseInfo);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		}
	}
	
	private OnClickLikeListener mLikeClickListener = new OnClickLikeListener()
	{
		@Override
		public void onClickLike(TopicInfo info)
		{
			onClickTopicLike(info);
		}
	};
	
	/**
	 * A topic with getLike() == 1 only gets an "already liked" toast. Otherwise it is stored in
	 * mCurClickInfo for onLikeResult, and a like request is sent with the topic id as a string.
	 */
	protected void onClickTopicLike(TopicInfo info)
	{
		if (info != null)
		{
			if (info.getLike() == 1)
			{
				Toast.makeText(this, getResources().getString(R.string.hasLiked), Toast.LENGTH_SHORT).show();
			}
			else
			{
				mCurClickInfo = info;
				showLoadingDlg("正在请求...");
				// 话题
				mTopicModule.topicCommentLike("0", "", "0", String.valueOf(info.getTopicid()));
			}
		}
	}
		
	/**
	 * On success the topic is updated locally instead of being reloaded: like is set to 1 and the
	 * count goes up by one (for example 4 to 5). All three adapters are notified because the
	 * tapped topic can belong to any list.
	 */
	public void onLikeResult(boolean bSucceed)
	{
		hideLoadingDlg();
		
		if (bSucceed)
		{
			Toast.makeText(this, getResources().getString(R.string.likeSucceed), Toast.LENGTH_SHORT).show();
			
			mCurClickInfo.setLike(1);
			// 点赞后自增加
			int count = mCurClickInfo.getTopicdata().getLikecount() + 1;
			mCurClickInfo.getTopicdata().setLikecount(count);
			
			mDevAdapter.notifyDataSetChanged();
			mRecommendAdapter.notifyDataSetChanged();
			mLatestAdapter.notifyDataSetChanged();
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.likeFailed), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the topic detail screen with the topic and its author summary. Nothing happens when
	 * the author's summary has not been cached yet.
	 */
	private OnClickCommentListener mCommentClickListener = new OnClickCommentListener()
	{
		@Override
		public void onClickComment(TopicInfo info)
		{
			if (info != null)
			{
				SmallUserInfo userinfo = mMapSmallUserInfos.get(info.getAccountid());
				if (userinfo != null)
				{
					Intent intent = new Intent(TopicActivity.this, TopicDetailActivity.class);
					intent.putExtra("topic_info", info);
					intent.putExtra("smalluser_info", userinfo);
					startActivity(intent);
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener onLatestClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if (!Utility.isFastClick())
			{
				// Fetches the item by the row id converted to int, not by the position argument.
				// The detail screen opens only if both the topic and its author summary exist.
				TopicInfo info = (TopicInfo)mLatestAdapter.getItem(Long.valueOf(id).intValue());
				if (info != null)
				{
					SmallUserInfo userinfo = mMapSmallUserInfos.get(info.getAccountid());
					if (userinfo != null)
					{
						Intent intent = new Intent(TopicActivity.this, TopicDetailActivity.class);
						intent.putExtra("topic_info", info);
						intent.putExtra("smalluser_info", userinfo);
						startActivity(intent);
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener onRecClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if (!Utility.isFastClick())
			{
				// Same lookup as the latest list, on the recommended adapter.
				TopicInfo info = (TopicInfo)mRecommendAdapter.getItem(Long.valueOf(id).intValue());
				if (info != null)
				{
					SmallUserInfo userinfo = mMapSmallUserInfos.get(info.getAccountid());
					if (userinfo != null)
					{
						Intent intent = new Intent(TopicActivity.this, TopicDetailActivity.class);
						intent.putExtra("topic_info", info);
						intent.putExtra("smalluser_info", userinfo);
						startActivity(intent);
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener onDevClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if (!Utility.isFastClick())
			{
				// Same lookup as the latest list, on the followed adapter.
				TopicInfo info = (TopicInfo)mDevAdapter.getItem(Long.valueOf(id).intValue());
				if (info != null)
				{
					SmallUserInfo userinfo = mMapSmallUserInfos.get(info.getAccountid());
					if (userinfo != null)
					{
						Intent intent = new Intent(TopicActivity.this, TopicDetailActivity.class);
						intent.putExtra("topic_info", info);
						intent.putExtra("smalluser_info", userinfo);
						startActivity(intent);
					}
				}
			}
		}
	};
				
	// 标题点击监听器
	public class TabOnClickListener implements View.OnClickListener
	{
		/**
		 * Pager position this tab selects.
		 */
		private int index = 0;
		
		public TabOnClickListener(int index)
		{
			this.index = index;
		}

		@Override
		public void onClick(View v) 
		{
			if (mVPTopic != null)
			{
				mVPTopic.setCurrentItem(index);
			}
		}
	}
	
	// 页卡滑动监听器
	public class TopicOnPageChangeListener implements ViewPager.OnPageChangeListener
	{        
        /**
         * Translation values are relative to the initial matrix position under page 1: page 0 is
         * -mOffset, page 1 is 0, and page 2 is +mOffset. Each case animates from the old page's
         * value to the new one; for example, with a 360 px offset, going from 0 to 2 runs from
         * -360 to 360.
         */
        @Override            
        public void onPageSelected(int position) 
        {            
            Animation animation = null;                 
            switch (position ) 
            {
            case 0:  
                if (mCurIndex == 1) 
                {
                    animation = new TranslateAnimation(0, -mOffset, 0, 0);
                } 
                else if (mCurIndex == 2) 
                {               
                    animation = new TranslateAnimation(mOffset, -mOffset, 0, 0);               
                }
                break;
                
            case 1:
                if (mCurIndex == 0) 
                {
                    animation = new TranslateAnimation(-mOffset, 0, 0, 0);
                } 
                else if (mCurIndex== 2) 
                {
                    animation = new TranslateAnimation(mOffset, 0, 0, 0);                
                }
                break;
                
            case 2:
                if (mCurIndex == 0) 
                {
                    animation = new TranslateAnimation(-mOffset, mOffset, 0, 0);
                } 
                else if (mCurIndex == 1) 
                {
                    animation = new TranslateAnimation(0, mOffset, 0, 0);                
                }
                break;
                
            default:
            	break;
            }
                        
            // Updated before the animation ends, so the handler's switch reads the new page.
            mCurIndex = position;
            // fillAfter keeps the cursor where the animation ends; without it, the cursor would
            // jump back to page 1's position.
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setAnimationListener(
            		new Animation.AnimationListener() 
            		{     
            			@Override            
            			public void onAnimationStart(Animation animation) {}
            			
		                @Override            
		                public void onAnimationRepeat(Animation animation) {}
		
		                // 动画切换效果完成时触发                     
		                @Override            
		                public void onAnimationEnd(Animation animation) 
		                {
		                	// Defers the auto-refresh check until the slide finishes, through the
		                	// main-thread handler.
		                	mHandler.sendEmptyMessage(MSG_PAGE_CHANGE_END);	                   
		                }        
           });
            
           mIVCursor.startAnimation(animation);
        }
       
        @Override        
        public void onPageScrolled(int arg0, float arg1, int arg2) {}        
        @Override        
        public void onPageScrollStateChanged(int arg0) {}
    }
	
	/**
	 * Created while the activity is being constructed on the main thread, so its messages run on
	 * the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.what == MSG_PAGE_CHANGE_END)
			{
				switch (mCurIndex) 
				{
				case 0:
					// The followed page auto-loads when empty or when the new-topic flag is set;
					// the flag and the tip are cleared so this happens only once.
					if (mDevInfoList.size() <= 0 || mIsNewTopic)
					{// 切换到已关注话题自动刷新
						mIsNewTopic = false;
						mTVDevTip.setVisibility(View.GONE);
						mRefreshDev = true;
						loadTopic(FOLLOW_TYPE, mRefreshDev);
					}
					break;
					
				case 1:
				    // The latest page auto-loads when empty or after returning from publishing,
				    // which clears the publish flag.
				    if (mLatestInfoList.size() <= 0 || mIsPublishTopic)
				    {// 切换到最新话题自动刷新
				    	mRefreshLatest = true;
				    	mIsPublishTopic = false;
				    	loadTopic(LATEST_TYPE, mRefreshLatest);
					}
				    break;
				    
				case 2:
					// The recommended page auto-loads only while empty, so its first visit
					// triggers the initial fetch.
					if (mRecInfoList.size() <= 0)
					{// 切换到热门话题自动刷新
						mRefreshRec = true;
						loadTopic(RECOMMEND_TYPE, mRefreshRec);
					}
					break;
					
				default:
					break;
				}
			}
			
			super.handleMessage(msg);
		}
	};
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reacts only to the publish screen returning result code 1. If another page is showing,
		// it switches to latest and sets mIsPublishTopic so the handler refreshes after the
		// animation; otherwise it refreshes latest directly.
		if (requestCode == TOPICACTIVITY_REQCODE && resultCode == 1)
		{
			mLogger.i("publish back...");
			if (mCurIndex != 1 && mVPTopic != null && mLVLatest != null)
			{
				mLogger.i("publish back to refresh...");
				
				mVPTopic.setCurrentItem(1);
				mIsPublishTopic = true;
			}
			else
			{
				mLVLatest.setRefreshing();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Also drops this activity from the application's list and finishes it through finishSelf.
		finishSelf();
	}
		
	@Override
	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		this.finish();	
		
		super.finishSelf();
	}
		
	/**
	 * Failures for user summaries and uid lookups are handled only for this SUBSCRIBER. Like
	 * results are handled whatever their subscriber and are applied to mCurClickInfo.
	 */
	public void onEventMainThread(EventPkg event) 
	{	
		if (event.equals(EBEvent.EVENT_GETSMALLUSERS_FAILED))
		{
			if (SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event load small users failed...");
				
				onLoadSmallUserInfosFailed(event.content);
			}	
		}	
		else if (event.equals(EBEvent.EVENT_GETUID_FAILED))
		{
			if (SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get uin failed...");
				
				onGetUidResult(false, event.content, 0, 0);
			}
		}
		else if (event.equals(EBEvent.EVENT_GETUID_TIMEOUT))
		{
			if (SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get uin timeout...");
				
				onGetUidResult(false, event.content, 0, 0);
			}
		}
		else if (event.equals(EBEvent.EVENT_TOPICLIKE_FAILED))
		{
			mLogger.i("event like topic failed...");
			
			onLikeResult(false);
		}
		else if (event.equals(EBEvent.EVENT_TOPICLIKE_SUCCEED))
		{
			mLogger.i("event like topic succeed...");
			
			onLikeResult(true);
		}
	}
	
	/**
	 * Handles topic-list events for this subscriber and routes them to the success or failure
	 * handler with a has-more value.
	 */
	public void onEventMainThread(TopicsEventPkg event) 
	{	
		if (event.equals(EBEvent.EVENT_GETTOPICS_SUCCEED))
		{
			if (SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get topics succeed...");			
				GetTopicsHRsp rsp = (GetTopicsHRsp)event.getObj();	
				
				// A negative count is treated as a failure with the no-more-topics message and no
				// further pages.
				if (rsp.getCount() < 0)
				{
					onLoadTopicFailed(event.getType(), getResources().getString(R.string.noMoreTopic), false);
				}
				else
				{
					List<TopicInfo> topicList = rsp.getTopics();
					// There are more pages exactly when this response held at least one topic; a
					// null or empty list means no more.
					boolean bHasMore = topicList == null || topicList.isEmpty() ? false : true;
					onLoadTopicSucceed(event.getType(), topicList, bHasMore);
					
					if (bHasMore)
					{			
						// Joins author ids with commas and no trailing comma, because the loop
						// breaks before appending after the last one. For example, ids 11, 12 and
						// 13 give "11,12,13", which is sent as one summary request.
						String accountids = "";
						for (int i = 0; i < topicList.size(); i++)
						{
							accountids += topicList.get(i).getAccountid();
							if (i + 1 == topicList.size())
							{
								break;
							}
							accountids += ",";
						}
						mUserModule.getSmallUsers(accountids, SUBSCRIBER);
					}
				}
			}
		}
		else if (event.equals(EBEvent.EVENT_GETTOPICS_FAILED))
		{
			if (SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get topics failed...");
				// A failed fetch still reports more pages, so the footer stays able to retry.
				onLoadTopicFailed(event.getType(), event.content, true);
			}
		}
	}
	
	/**
	 * Passes the summaries to onLoadSmallUserInfosSucceed, which caches new ones and refreshes all
	 * adapters.
	 */
	public void onEventMainThread(SmallUserEventPkg event)
	{
		if (SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event load small users succeed...");
			SmallUserInfosHRsp rsp = (SmallUserInfosHRsp)event.getObj();
			onLoadSmallUserInfosSucceed(rsp.getSmalluserinfos());
		}
	}
	
	public void onEventMainThread(GetUinEventPkg event) 
	{
		if (SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event get uin succeed...");
			GetUinRsp rsp = (GetUinRsp)event.getObj();
			// Unwraps the unsigned uid and info version and takes the success path that opens the
			// profile.
			onGetUidResult(true, "", rsp.getUid().getValue(), rsp.getInfoversion().getValue());
		}
	}
}
