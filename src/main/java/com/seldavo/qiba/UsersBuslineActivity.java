/*
 * Shows the bus lines followed by the user whose id arrives in the TARGET_ID intent extra, and
 * lets lines be unfollowed from the list. init wires the views and starts a refresh, and the
 * pull-down handler asks BusModule to load the lines. Results come back as EventBus events
 * delivered on the main thread, so the activity registers in onCreate and unregisters in
 * onDestroy. An unfollow stores the tapped position, sends a modify request and removes that row
 * only when the success event arrives. The page start and end are reported to analytics in
 * onResume and onPause.
 */
package com.seldavo.qiba;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.UsersBuslineAdapter;
import com.seldavo.bean.FollowedLineInfo;
import com.seldavo.httpmsg.FollowedLinesHRsp;
import com.seldavo.qiba.module.BusModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UsersBuslineActivity extends BaseActivity {
	public static final String TARGET_ID = "target_id";
	
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private PullToRefreshListView mLVBusline = null;
	private RelativeLayout mRLTipLayout = null;
	private ImageView mBtnRefresh = null;
	
	private ArrayList<FollowedLineInfo> mBuslines = null;
	private UsersBuslineAdapter mBuslineAdapter = null;
	
	private String mTargetid = null;
	/**
	 * Holds the row of the pending unfollow, because the success event carries no position of its
	 * own.
	 */
	private int mCurUnfollowPos = 0;
	
	private Logger mLogger = Logger.getLogger(UsersBuslineActivity.class);
	private BusModule mBusModule = BusModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility
				.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility
				.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);

		this.setContentView(R.layout.activity_usersbusline);
		setStatusBar();
		// Registration has to happen before init, since init starts the load whose result arrives
		// as an event.
		EventBus.getDefault().register(this);
		mTargetid = this.getIntent().getStringExtra(TARGET_ID);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	protected void init() {
		mTVTitle = (TextView) this.findViewById(R.id.idTitle);
		mIVBack = (ImageView) this.findViewById(R.id.idBack);
		mLVBusline = (PullToRefreshListView) this.findViewById(R.id.idLVBusline);
		mRLTipLayout = (RelativeLayout) this.findViewById(R.id.idTipContentLayout);
		mBtnRefresh = (ImageView) this.findViewById(R.id.idBtnRefresh);
		mTVTitle.setText(this.getResources()
				.getString(R.string.usersBuslineTitle));
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onBackPressed();
				}
			}
		});
		
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// True when the viewed id equals the signed-in user's account id. A missing extra makes it
		// false, because equals(null) is false.
		boolean isSelf = mUserModule.getSelfInfo().getAccountid().equals(mTargetid);
		mBuslines = new ArrayList<FollowedLineInfo>();
		mBuslineAdapter = new UsersBuslineAdapter(this, mBuslines, isSelf);
		mBuslineAdapter.setUnFollowListener(mCancelFollowListener);
		mLVBusline.setAdapter(mBuslineAdapter);
		mLVBusline.setOnRefreshListener(mRefreshListener);
		// Starting the refresh programmatically calls the pull-down handler, so the first load
		// begins without a user gesture.
		mLVBusline.setRefreshing();
	}
	
	/**
	 * An empty list hides the list view and shows the tip layout instead.
	 */
	protected void updateUI() {
		if (mBuslines.size() > 0) {
			mLVBusline.setVisibility(View.VISIBLE);
			mRLTipLayout.setVisibility(View.GONE);
			mBuslineAdapter.notifyDataSetChanged();
		}
		else {
			mLVBusline.setVisibility(View.GONE);
			mRLTipLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The position must be below the list size. The request goes out only when city id, line name,
	 * followed station and direction are all non-empty; otherwise nothing happens and no dialog
	 * appears.
	 */
	protected void onClickUnFollow(int position) {
		if (!mBuslines.isEmpty()
				&& (position + 1 <= mBuslines.size())) {
			mCurUnfollowPos = position;
			FollowedLineInfo info = mBuslines.get(position);
			if (info != null
					&& info.getCityid() != null && !info.getCityid().isEmpty()
					&& info.getLinename() != null && !info.getLinename().isEmpty()
					&& info.getFollowstation() != null && !info.getFollowstation().isEmpty()
					&& info.getDirection() != null && !info.getDirection().isEmpty()) {
				showLoadingDlg("正在请求...");
				mBusModule.modifyFollowedLine(info.getCityid(), info.getLinename(), info.getFollowstation(),
						info.getDirection(), 1);
			}
		}
	}
	
	/**
	 * Removes the row stored by the last onClickUnFollow.
	 */
	public void onUnFollowSucceed() {
		hideLoadingDlg();
		mBuslines.remove(mCurUnfollowPos);
		updateUI();
	}
	
	public void onUnFollowFailed(String err) {
		hideLoadingDlg();
		updateUI();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Appends the new lines to the current list without clearing it. Pulling is then disabled, so
	 * no further pull can start another load.
	 */
	public void onLoadBuslinesSucceed(List<FollowedLineInfo> lines) {
		mLVBusline.onRefreshComplete();
		for (FollowedLineInfo data : lines) {
			mBuslines.add(data);
		}
		mLVBusline.setMode(PullToRefreshBase.Mode.DISABLED);
		updateUI();
	}
	
	public void onLoadBuslinesFailed(String err) {
		mLVBusline.onRefreshComplete();
		mLVBusline.setMode(PullToRefreshBase.Mode.DISABLED);
		updateUI();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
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
	
	private UsersBuslineAdapter.OnCancelFollowListener mCancelFollowListener = new UsersBuslineAdapter.OnCancelFollowListener() {
		@Override
		public void onClick(int position) {
			onClickUnFollow(position);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mBusModule.loadFollowedLines(mTargetid);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};
	
	/**
	 * Events are matched against the EBEvent constants through EventPkg's equals. Their content is
	 * the error text shown in the toast, and an event that matches none of the three is ignored.
	 */
	public void onEventMainThread(EventPkg event) {
		if (event.equals(EBEvent.EVENT_GETFOLLOWEDLINES_FAILED)) {
			mLogger.i("event load followed lines failed...");
			onLoadBuslinesFailed(event.content);
		}
		
		else if (event.equals(EBEvent.EVENT_MODIFYFOLLOWEDLINE_SUCCEED)) {
			mLogger.i("event load unfollow line succeed...");
			onUnFollowSucceed();
		}
		
		else if (event.equals(EBEvent.EVENT_MODIFYFOLLOWEDLINE_FAILED)) {
			mLogger.i("event load unfollow line failed...");
			onUnFollowFailed(event.content);
		}
	}
	
	/**
	 * A followed-lines response counts as a successful load, and its lines go straight to the
	 * list.
	 */
	public void onEventMainThread(FollowedLinesHRsp rsp) {
		mLogger.i("event load followed lines succeed...");
		onLoadBuslinesSucceed(rsp.getLines());
	}
	
}
