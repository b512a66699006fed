/*
 * Lists a user's topic interactions, which arrive as a serialized list in the launching Intent,
 * and opens TopicDetailActivity for a tapped entry. A tap records the topic id, shows a loading
 * dialog and asks TopicModule for the topic. The GetTopicInfoHRsp event is turned into a
 * TopicInfo. If the topic's author is the user whose list this is, the detail screen opens at
 * once. Otherwise UserModule is asked for the author's small user info, and the matching
 * SmallUserEventPkg opens the screen with that author. Failure events close the dialog and show a
 * toast.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.TopicInteractionAdapter;
import com.seldavo.bean.InteractionInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicData;
import com.seldavo.bean.TopicInfo;
import com.seldavo.httpmsg.GetTopicInfoHRsp;
import com.seldavo.httpmsg.SmallUserInfosHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.SmallUserEventPkg;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicInteractionActivity extends BaseActivity {
	
	/**
	 * Intent extra key for the serialized ArrayList of InteractionInfo shown in the list.
	 */
	public static final String INFO_INTERACTIONTOPICLIST = "info_interactiontopiclist";
	
	/**
	 * Intent extra key for the SmallUserInfo of the user whose interactions are listed; its
	 * account id is compared with each loaded topic's author.
	 */
	public static final String WHOS_INTERACTIONTOPICLIST = "whos_interactiontopiclist";
	
	/**
	 * Tag passed with getSmallUsers and checked on SmallUserEventPkg, so small-user results
	 * requested elsewhere are ignored here.
	 */
	private static final String SUBSCRIBER = TopicInteractionActivity.class.getName();
	
	private TextView mTVTitle = null;
	
	private ImageView mIVBack = null;
	
	private PullToRefreshListView mLVTopic = null;
	
	private List<InteractionInfo> mTopicList = null;
	
	private TopicInteractionAdapter mTopicAdapter = null;
	
	private RelativeLayout mRLTipLayout = null;
	
	/**
	 * Set on tap, because the topic response carries no id; onGetTopicInfoSucceed copies it into
	 * the built TopicInfo.
	 */
	private long mCurLoadTopicId = 0L;
	
	/**
	 * Holds the loaded topic between the topic response and the author lookup; a null value makes
	 * the author result open nothing.
	 */
	private TopicInfo mCurLoadTopicInfo = null;
	
	private SmallUserInfo mSmallUserInfo = null;
	
	private Logger mLogger = Logger.getLogger(TopicInteractionActivity.class);
	
	private TopicModule mTopicModule = TopicModule.getInstance();
	
	private UserModule mUserModule = UserModule.getInstance();
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_topicinteraction);
		setStatusBar();
		// Registration happens in onCreate and removal in onDestroy, so module responses are
		// received for the whole life of the activity.
		EventBus.getDefault().register(this);
		mSmallUserInfo = (SmallUserInfo) getIntent().getSerializableExtra(WHOS_INTERACTIONTOPICLIST);
		// Both extras are read before init, which hands mTopicList to the adapter and calls size()
		// on it.
		mTopicList = (ArrayList<InteractionInfo>) getIntent().getSerializableExtra(INFO_INTERACTIONTOPICLIST);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	protected void init() {
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);
		mLVTopic = (PullToRefreshListView) findViewById(R.id.idLVTopic);
		mRLTipLayout = (RelativeLayout) findViewById(R.id.idTipContentLayout);
		mTVTitle.setText(getResources().getString(R.string.interactionTitle));
		
		mIVBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onBackPressed();
				}
			}
		});
		
		mTopicAdapter = new TopicInteractionAdapter(this, mTopicList);
		mLVTopic.setAdapter(mTopicAdapter);
		
		mLVTopic.setOnItemClickListener(mTopicItemClickListener);
		
		updateUI();
	}
	
	protected void updateUI() {
		// A non-empty list shows the list view and refreshes the adapter; an empty list hides it
		// and shows the tip layout instead.
		if (mTopicList.size() > 0) {
			mRLTipLayout.setVisibility(View.GONE);
			mLVTopic.setVisibility(View.VISIBLE);
			mTopicAdapter.notifyDataSetChanged();
		} else {
			mRLTipLayout.setVisibility(View.VISIBLE);
			mLVTopic.setVisibility(View.GONE);
		}
	}
	
	public void onGetTopicInfoSucceed(TopicInfo info) {
		if (info == null) {
			hideLoadingDlg();
		} else {
			info.setTopicid(mCurLoadTopicId);
			mCurLoadTopicInfo = info;
			// When the author is the listed user, the SmallUserInfo already held is reused and no
			// network lookup is made; the loading dialog is closed here. In the other branch it
			// stays open until the author result or failure arrives.
			if (info.getAccountid().equals(mSmallUserInfo.getAccountid())) {
				Intent intent = new Intent(this, TopicDetailActivity.class);
				intent.putExtra("topic_info", info);
				intent.putExtra("smalluser_info", mSmallUserInfo);
				startActivity(intent);
				hideLoadingDlg();
			} else {
				mUserModule.getSmallUsers(info.getAccountid(), SUBSCRIBER);
			}
		}
	}
	
	public void onGetTopicInfoFailed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	public void onGetSmallUserInfoSucceed(final List<SmallUserInfo> listInfo) {
		hideLoadingDlg();
		// The dialog is hidden first, so it closes even when a missing topic or an empty result
		// ends the method early.
		if (mCurLoadTopicInfo == null || listInfo == null || listInfo.isEmpty()) {
			return;
		}
		SmallUserInfo info = listInfo.get(0);
		// Only the first returned user is used, and its stored head image name is replaced by a
		// URL from OSSUtil before it is passed on.
		String head = OSSUtil.parserHeadNameToUrl(info.getHeadimage());
		info.setHeadimage(head);
		if (mCurLoadTopicInfo != null) {
			Intent intent = new Intent(this, TopicDetailActivity.class);
			intent.putExtra("topic_info", mCurLoadTopicInfo);
			intent.putExtra("smalluser_info", info);
			startActivity(intent);
		}
	}
	
	public void onGetSmallUserInfoFailed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	private AdapterView.OnItemClickListener mTopicItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!Utility.isFastClick()) {
				// The row id, cast to int, is used as the index into the adapter.
				InteractionInfo info = (InteractionInfo) mTopicAdapter.getItem((int) id);
				if (info != null) {
					showLoadingDlg("");
					mCurLoadTopicId = info.getTopicid();
					mTopicModule.loadTopicInfo(info.getTopicid());
				}
			}
		}
		
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishSelf();
	}
	
	@Override
	public void finishSelf() {
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	public void onEventMainThread(EventPkg event) {
		if (event.equals(EBEvent.EVENT_GETTOPICINFO_FAILED)) {
			mLogger.i("event get topic info failed...");
			String err = getResources().getString(R.string.loadTopicInfoFailed);
			onGetTopicInfoFailed(err);
		} else if (event.equals(EBEvent.EVENT_GETSMALLUSERS_FAILED)) {
			mLogger.i("event load small users failed...");
			onGetSmallUserInfoFailed(event.content);
		}
	}
	
	public void onEventMainThread(GetTopicInfoHRsp rsp) {
		mLogger.i("event get topic info succeed...");
		TopicInfo info = new TopicInfo();
		info.setAccountid(rsp.getAccountid());
		info.setLike(rsp.getLike());
		TopicData data = info.getTopicdata();
		String imgUrl = rsp.getTopicdata().getBgurl();
		// A background value containing "topic_default" is resolved through the default-image
		// helper; any other value is treated as an uploaded topic image.
		if (imgUrl.contains("topic_default")) {
			imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
		} else {
			imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
		}
		data.setBgurl(imgUrl);
		// Content, time and counts are copied into the TopicData returned by the new TopicInfo, so
		// the object passed on carries the response's data.
		data.setContent(rsp.getTopicdata().getContent());
		data.setCreatetime(rsp.getTopicdata().getCreatetime());
		data.setFloorcount(rsp.getTopicdata().getFloorcount());
		data.setLikecount(rsp.getTopicdata().getLikecount());
		data.setFontcolor(rsp.getTopicdata().getFontcolor());
		onGetTopicInfoSucceed(info);
	}
	
	public void onEventMainThread(SmallUserEventPkg event) {
		// Only results tagged with this class's SUBSCRIBER are handled; the payload is cast to
		// SmallUserInfosHRsp.
		if (SUBSCRIBER.equals(event.subscriber)) {
			mLogger.i("event load small users succeed...");
			SmallUserInfosHRsp rsp = (SmallUserInfosHRsp)event.getObj();
			onGetSmallUserInfoSucceed(rsp.getSmalluserinfos());
		}
	}
}
