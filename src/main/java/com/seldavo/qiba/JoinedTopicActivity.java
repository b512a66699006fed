/*
 * Shows the topics one user has joined, with pull-to-refresh, a load-more footer, and a tap that
 * opens a topic's detail screen. Requests go out through TopicModule and UserModule, and results
 * come back as EventBus events handled on the main thread. mRefresh decides whether a
 * joined-topics result replaces the list or is appended to it. Opening a topic is a two-step
 * chain: topic info is fetched first, then its creator's small user info, and TopicDetailActivity
 * starts only when both have arrived.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.JoinedTopicAdapter;
import com.seldavo.bean.JoinedTopicInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicData;
import com.seldavo.bean.TopicInfo;
import com.seldavo.httpmsg.GetJoinedTopicsHRsp;
import com.seldavo.httpmsg.GetTopicInfoHRsp;
import com.seldavo.httpmsg.SmallUserInfosHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.SmallUserEventPkg;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class JoinedTopicActivity extends BaseActivity
{
	/**
	 * Intent extra key for the SmallUserInfo whose list is shown; onCreate reads it and init
	 * dereferences it without a null check, so callers must supply it.
	 */
	public static final String WHOS_JOINEDTOPICLIST = "whos_joinedtopiclist";
	
	/**
	 * Passed to getSmallUsers and compared with SmallUserEventPkg.subscriber, because EventBus
	 * delivers every small-user result to all registered screens.
	 */
	private static final String SUBSCRIBER = JoinedTopicActivity.class.getName();
	
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	
	private PullToRefreshListView mLVTopic = null;
	private List<JoinedTopicInfo> mTopicList = null;
	private JoinedTopicAdapter mTopicAdapter = null;

	private RelativeLayout mRLTipLayout = null;
	private ImageView mBtnRefresh = null;
	
	private LoadMoreFooter mLoadMoreFooter = null;
	
	private SmallUserInfo mSmallUserInfo = null;
	
	/**
	 * True when the pending load should clear the list (pull-down), false when it should append
	 * (pull-up or footer); each load sets it before calling loadJoinedTopics, and setTopicData
	 * reads it when the result arrives.
	 */
	private boolean mRefresh = true;
	
	/**
	 * Id of the tapped topic, kept because the TopicInfo rebuilt from GetTopicInfoHRsp gets no id
	 * of its own.
	 */
	private long mCurLoadTopicId = 0;
	/**
	 * Holds the topic between the topic-info response and the small-user response; stays null
	 * until a topic-info response arrives.
	 */
	private TopicInfo mCurLoadTopic = null;
	
	private Logger mLogger = Logger.getLogger(JoinedTopicActivity.class);
	private TopicModule mTopicModule = TopicModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	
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
		setContentView(R.layout.activity_joinedtopic);
		setStatusBar();

		// Registered before init, because init starts a load whose result events must be received;
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		
		mSmallUserInfo = (SmallUserInfo) getIntent().getSerializableExtra(WHOS_JOINEDTOPICLIST);
		
		init();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	protected void init()
	{
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);

		mLVTopic = (PullToRefreshListView) findViewById(R.id.idLVTopic);
		
		mRLTipLayout = (RelativeLayout) findViewById(R.id.idTipContentLayout);
		mBtnRefresh = (ImageView) findViewById(R.id.idBtnRefresh);
		
		mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);
		mLVTopic.getRefreshableView().addFooterView(mLoadMoreFooter.getView());
		
		mTVTitle.setText(mSmallUserInfo.getNickname() + getResources().getString(R.string.whosJoinedTopic));
		
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (Utility.isFastClick())
				{
					return;
				}
				
				onBackPressed();
			}
		});
		
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (Utility.isFastClick())
				{
					return;
				}
				mLVTopic.setRefreshing();
			}
		});
		
		mTopicList = new ArrayList<JoinedTopicInfo>();
		
		boolean isSelf = false;
		// The adapter is told whether the listed account is the signed-in one; getAccountid on the
		// passed user must be non-null for equals.
		if (mSmallUserInfo.getAccountid().equals(mUserModule.getSelfInfo().getAccountid()))
		{
			isSelf = true;
		}
		
		mTopicAdapter = new JoinedTopicAdapter(this, mTopicList, isSelf);
		mLVTopic.setAdapter(mTopicAdapter);
		
		mLVTopic.setOnRefreshListener(mRefreshListener);
		mLVTopic.setOnItemClickListener(mTopicItemClickListener);

		// No request is sent here directly; setRefreshing puts the list into its refreshing state
		// and relies on mRefreshListener to issue the load.
		loadTopicList();
	}
	
	protected void loadTopicList()
	{
		mLVTopic.setRefreshing();
	}
	
	public SmallUserInfo getSmallUserInfo()
	{
		return mSmallUserInfo;
	}
	
	private void setTopicData(List<JoinedTopicInfo> topicList)
	{
		// A refresh drops the old rows before the new page is added; an append keeps them.
		if (mRefresh)
		{
			mTopicList.clear();
		}

		for (int i = 0; i < topicList.size(); i++)
		{
			// Each item's bgurl is rewritten in place to a full URL before the item is stored;
			// names containing "topic_default" use the default-image converter, all others the
			// topic converter, and a null bgurl would throw here.
			String imgUrl = topicList.get(i).getBgurl();
			
			if (imgUrl.contains("topic_default"))
			{
				imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
			}
			else
			{
				imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
			}
			
			topicList.get(i).setBgurl(imgUrl);
			mTopicList.add(topicList.get(i));
		}

		updateUI();
	}
	
	protected void updateUI()
	{
		// Either the list or the tip layout with its refresh button is shown; the adapter is
		// notified only in the non-empty case.
		if (mTopicList.size() > 0)
		{
			mRLTipLayout.setVisibility(View.GONE);
			mLVTopic.setVisibility(View.VISIBLE);
			
			mTopicAdapter.notifyDataSetChanged();
		}
		else
		{
			mRLTipLayout.setVisibility(View.VISIBLE);
			mLVTopic.setVisibility(View.GONE);
		}
	}
	
	public void onGetTopicFailed(String err, boolean bHasMore)
	{
		mLVTopic.onRefreshComplete();
		// Footer state 2 is set with the caller's flag, so only a "no more" result tells the
		// footer that nothing follows.
		mLoadMoreFooter.setState(2, bHasMore);
		
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		updateUI();
	}
	
	public void onGetTopicSucceed(List<JoinedTopicInfo> topicList)
	{
		mLVTopic.onRefreshComplete();
		// A success always tells the footer more may follow; an empty or null page returns before
		// updateUI, leaving rows and visibility unchanged.
		mLoadMoreFooter.setState(2, true);
		
		if (topicList == null || topicList.isEmpty())
		{
			return;
		}
		
		setTopicData(topicList);
	}
	
	public void onGetTopicInfoSucceed(TopicInfo info)
	{
		mCurLoadTopic = info;
		// Second step of the tap chain: the stored topic gets the remembered id, then its creator
		// is requested under this screen's SUBSCRIBER tag.
		mCurLoadTopic.setTopicid(mCurLoadTopicId);
		
		mUserModule.getSmallUsers(info.getAccountid(), SUBSCRIBER);
	}
	
	public void onGetTopicInfoFailed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	public void onGetSmallUserInfoSucceed(List<SmallUserInfo> listInfo)
	{
		hideLoadingDlg();
		
		// Detail opens only when a topic is pending and at least one user came back; the first
		// user is taken and its head image name is turned into a URL.
		if (mCurLoadTopic != null && listInfo != null && listInfo.size() > 0)
		{
			SmallUserInfo info = listInfo.get(0);
			String head = OSSUtil.parserHeadNameToUrl(info.getHeadimage());
			info.setHeadimage(head);
			
			if (mCurLoadTopic != null)
			{
				Intent intent = new Intent(this, TopicDetailActivity.class);
				intent.putExtra("topic_info", mCurLoadTopic);
				intent.putExtra("smalluser_info", info);
				startActivity(intent);
			}
		}
	}
	
	public void onGetSmallUserInfoFailed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		finishSelf();
	}
	
	@Override
	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		
		finish();
		
		super.finishSelf();
	}

	//展现话题项的点击监听器
	private AdapterView.OnItemClickListener mTopicItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			if (Utility.isFastClick())
			{
				return;
			}
			
			// The row id (arg3), not the position, is used as the adapter index.
			JoinedTopicInfo info = (JoinedTopicInfo) mTopicAdapter.getItem(Long.valueOf(arg3).intValue());

			if (info != null)
			{
				// The dialog is hidden only by a topic-info failure or a small-user success or
				// failure, so it stays up through both requests.
				showLoadingDlg("正在获取...");

				// Example: tapping topic 42 stores 42 here; the GetTopicInfoHRsp handler builds
				// the TopicInfo, onGetTopicInfoSucceed stamps 42 on it and requests the creator,
				// and the matching SmallUserEventPkg starts TopicDetailActivity.
				mCurLoadTopicId = info.getTopicid();
				mTopicModule.loadTopicInfo(info.getTopicid());
			}
		}
	};
	
	private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
		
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
			// The footer's loading callback appends the next page, the same request as a pull-up.
			mRefresh = false;
			mTopicModule.loadJoinedTopics(mSmallUserInfo.getAccountid(), mRefresh);
		}
		
		@Override
		public void OnLoaded()
		{
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
        	mRefresh = true;
        	// The footer is hidden during a pull-down refresh.
        	mLoadMoreFooter.getView().setVisibility(View.GONE);
        	mTopicModule.loadJoinedTopics(mSmallUserInfo.getAccountid(), mRefresh);
        }

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
			mRefresh = false;
			mTopicModule.loadJoinedTopics(mSmallUserInfo.getAccountid(), mRefresh);
		}
    };
    
	////////////////////////////////////////////////////////////////////////////////////
	// EventBus
	public void onEventMainThread(EventPkg event)
	{
		if (event.equals(EBEvent.EVENT_GETJOINEDTOPICS_FAILED))
		{
			mLogger.i("event get joined topics faied...");
			
			// A joined-topics failure passes true, so the footer keeps offering more pages.
			onGetTopicFailed(event.content, true);
		}
		else if (event.equals(EBEvent.EVENT_GETTOPICINFO_FAILED))
		{
			mLogger.i("event get topic info failed...");
			
			onGetTopicInfoFailed(event.content);
		}
		else if (event.equals(EBEvent.EVENT_GETSMALLUSERS_FAILED))
		{
			mLogger.i("event load small users failed...");
			
			onGetSmallUserInfoFailed(event.content);
		}
	}
	
	public void onEventMainThread(GetJoinedTopicsHRsp rsp)
	{
		mLogger.i("event get joined topics succeed...");
		
		// A count of zero or less ends paging: it goes through the failure path with the
		// noMoreTopic text and false for more.
		if (rsp.getCount() <= 0)
		{
			String err = getResources().getString(R.string.noMoreTopic);
			
			onGetTopicFailed(err, false);
		}
		else
		{
			onGetTopicSucceed(rsp.getTopics());
		}
	}
	
	public void onEventMainThread(GetTopicInfoHRsp rsp)
	{
		mLogger.i("event get topic info succeed...");
		
		// The response is copied into a new TopicInfo; getTopicdata must return an existing
		// object, which is filled in place, and the topic id is set later from mCurLoadTopicId.
		TopicInfo info = new TopicInfo();
		
		info.setAccountid(rsp.getAccountid());
		info.setLike(rsp.getLike());
		
		TopicData data = info.getTopicdata();
		
		String imgUrl = rsp.getTopicdata().getBgurl();
		
		if (imgUrl.contains("topic_default"))
		{
			imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
		}
		else
		{
			imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
		}
		
		data.setBgurl(imgUrl);
		data.setContent(rsp.getTopicdata().getContent());
		data.setCreatetime(rsp.getTopicdata().getCreatetime());
		data.setFloorcount(rsp.getTopicdata().getFloorcount());
		data.setLikecount(rsp.getTopicdata().getLikecount());
		data.setFontcolor(rsp.getTopicdata().getFontcolor());
		
		onGetTopicInfoSucceed(info);
	}
	
	public void onEventMainThread(SmallUserEventPkg event)
	{
		// Results tagged for other subscribers are ignored.
		if (SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event load small users succeed...");
			
			SmallUserInfosHRsp rsp = (SmallUserInfosHRsp) event.getObj();
			
			onGetSmallUserInfoSucceed(rsp.getSmalluserinfos());
		}
	}
}
