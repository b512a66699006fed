/*
 * Shows three topic lists, for followed, recommended and latest topics, as the pages of a
 * ViewPager, with tab labels and a sliding cursor under them. Each list asks TopicModule for a
 * first page or for more rows and tags the request with SUBSCRIBER. Results come back as EventBus
 * events, filtered by that tag, and pass through onLoadTopicSucceed or onLoadTopicFailed. Per-list
 * refresh flags, set just before each request, decide whether a result replaces the list or is
 * appended to it. Authors of loaded topics are then fetched in one batch into a map that all three
 * adapters share. init must run after onAttach and onCreateView, and it registers the EventBus
 * subscription that onDestroy removes.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class TopicFragment extends Fragment {

	/**
	 * Type codes passed to loadTopic and carried back on topic events; every branch compares them
	 * with equals. FOLLOW_TYPE feeds the first page, the one named development throughout this
	 * class.
	 */
	public static final String NEAR_TYPE = "1";	//附近
	public static final String FOLLOW_TYPE = "0";//关注
	public static final String RECOMMEND_TYPE = "2";//推荐
	public static final String LATEST_TYPE = "3";//最新
	/**
	 * Matched in onActivityResult to pick out the result of the publish screen.
	 */
	private static final int TOPIC_FRAGMENT_REQCODE = 3111;
	/**
	 * Tag passed with every module request; the event handlers drop any event whose subscriber
	 * differs, so results meant for other screens are ignored.
	 */
	private static final String SUBSCRIBER = TopicFragment.class.getName();
	/**
	 * Sent to mHandler when the cursor animation ends, so a page loads only after the cursor has
	 * settled.
	 */
	private static final int MSG_PAGE_CHANGE_END = Utility.getMsgId();

	private View mView = null;
	
	private TextView mTVTitle = null;   //标题
	private ImageView mIVBack = null;   //返回键
	
	private TextView mTVDevelopment = null;
	private TextView mTVRecommend = null;
	private TextView mTVLatest = null;
	
	private ViewPager mVPTopic = null;

	private ImageView mIVPublishTopic = null;   //发布一个话题
	
	private List<View> mListViews = null;
	
	private ImageView mIVCursor = null;
	/**
	 * mOffset equals the cursor width, one third of the screen, and is the distance between
	 * neighbouring tab positions.
	 */
	private int mOffset = 0;
	/**
	 * Current page index, also used for the cursor position; it starts at 1, so the recommend page
	 * shows first.
	 */
	private int mCurIndex = 1;
	private int mBmpWidth = 0;
	
	//关注话题
	private PullToRefreshListView mLVDevelopment = null;
	/**
	 * The adapter holds this same list instance, so the list is changed in place and then the
	 * adapter is notified, never replaced.
	 */
	private List<TopicInfo> mDevInfoList = null;
	private DevTopicAdapter mDevAdapter = null;
	private RelativeLayout mRLDevTipLayout = null;
	private ImageView mBtnDevRefresh = null;
	/**
	 * Text shown as the last-updated label on the next pull-down; it is recomputed on every
	 * pull-down.
	 */
	private String mDevRefreshTime = null;
	private LoadMoreFooter mDevFooter = null;
	
	//推荐话题
	private PullToRefreshListView mLVRecommend = null;
	private List<TopicInfo> mRecInfoList = null;
	private RecommendTopicAdapter mRecommendAdapter = null;
	private RelativeLayout mRLRecTipLayout = null;
	private ImageView mBtnRecRefresh = null;
	private String mRecRefreshTime = null;
	private LoadMoreFooter mRecFooter = null;
	
	//最新话题
	private PullToRefreshListView mLVLatest = null;
	private List<TopicInfo> mLatestInfoList = null;
	private LatestTopicAdapter mLatestAdapter = null;
	private RelativeLayout mRLLatestTipLayout = null;
	private ImageView mBtnLatestRefresh = null;
	private String mLatestRefreshTime = null;
	private LoadMoreFooter mLatestFooter = null;
	
	//缓存用户基本信息
	private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;
	
	private HomeActivity mActivity = null;
	
	/**
	 * Each flag is true when the next result of that type should replace the list and false when
	 * it should be appended. The handler reads whichever value was set last for that list.
	 */
	private boolean mRefreshDev = true;
	private boolean mRefreshLatest = true;
	private boolean mRefreshRec = true;
	
	/**
	 * Topic whose head or like button was tapped last; onGetUidResult and onLikeResult read it
	 * later.
	 */
	private TopicInfo mCurClickInfo = null;
	
	/**
	 * Set when returning from publishing while another page is shown; mHandler consumes it to
	 * force a reload of the latest list.
	 */
	private boolean mIsPublishTopic = false;

	private Logger mLogger = Logger.getLogger(TopicFragment.class);
	
	private TopicModule mTopicModule = TopicModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates here; child views are looked up in init, once onActivityCreated runs.
		mView = inflater.inflate(R.layout.fragment_topic, container, false);
		return mView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this point both mActivity from onAttach and mView from onCreateView exist, which init
		// needs.
		init();
	}
	@Override
	public void onAttach(Activity activity) {
		// The host must be a HomeActivity, or this cast throws ClassCastException.
		mActivity = (HomeActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends page-view analytics under the short class name that onResume started it with.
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
		// Pairs with the register call at the end of init.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Order matters: initViewPager builds mListViews, which the three list initialisers read by
	 * index, and the user map must exist before those initialisers pass it to their adapters.
	 */
	protected void init() {
		mTVTitle = (TextView) mView.findViewById(R.id.idTitle);
		mIVBack = (ImageView) mView.findViewById(R.id.idBack);
		mIVPublishTopic = (ImageView) mView.findViewById(R.id.idIVPublishTopic);
		
		mTVTitle.setText(getResources().getString(R.string.tabTopicName));
		mIVBack.setVisibility(View.GONE);
		
		//发布话题
		mIVPublishTopic.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Debounces repeated taps, so a double tap does not open two publish screens.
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
		
		initDevelopment();
		
		initLatest();
		
		// Registered before the first refresh starts, so the result event of that refresh is not
		// missed.
		EventBus.getDefault().register(this);
		
		// The recommend page shows first, so only its list loads here; the other pages load lazily
		// through mHandler.
		mLVRecommend.setRefreshing();
	}
	
	protected void onClickPublishTopic()
	{
		Intent intent = new Intent(mActivity, TopicPublishActivity.class);
		// Started from the fragment rather than the activity, so the result reaches this
		// fragment's onActivityResult.
		startActivityForResult(intent, TOPIC_FRAGMENT_REQCODE);
	}
	
	//初始化
	protected void initTab()
	{
		mTVDevelopment = (TextView) mView.findViewById(R.id.idTVDevelopment);
		mTVRecommend = (TextView) mView.findViewById(R.id.idTVRecommend);
		mTVLatest = (TextView) mView.findViewById(R.id.idTVLatest);
		
		mTVDevelopment.setText(getResources().getString(R.string.topicDevelopment));
		mTVRecommend.setText(getResources().getString(R.string.topicRecommend));
		mTVLatest.setText(getResources().getString(R.string.topicLatest));
		
		// The indices match the page order set up in initViewPager.
		mTVDevelopment.setOnClickListener(new TabOnClickListener(0));
		mTVRecommend.setOnClickListener(new TabOnClickListener(1));
		mTVLatest.setOnClickListener(new TabOnClickListener(2));
	}
	
	protected void initCursor()
	{
		mIVCursor = (ImageView) mView.findViewById(R.id.idIVCursor);
		int screenW = Utility.getScreenWithInPix();
		
		Bitmap oldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.topic_cursor_line);
		// Scales the cursor to a third of the screen width and keeps its height; for a 1080 px
		// screen the cursor and mOffset are both 360 px.
		Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, screenW/3, oldBitmap.getHeight(), true);
		mIVCursor.setImageBitmap(newBitmap);
		
		//获取宽度
		mBmpWidth = newBitmap.getWidth();
		mOffset = mBmpWidth;
		
		Matrix matrix = new Matrix();
		// Shifts the image by mCurIndex*mOffset, 360 px in that example, so it starts under the
		// middle tab; the later animations are measured from this spot.
		matrix.postTranslate(mCurIndex*mOffset, 0);
		mIVCursor.setImageMatrix(matrix);
	}
	
	protected void initViewPager()
	{
		mVPTopic = (ViewPager) mView.findViewById(R.id.idVPTopicPager);
		
		mListViews = new ArrayList<View>();
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		// The order added here fixes the page indices: 0 followed, 1 recommend, 2 latest.
		mListViews.add(mInflater.inflate(R.layout.item_viewpager_topicdevelopment, null));
		mListViews.add(mInflater.inflate(R.layout.item_viewpager_topicrecommend, null));
		mListViews.add(mInflater.inflate(R.layout.item_viewpager_topiclatest, null));
		
		mVPTopic.setAdapter(new TopicPagerAdapter(mActivity.getApplicationContext(), mListViews));
		// Set before the listener is attached, so this initial selection plays no cursor
		// animation.
		mVPTopic.setCurrentItem(mCurIndex);
		mVPTopic.setOnPageChangeListener(new TopicOnPageChangeListener());
	}
	
	protected void initDevelopment()
	{
		View view = mListViews.get(0);
		mLVDevelopment = (PullToRefreshListView) view.findViewById(R.id.idLVDevelopment);
		// Every page layout uses the same ids for its tip layout and refresh button, so each
		// lookup is scoped to its own page view.
		mRLDevTipLayout = (RelativeLayout) view.findViewById(R.id.idTipContentLayout);
		mBtnDevRefresh = (ImageView) view.findViewById(R.id.idBtnRefresh);
		
		// Reaching the footer calls mOnDevLoadMore.OnLoading, which requests the next page.
		mDevFooter = new LoadMoreFooter(mActivity, mOnDevLoadMore);
		mLVDevelopment.getRefreshableView().addFooterView(mDevFooter.getView());
		
		mDevInfoList = new ArrayList<TopicInfo>();
		mDevAdapter = new DevTopicAdapter(mActivity, mDevInfoList, mMapSmallUserInfos);
		mLVDevelopment.setAdapter(mDevAdapter);
		mLVDevelopment.setOnRefreshListener(mDevListener);
		mLVDevelopment.setOnItemClickListener(onDevClickListener);
		
		// This adapter gets only the head and like listeners; the other two adapters also get the
		// comment listener.
		mDevAdapter.setListener(mOnHeadClickListener, mLikeClickListener);
		
		// Button inside the empty-list tip; it reloads the list from scratch.
		mBtnDevRefresh.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick())
				{
					mRefreshDev = true;
					loadTopic(FOLLOW_TYPE, mRefreshDev);
				}
			}
		});
	}
	
	protected void initRecommend()
	{
		View view = mListViews.get(1);
		
		mLVRecommend = (PullToRefreshListView) view.findViewById(R.id.idLVRecommend);
		mRLRecTipLayout = (RelativeLayout) view.findViewById(R.id.idTipContentLayout);
		mBtnRecRefresh = (ImageView) view.findViewById(R.id.idBtnRefresh);
		
		mRecFooter = new LoadMoreFooter(mActivity, mOnRecLoadMore);
		mLVRecommend.getRefreshableView().addFooterView(mRecFooter.getView());
		
		mRecInfoList = new ArrayList<TopicInfo>();
		mRecommendAdapter = new RecommendTopicAdapter(mActivity, mRecInfoList, mMapSmallUserInfos);
		mLVRecommend.setAdapter(mRecommendAdapter);
		mLVRecommend.setOnRefreshListener(mRecListener);
		mLVRecommend.setOnItemClickListener(onRecClickListener);
		
		mRecommendAdapter.setListener(mOnHeadClickListener, mLikeClickListener,
				mCommentClickListener);
		
		mBtnRecRefresh.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick())
				{
					//刷新推荐话题
					mRefreshRec = true;
					loadTopic(RECOMMEND_TYPE, mRefreshRec);
				}
			}
		});
	}
	
	protected void initLatest()
	{
		View view = mListViews.get(2);
		
		mLVLatest = (PullToRefreshListView) view.findViewById(R.id.idLVLatest);
		mRLLatestTipLayout = (RelativeLayout) view.findViewById(R.id.idTipContentLayout);
		mBtnLatestRefresh = (ImageView) view.findViewById(R.id.idBtnRefresh);
		
		mLatestFooter = new LoadMoreFooter(mActivity, mOnLatestLoadMore);
		mLVLatest.getRefreshableView().addFooterView(mLatestFooter.getView());
		
		mLatestInfoList = new ArrayList<TopicInfo>();
		mLatestAdapter = new LatestTopicAdapter(mActivity, mLatestInfoList, mMapSmallUserInfos);
		mLVLatest.setAdapter(mLatestAdapter);
		mLVLatest.setOnRefreshListener(mLatestListener);
		mLVLatest.setOnItemClickListener(onLatestClickListener);
		
		mLatestAdapter.setListener(mOnHeadClickListener, mLikeClickListener, mCommentClickListener);
		
		mBtnLatestRefresh.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick())
				{
					//最新话题
					mRefreshLatest = true;
					loadTopic(LATEST_TYPE, mRefreshLatest);
				}
			}
		});
		
		// Pauses image loading while the latest list scrolls or flings; only this list does so.
		mLVLatest.setOnScrollListener(new PauseOnScrollListener(mLatestAdapter.getImageLoader(), true, true));
	}
	
	//加载
	protected void loadTopic(String type, boolean bRefresh)
	{
		// Does not call the module itself. It hides the tip, shows the list and starts the list's
		// refreshing state, which lets the pull-to-refresh listener issue the request. The refresh
		// flag has already been stored in its field by the caller.
		if (type.equals(FOLLOW_TYPE))
		{
			//加载关注话题
			mRLDevTipLayout.setVisibility(View.GONE);
			mLVDevelopment.setVisibility(View.VISIBLE);
			
			mLVDevelopment.setRefreshing();
		}
		else if(type.equals(LATEST_TYPE))
		{
			//加载
			mRLLatestTipLayout.setVisibility(View.GONE);
			mLVLatest.setVisibility(View.VISIBLE);
			
			mLVLatest.setRefreshing();
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			//加载
			mRLRecTipLayout.setVisibility(View.GONE);
			mLVRecommend.setVisibility(View.VISIBLE);
			mLVRecommend.setRefreshing();
		}
	}
	
	public void onLoadTopicSucceed(String type, List<TopicInfo> topicList, boolean bHasMore)
	{
		// Runs before any data change so that each list's refresh header closes and its footer
		// learns whether more pages exist, even when the result turns out empty.
		mActivity.hideLoadingDlg();
		
		if (type.equals(FOLLOW_TYPE))
		{
			//加载关注话题
			mLVDevelopment.onRefreshComplete();
			mDevFooter.setState(2, bHasMore);
		}
		else if(type.equals(LATEST_TYPE))
		{
			//加载
			mLVLatest.onRefreshComplete();
			mLatestFooter.setState(2, bHasMore);
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			//加载
			mLVRecommend.onRefreshComplete();
			mRecFooter.setState(2, bHasMore);
		}
		
		// A null or empty result leaves the list as it was; for example, an appended page with no
		// rows keeps the existing rows, and updateUI shows the tip only if the list was already
		// empty.
		if (topicList != null && !topicList.isEmpty())
		{
			setTopicData(type, topicList);
		}
		else {
			updateUI(type);
		}
	}
	
	public void onLoadTopicFailed(String type, String err, boolean bHasMore)
	{
		mActivity.hideLoadingDlg();
		
		if (type.equals(FOLLOW_TYPE))
		{
			//加载关注话题
			mLVDevelopment.onRefreshComplete();
			mDevFooter.setState(2, bHasMore);
		}
		else if(type.equals(LATEST_TYPE))
		{
			//加载
			mLVLatest.onRefreshComplete();
			mLatestFooter.setState(2, bHasMore);
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			//加载
			mLVRecommend.onRefreshComplete();
			mRecFooter.setState(2, bHasMore);
		}
		
		// The list contents stay unchanged on failure; the error text is shown and the tip or list
		// visibility is refreshed.
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
		
		updateUI(type);
	}
	
	public void onLoadSmallUserInfosSucceed(List<SmallUserInfo> infos)
	{
		// Only unseen account ids are stored, and each head image name is turned into a URL once,
		// before it is cached.
		if (infos != null && infos.size() > 0)
		{
			for (int i = 0; i < infos.size(); i++) {
				
				SmallUserInfo info = mMapSmallUserInfos.get(infos.get(i).getAccountid());
				if (info == null)
				{
					//加载图片
					dealHeadImage(infos.get(i));
					mMapSmallUserInfos.put(infos.get(i).getAccountid(), infos.get(i));
				}
			}
			
			// All three adapters draw authors from the shared map, so all of them redraw.
			mLatestAdapter.notifyDataSetChanged();
			mDevAdapter.notifyDataSetChanged();
			mRecommendAdapter.notifyDataSetChanged();
		}
	}
	public void onLoadSmallUserInfosFailed(String err)
	{
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
	}
	
	protected void setTopicData(String type, List<TopicInfo> topicList)
	{
		
		if (type.equals(FOLLOW_TYPE))
		{
			// With the flag true, 10 old rows plus 5 new ones leave 5 rows; with it false they
			// leave 15.
			if (mRefreshDev)
			{
				mDevInfoList.clear();
			}
			for (int i = 0; i < topicList.size(); i++) {
				// Each background is turned into a URL before the topic is added, so adapters only
				// ever see converted URLs.
				dealTopicImage(topicList.get(i));
				mDevInfoList.add(topicList.get(i));
			}
		}
		else if(type.equals(LATEST_TYPE))
		{	
			if (mRefreshLatest)
			{
				mLatestInfoList.clear();
			}
			
			for (int i = 0; i < topicList.size(); i++) {
				dealTopicImage(topicList.get(i));
				mLatestInfoList.add(topicList.get(i));
			}
		}
		else if (type.equals(RECOMMEND_TYPE))
		{
			if (mRefreshRec) {
				mRecInfoList.clear();
			}
			
			for (int i = 0; i < topicList.size(); i++) {
				dealTopicImage(topicList.get(i));
				mRecInfoList.add(topicList.get(i));
			}
		}
		
		updateUI(type);
	}
	
	//处理图片 话题图片 背景url
	protected void dealTopicImage(TopicInfo info)
	{
		if (info != null)
		{
			// Changes the topic in place and expects getTopicdata() and its bgurl to be non-null.
			// Names containing "topic_default" go through the default-image conversion, and all
			// others through the normal topic-image conversion.
			String imgUrl = info.getTopicdata().getBgurl();
			if (imgUrl.contains("topic_default"))
			{
				imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
			}
			else {
				imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
			}
			info.getTopicdata().setBgurl(imgUrl);
		}
	}
	
	protected void dealHeadImage(SmallUserInfo info)
	{
		if (info != null)
		{
			String headImage = info.getHeadimage();
			// Replaces the stored head image name with its URL in place.
			headImage = OSSUtil.parserHeadNameToUrl(headImage);
			info.setHeadimage(headImage);
		}
	}
	
	protected void updateUI(String type)
	{
		if(type.equals(FOLLOW_TYPE))
		{
			// The tip and the list swap visibility; the adapter is notified only when there are
			// rows to draw.
			if (mDevInfoList.size() > 0)
			{
				mRLDevTipLayout.setVisibility(View.GONE);
				mLVDevelopment.setVisibility(View.VISIBLE);
				
				mDevAdapter.notifyDataSetChanged();
			}
			else {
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
			else {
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
			else {
				mRLRecTipLayout.setVisibility(View.VISIBLE);
				mLVRecommend.setVisibility(View.GONE);
			}
		}
	}
	
	//tab点击listener
	public class TabOnClickListener implements View.OnClickListener
	{
		private int index = 0;
		public TabOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// Selecting the page fires onPageSelected, which moves the cursor and later loads the
			// page's data if it is empty.
			if (mVPTopic != null)			
			{
				mVPTopic.setCurrentItem(index);
			}
		}
	}
	
	public class TopicOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			
			// Positions are relative to the middle tab spot set in initCursor: -mOffset is the
			// left tab, 0 the middle one and +mOffset the right one. Going from page 2 to page 0
			// with a 360 px offset animates from +360 to -360.
			Animation animation = null;
			switch (position) {
			case 0:

				if (mCurIndex == 1)	{
					animation = new TranslateAnimation(0, -mOffset, 0, 0);
				}
				else if (mCurIndex == 2)
				{
					animation = new TranslateAnimation(mOffset, -mOffset, 0, 0);
				}
				
				break;
			case 1:
				
				if (mCurIndex == 0) {
					animation = new TranslateAnimation(-mOffset, 0, 0, 0);
				}
				else if (mCurIndex == 2)
				{
					animation = new TranslateAnimation(mOffset, 0, 0, 0);
				}
				break;

			case 2:

				if (mCurIndex == 0) {
					animation = new TranslateAnimation(-mOffset, mOffset, 0, 0);
				}
				else if (mCurIndex == 1) {
					animation = new TranslateAnimation(0, mOffset, 0, 0);
				}
				break;
			default:
				break;
			}
			
			// Updated before the animation starts, so mHandler sees the new page when the
			// animation ends.
			mCurIndex = position;
			
			// Keeps the cursor at its end position after the animation, because the animation does
			// not move the view; the next animation starts from the offset that matches the old
			// index.
			animation.setFillAfter(true);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Loading is deferred through the handler until the cursor finishes its 300 ms
					// slide.
					mHandler.sendEmptyMessage(MSG_PAGE_CHANGE_END);
				}
				
			});
			
			mIVCursor.startAnimation(animation);
		}
		
	}
	
	//头像点击listener
	private OnClickHeadListener mOnHeadClickListener = new OnClickHeadListener() {
		
		@Override
		public void onClickHead(TopicInfo info) {
			onClickTopicHead(info);
		}
	};
	
	private OnClickLikeListener mLikeClickListener = new OnClickLikeListener() {
		
		@Override
		public void onClickLike(TopicInfo info) {
			onClickTopicLike(info);
		}
	};
	
	//评论listener
	private OnClickCommentListener mCommentClickListener = new OnClickCommentListener() {
		
		@Override
		public void onClickComment(TopicInfo info) {
			// Opens the detail screen only when the author's info is already cached; otherwise the
			// tap does nothing.
			if (info != null)
			{
				SmallUserInfo userinfo = mMapSmallUserInfos.get(info.getAccountid());
				if (userinfo != null)
				{
					Intent intent = new Intent(mActivity, TopicDetailActivity.class);
					intent.putExtra("topic_info", info);
					intent.putExtra("smalluser_info", userinfo);
					startActivity(intent);
				}
			}
		}
	};
	
	
	private AdapterView.OnItemClickListener onDevClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//跳转到话题浏览界面
			if (!Utility.isFastClick())
			{
				// Looks the row up by id rather than by position. The header views of the list
				// shift the position but not the id, which the wrapping adapter takes from this
				// adapter's getItemId, so this relies on getItemId matching the row's index.
				TopicInfo info = (TopicInfo) mDevAdapter.getItem(Long.valueOf(id).intValue());
				if (info != null)
				{
					SmallUserInfo userinfo = mMapSmallUserInfos.get(info.getAccountid());
					if (userinfo != null)
					{
						Intent intent = new Intent(mActivity, TopicDetailActivity.class);
						intent.putExtra("topic_info", info);
						intent.putExtra("smalluser_info", userinfo);
						startActivity(intent);
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener onRecClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//跳转到话题浏览界面
			if (!Utility.isFastClick())
			{
				// Same lookup by row id as on the followed list.
				TopicInfo info = (TopicInfo) mRecommendAdapter.getItem(Long.valueOf(id).intValue());
				if (info != null)
				{
					SmallUserInfo userinfo = mMapSmallUserInfos.get(info.getAccountid());
					if (userinfo != null)
					{
						Intent intent = new Intent(mActivity, TopicDetailActivity.class);
						intent.putExtra("topic_info", info);
						intent.putExtra("smalluser_info", userinfo);
						startActivity(intent);
					}
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener onLatestClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//跳转到话题浏览界面
			if (!Utility.isFastClick())
			{
				// Same lookup by row id as on the followed list.
				TopicInfo info = (TopicInfo) mLatestAdapter.getItem(Long.valueOf(id).intValue());
				if (info != null)
				{
					SmallUserInfo userinfo = mMapSmallUserInfos.get(info.getAccountid());
					if (userinfo != null)
					{
						Intent intent = new Intent(mActivity, TopicDetailActivity.class);
						intent.putExtra("topic_info", info);
						intent.putExtra("smalluser_info", userinfo);
						startActivity(intent);
					}
				}
			}
		}
	};
	
	private LoadMoreFooter.OnLoadMore mOnDevLoadMore = new LoadMoreFooter.OnLoadMore() {
		
		@Override
		public void OnStartLoad() {
		}
		
		@Override
		public void OnNoMore() {
		}
		
		// Loads the next page as an append; the other footer callbacks do nothing.
		@Override
		public void OnLoading() {
			mRefreshDev = false;
			mTopicModule.loadFollowedTopics(mRefreshDev, SUBSCRIBER);
		}
		
		@Override
		public void OnLoaded() {
		}
	};
	
	private LoadMoreFooter.OnLoadMore mOnRecLoadMore = new LoadMoreFooter.OnLoadMore() {
		
		@Override
		public void OnStartLoad() {
		}
		
		@Override
		public void OnNoMore() {
		}
		
		@Override
		public void OnLoading() {
			mRefreshRec = false;
			mTopicModule.loadRecommendTopics(mRefreshRec, SUBSCRIBER);
		}
		
		@Override
		public void OnLoaded() {
		}
	};
	
	private LoadMoreFooter.OnLoadMore mOnLatestLoadMore = new LoadMoreFooter.OnLoadMore() {
		
		@Override
		public void OnStartLoad() {
		}
		
		@Override
		public void OnNoMore() {
		}
		
		@Override
		public void OnLoading() {
			mRefreshLatest = false;
			mTopicModule.loadLatestTopics(mRefreshLatest, SUBSCRIBER);
		}
		
		@Override
		public void OnLoaded() {
		}
	};
	
	/**
	 * Pull-up appends the next page. Pull-down replaces the list: it hides the footer, shows the
	 * previous refresh time, stores the current time for next time, then requests.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mDevListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mRefreshDev = false;
			mTopicModule.loadFollowedTopics(mRefreshDev, SUBSCRIBER);
		}
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mRefreshDev= true;
			mDevFooter.getView().setVisibility(View.GONE);
			
			// The label changes only from the second pull-down on, since the time is still null on
			// the first.
			if (mDevRefreshTime != null && !mDevRefreshTime.isEmpty())
			{
				mLVDevelopment.getLoadingLayoutProxy(true, false)
				 .setLastUpdatedLabel(mDevRefreshTime);
			}
			
			// The time prefix resource followed by the current time, converted by
			// Utility.convertToTimeHM.
			mDevRefreshTime = getResources().getString(R.string.preTimeRefresh) +
	        Utility.convertToTimeHM(Utility.getCurrentTS());
			
			mTopicModule.loadFollowedTopics(mRefreshDev, SUBSCRIBER);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mRecListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mRefreshRec = false;
			mTopicModule.loadRecommendTopics(mRefreshRec, SUBSCRIBER);
		}
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mRefreshRec = true;
			mRecFooter.getView().setVisibility(View.GONE);
			
			if (mRecRefreshTime != null && !mRecRefreshTime.isEmpty())
			{
				mLVRecommend.getLoadingLayoutProxy(true, false)
				 .setLastUpdatedLabel(mRecRefreshTime);
			}
			
			// Same last-updated bookkeeping as on the followed list.
			mRecRefreshTime = getResources().getString(R.string.preTimeRefresh) +
	        Utility.convertToTimeHM(Utility.getCurrentTS());
			mTopicModule.loadRecommendTopics(mRefreshRec, SUBSCRIBER);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mLatestListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mRefreshLatest = false;
			mTopicModule.loadLatestTopics(mRefreshLatest, SUBSCRIBER);
		}
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mRefreshLatest = true;
			mLatestFooter.getView().setVisibility(View.GONE);
			
			if (mLatestRefreshTime != null && !mLatestRefreshTime.isEmpty())
			{
				mLVLatest.getLoadingLayoutProxy(true, false)
				 .setLastUpdatedLabel(mLatestRefreshTime);
			}
			
			// Same last-updated bookkeeping as on the followed list.
			mLatestRefreshTime = getResources().getString(R.string.preTimeRefresh) +
	        Utility.convertToTimeHM(Utility.getCurrentTS());
			mTopicModule.loadLatestTopics(mRefreshLatest, SUBSCRIBER);
		}
	};
		
	/**
	 * Created on the main thread as a field, so messages run on the main thread, where views may
	 * be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PAGE_CHANGE_END)
			{
				// Loads a page only when its list is empty, so switching back to a filled page
				// shows the rows already loaded without a request.
				switch (mCurIndex) {
				case 0:
					
					if (mDevInfoList.size() <= 0)
					{
						mRefreshDev = true;
						loadTopic(FOLLOW_TYPE, mRefreshDev);
					}
					
					break;
				case 1:
					
					if (mRecInfoList.size() <= 0)
					{
						mRefreshRec = true;
						loadTopic(RECOMMEND_TYPE, mRefreshRec);
					}
					
					break;
				case 2:
					
					// The latest page also reloads right after publishing; clearing the flag stops
					// a second reload on later visits.
					if (mLatestInfoList.size() <=0 || mIsPublishTopic)
					{
						mRefreshLatest = true;
						mIsPublishTopic = false;
						loadTopic(LATEST_TYPE, mRefreshLatest);
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public void finish()
	{
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// resultCode 1 is the publish screen's success signal. If the latest page is current, it
		// refreshes at once; otherwise the pager switches to it and the flag makes mHandler reload
		// it once the cursor settles.
		if (requestCode == TOPIC_FRAGMENT_REQCODE) {
			if (resultCode == 1) {
				mLogger.i("publish back...");
				if (mCurIndex == 2 || mVPTopic == null || mLVLatest == null) {
					
					mLVLatest.setRefreshing();
				}
				else {
					
					mLogger.i("publish back to refresh...");
					
					mVPTopic.setCurrentItem(2);
					mIsPublishTopic = true;
				}
			}
		}

	}
	
	//点击话题头像
	protected void onClickTopicHead(TopicInfo info)
	{
		if (info != null)
		{
			// Tapping your own head shows a toast instead of opening a profile.
			if (info.getAccountid().equals(mUserModule.getSelfAccountid()))
			{
				//自己的话题
				Toast.makeText(mActivity, getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
			}
			else
			{
				//跳转到用户信息界面
				mCurClickInfo = info;
				mActivity.showTimeOutLoadDialog("");
				// Calls the result method directly with success and zero ids; the get-uin event
				// path ends in the same method.
				onGetUidResult(true, "", 0, 0);
			}
		}
	}
	
	public void onGetUidResult(boolean bSucceed, String err, long uid, long infoversion)
	{
		mActivity.hideTimeOutLoadingDlg();
		if (bSucceed)
		{
			// Builds the profile argument from the clicked topic's account id, filling in head,
			// nickname and sex only when the author is cached. Relies on mCurClickInfo being set
			// by the head click.
			BaseInfo baseInfo = new BaseInfo();
			baseInfo.setAccountId(mCurClickInfo.getAccountid());
			SmallUserInfo info = mMapSmallUserInfos.get(mCurClickInfo.getAccountid());
			if (info != null)
			{
				baseInfo.setHeadAddr(info.getHeadimage());
				baseInfo.setNickname(info.getNickname());
				baseInfo.setSex(new UnsignedByte((short) info.getGender()));
			}
			
			Intent intent = new Intent(mActivity.getApplicationContext(), OthersInfoActivity.class);
			intent.putExtra("others_type", baseInfo);
			startActivity(intent);
		}
		else {
			Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
		}
	}
	
	//话题点赞
	protected void onClickTopicLike(TopicInfo info)
	{
		if (info != null)
		{
			// A like value of 1 means the user has already liked the topic, so no request is sent.
			if (info.getLike() == 1)
			{
				//已点赞
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.hasLiked), Toast.LENGTH_SHORT).show();
			}
			else
			{
				mCurClickInfo = info;
				mActivity.showLoadingDlg("正在请求...");
				// Only the topic id varies between calls; the result returns as a like event and
				// reaches onLikeResult.
				mTopicModule.topicCommentLike("0", "", "0", String.valueOf(info.getTopicid()));
			}
		}
	}
	
	public void onLikeResult(boolean bSucceed)
	{
		mActivity.hideLoadingDlg();
		if (bSucceed)
		{
			//修改UI
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.likeSucceed), Toast.LENGTH_SHORT).show();
			
			// Updates the clicked topic object in place, for example a like count of 4 becomes 5,
			// then notifies all three adapters, since any of them may show it.
			mCurClickInfo.setLike(1);
			
			int count = mCurClickInfo.getTopicdata().getLikecount();
			count ++;
			
			mCurClickInfo.getTopicdata().setLikecount(count);
			
			mDevAdapter.notifyDataSetChanged();
			mRecommendAdapter.notifyDataSetChanged();
			mLatestAdapter.notifyDataSetChanged();
		}
		else {
			//弹出Toast 赞失败
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.likeFailed), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onEventMainThread(EventPkg event)
	{
		// The get-users and get-uin events are filtered by subscriber, but like results are not,
		// so any like event on the bus reaches onLikeResult.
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
	
	public void onEventMainThread(TopicsEventPkg event)
	{
		if (event.equals(EBEvent.EVENT_GETTOPICS_SUCCEED))
		{
			if (SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get topics succeed...");
				GetTopicsHRsp rsp = (GetTopicsHRsp) event.getObj();
				// A negative count means there are no more topics; it goes through the failure
				// path with has-more false, so the user sees the no-more-topics message.
				if (rsp.getCount() < 0)
				{
					//没有更多的话题了
					this.onLoadTopicFailed(event.getType(), getResources().getString(R.string.noMoreTopic), false);
				}
				else {
					
					List<TopicInfo> topicList = rsp.getTopics();
					boolean bHasMore = true;
					// has-more is false only for a null or empty page; any non-empty page, however
					// short, keeps load-more enabled.
					if (topicList == null || topicList.isEmpty())
					{
						bHasMore = false;
					}
					this.onLoadTopicSucceed(event.getType(), topicList, bHasMore);
					
					if (bHasMore)
					{
						// Joins the author ids with commas and no trailing comma; topics by a, b
						// and a give "a,b,a". Duplicates are sent as they are, and the map check
						// drops them when the users arrive.
						String accountids = "";
						for (int i = 0; i < topicList.size(); i++) {
							accountids += topicList.get(i).getAccountid();
							
							if (i + 1 == topicList.size()) {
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
				// A failed load keeps has-more true, so the footer still offers another try.
				this.onLoadTopicFailed(event.getType(), event.content, true);
			}
		}
	}
	
	public void onEventMainThread(SmallUserEventPkg event)
	{
		if (SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event load small users succeed...");
			SmallUserInfosHRsp rsp = (SmallUserInfosHRsp) event.getObj();
			// The success event for the batch of authors requested after a topic load.
			this.onLoadSmallUserInfosSucceed(rsp.getSmalluserinfos());
		}
	}
	
	public void onEventMainThread(GetUinEventPkg event)
	{
		if (SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event get uin succeed...");
			GetUinRsp rsp = (GetUinRsp) event.getObj();
			// Unwraps the uid and info version values and hands them to the profile-opening path.
			this.onGetUidResult(true, "", rsp.getUid().getValue(), rsp.getInfoversion().getValue());
		}
	}
}
