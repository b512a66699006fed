/*
 * Shows a paged list of the topics created by the user passed in the launching intent, and opens a
 * topic's detail screen when a row is tapped. List and detail requests go through TopicModule, and
 * their results come back later as EventBus events delivered on the main thread to the
 * onEventMainThread overloads, which route them to the success and failure handlers. mRefresh
 * records whether the pending list request should replace the list or append a page, and
 * mCurLoadTopicId remembers which topic's details were asked for. onCreate registers with EventBus
 * before init starts the first load, so that first reply can reach this activity.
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
import com.seldavo.adapter.CreatedTopicAdapter;
import com.seldavo.bean.CreateTopicInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicData;
import com.seldavo.bean.TopicInfo;
import com.seldavo.httpmsg.GetPubTopicsHRsp;
import com.seldavo.httpmsg.GetTopicInfoHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity {

	/**
	 * Intent extra key for the SmallUserInfo whose topics are listed; onCreate reads it and init,
	 * the title and every list request dereference it, so callers must supply it.
	 */
	public static final String WHOS_TOPICLIST = "whos_topiclist";
	
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private PullToRefreshListView mLVTopic = null;
	private List<CreateTopicInfo> mTopicList = null;
	private CreatedTopicAdapter mTopicAdapter = null;

	private RelativeLayout mRLTipLayout = null;
	private ImageView mBtnRefresh = null;
	private LoadMoreFooter mLoadMoreFooter = null;
	
	private SmallUserInfo mSmallUserInfo = null;
	/**
	 * Set on each row tap and later stamped onto the TopicInfo built from the detail reply,
	 * because that reply is copied into a new TopicInfo without its id.
	 */
	private long mCurLoadTopicId = 0;
	/**
	 * true makes setTopicData clear the list before adding results, false appends them; each
	 * trigger sets it just before sending its request.
	 */
	private boolean mRefresh = true;
	
	private Logger mLogger = Logger.getLogger(TopicListActivity.class);
	private TopicModule mTopicModule = TopicModule.getInstance();
	
	private AdapterView.OnItemClickListener mTopicItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The fast-click guard keeps a double tap from sending two detail loads and opening
			// the detail screen twice.
			if (!Utility.isFastClick()) {
				CreateTopicInfo topicInfo = (CreateTopicInfo) mTopicAdapter.getItem((int)id);
				if (topicInfo != null) {
					// The dialog stays up until onGetTopicInfoSucceed or onGetTopicInfoFailed
					// hides it.
					showLoadingDlg("");
					mCurLoadTopicId = topicInfo.getTopicid();
					mTopicModule.loadTopicInfo(topicInfo.getTopicid());
				}
			}
		}
	};
	
	/**
	 * Only OnLoading acts: it switches to append mode and asks for the next page of the same
	 * user's topics.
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
			mTopicModule.getCreateTopics(mSmallUserInfo.getAccountid(), mRefresh);
		}
		
		@Override
		public void OnLoaded() {
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics page name comes from the class name, so onPageStart in onResume and
		// onPageEnd here report the same page.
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
		setContentView(R.layout.activity_topiclist);
		setStatusBar();
		// Registered before init, since init triggers the first load whose reply arrives as an
		// event.
		EventBus.getDefault().register(this);
		
        mSmallUserInfo = (SmallUserInfo) getIntent().getSerializableExtra(WHOS_TOPICLIST);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from delivering replies to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	protected void init() {
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);
		mLVTopic = (PullToRefreshListView) findViewById(R.id.idLVTopic);

		mRLTipLayout = (RelativeLayout) findViewById(R.id.idTipContentLayout);
		mBtnRefresh = (ImageView) findViewById(R.id.idBtnRefresh);
		
		
		mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);
		// The footer is added to the inner ListView, so it sits below the topic rows.
		mLVTopic.getRefreshableView().addFooterView(mLoadMoreFooter.getView());
		
		// The title is the user's nickname followed by the whostopic string.
		mTVTitle.setText(mSmallUserInfo.getNickname() + getResources().getString(R.string.whostopic));

		// 返回
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onBackPressed();
				}
			}
		});
		
		// 刷新
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					// Forces replace mode so the reloaded first page does not get appended to
					// whatever is already shown.
					mRefresh = true;
				    loadTopicList();
				}
			}
		});

		mTopicList = new ArrayList<CreateTopicInfo>();
		mTopicAdapter = new CreatedTopicAdapter(this, mTopicList);
		mLVTopic.setAdapter(mTopicAdapter);
		mLVTopic.setOnRefreshListener(mRefreshListener);
		mLVTopic.setOnItemClickListener(mTopicItemListener);

        // First load; the list starts empty, so updateUI shows the tip layout until topics arrive.
        loadTopicList();	
	}
	
	/**
	 * Only puts the list into its refreshing state; the request itself is sent by the pull-down
	 * callback of mRefreshListener.
	 */
	protected void loadTopicList() {
		mLVTopic.setRefreshing();
	}
	
	public SmallUserInfo getSmallUserInfo() {
		return mSmallUserInfo;
	}
	
	/**
	 * Each topic's bgurl is rewritten in place to a displayable URL: names containing
	 * "topic_default" go through the default-image converter, anything else through the
	 * uploaded-image converter. With 10 topics shown, an append of 10 gives 20 rows, while a
	 * refresh of 10 leaves 10.
	 */
	private void setTopicData(List<CreateTopicInfo> topics) {
		if (mRefresh)
			mTopicList.clear();

		for (int i = 0; i < topics.size(); i++) {
			CreateTopicInfo info = topics.get(i);
			String imgUrl = info.getTopicdata().getBgurl();
			if (imgUrl.contains("topic_default")) {
				imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
			} else {
				imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
			}
			info.getTopicdata().setBgurl(imgUrl);
			// The object added is the same one whose bgurl was just rewritten, so the adapter sees
			// the converted URL.
			mTopicList.add(topics.get(i));
		}

		updateUI();
	}

	/**
	 * notifyDataSetChanged runs only when there are rows; an empty list swaps the list out for the
	 * tip layout instead.
	 */
	protected void updateUI() {
		if (mTopicList.size() > 0) {
			mRLTipLayout.setVisibility(View.GONE);
			mLVTopic.setVisibility(View.VISIBLE);
			mTopicAdapter.notifyDataSetChanged();
		} else {
			mRLTipLayout.setVisibility(View.VISIBLE);
			mLVTopic.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pull-down reloads from the start in replace mode; pull-up fetches the next page in append
	 * mode, like the footer's OnLoading.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 刷新：话题
			mRefresh = true;
			// The footer is hidden during a full reload and comes back through setState once a
			// reply arrives.
			mLoadMoreFooter.getView().setVisibility(View.GONE);
            mTopicModule.getCreateTopics(mSmallUserInfo.getAccountid(), mRefresh);
		}


		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			mRefresh = false;
		    mTopicModule.getCreateTopics(mSmallUserInfo.getAccountid(), mRefresh);
		}
	};

	/**
	 * Ends the spinner, sets footer state 2 with bHasMore, shows the message, and calls updateUI
	 * so that an empty list shows the tip layout.
	 */
	public void onGetTopicFailed(String errMsg, boolean bHasMore) {
		mLVTopic.onRefreshComplete();
		mLoadMoreFooter.setState(2, bHasMore);
		
		Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
		
		updateUI();
	}


	public void onGetTopicSucceed(List<CreateTopicInfo> topics) {
		mLVTopic.onRefreshComplete();

		// Any successful reply tells the footer that more may follow; only a zero-count reply,
		// handled in onEventMainThread, marks the end.
		mLoadMoreFooter.setState(2, true);

		// A null or empty page returns early, leaving the current rows and the visibility of the
		// list and tip layout unchanged.
		if (topics == null || topics.isEmpty())
			return;

		setTopicData(topics);
	}
	
	/**
	 * Passes the built info and the listed user to TopicDetailActivity under the keys "topic_info"
	 * and "smalluser_info".
	 */
	public void onGetTopicInfoSucceed(TopicInfo topicInfo) {
		hideLoadingDlg();
		topicInfo.setTopicid(mCurLoadTopicId);
		if (topicInfo != null) {
			Intent intent = new Intent(TopicListActivity.this, TopicDetailActivity.class);
			intent.putExtra("topic_info", topicInfo);
			intent.putExtra("smalluser_info", mSmallUserInfo);
			startActivity(intent);
		}
	}
	
	public void onGetTopicInfoFailed(String errMsg) {
		hideLoadingDlg();
        Toast.makeText(TopicListActivity.this, errMsg, Toast.LENGTH_SHORT).show();		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishSelf();
	}

	/**
	 * Removes this activity from the application's activity registry before finishing it.
	 */
	@Override
	public void finishSelf() {
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	//获取话题事件
	public void onEventMainThread(EventPkg eventPkg) {
		// Only the two failure kinds are handled here; any other package is ignored. A list
		// failure keeps bHasMore true so paging can be retried, while a detail failure shows a
		// fixed string instead of the event content.
		if (eventPkg.equals(EBEvent.EVENT_GETCREATEDTOPICS_FAILED)) {
			mLogger.i("event load topics failed...");
			//获取话题失败
			onGetTopicFailed(eventPkg.content, true);
		} else if (eventPkg.equals(EBEvent.EVENT_GETTOPICINFO_FAILED)) {
			mLogger.i("event get topic info failed...");
			//获取话题详情失败
			String errMsg = getResources().getString(R.string.loadTopicInfoFailed);
            onGetTopicInfoFailed(errMsg);
		}
	}
	
	public void onEventMainThread(GetPubTopicsHRsp getTopicsHRsp) {
		mLogger.i("event load topics succeed...");
		//获取话题成功
		if (getTopicsHRsp.getCount() <= 0) {
			String errMsg = getResources().getString(R.string.noMoreTopic);
			onGetTopicFailed(errMsg, false);
		} else {
			onGetTopicSucceed(getTopicsHRsp.getTopics());
		}
	}
	
	public void onEventMainThread(GetTopicInfoHRsp getTopicInfoHRsp) {
		mLogger.i("event get topic info succeed...");
		//获取话题详情成功
			TopicInfo topicInfo = new TopicInfo();
			topicInfo.setAccountid(getTopicInfoHRsp.getAccountid());
			topicInfo.setLike(getTopicInfoHRsp.getLike());
				TopicData topicData = topicInfo.getTopicdata();
				String imgUrl = getTopicInfoHRsp.getTopicdata().getBgurl();
				if (imgUrl.contains("topic_default")) {
					imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
				} else {
					imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
				}
				topicData.setBgurl(imgUrl);
				topicData.setContent(getTopicInfoHRsp.getTopicdata().getContent());
				topicData.setCreatetime(getTopicInfoHRsp.getTopicdata().getCreatetime());
				topicData.setFloorcount(getTopicInfoHRsp.getTopicdata().getFloorcount());
				topicData.setLikecount(getTopicInfoHRsp.getTopicdata().getLikecount());
				topicData.setFontcolor(getTopicInfoHRsp.getTopicdata().getFontcolor());
		    onGetTopicInfoSucceed(topicInfo);
	}
	
	
}
