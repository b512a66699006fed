/*
 * Drives a tab that shows nearby people in a pull-to-refresh list and links to a real-time bus
 * screen. Data flows from a location fix to a people query: showNear or a stale pull-down calls
 * locate, the EVENT_LOCATION_FINISH event leads to onFinishLocate, which restarts the refresh so
 * the pull-down listener calls loadNearPeople, and NearModule's reply comes back as a
 * NearUsersEventPkg that fills mMapNearUsers and the adapter. Sex and time filters live in
 * SharedPreferences and are copied into mCurFilterSex and mCurFilterTime before a query. The
 * fragment subscribes to EventBus in init and unsubscribes in onDestroy, so every handler runs
 * only after init has built the views.
 */
package com.seldavo.qiba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.NearUserAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.NearUserInfo;
import com.seldavo.config.RTBusCityManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.NearUserListHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.GetUinEventPkg;
import com.seldavo.qiba.module.LocateModule;
import com.seldavo.qiba.module.NearModule;
import com.seldavo.qiba.module.NearUsersEventPkg;
import com.seldavo.qiba.module.TCPNetModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.GetUinRsp;
import com.seldavo.util.CommonDialog;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Must be attached to a HomeActivity, since onAttach casts the activity and later code calls its
 * loading-dialog and update-check methods through mActivity.
 */
public class NearAndBusFragment extends Fragment {
	
	/* 重新定位间隔时间 */
	private static final long LOCATE_DURATION = 1 * 60L;
	/* 订阅者名称 */
	private static final String SUBSCRIBER = NearAndBusFragment.class.getName();
	/* 视图 */
	private View mView = null;
	/**
	 * Visible only while TCPNetModule reports no connection (see setStateBar); tapping it opens
	 * the system settings.
	 */
	private TextView mTVStateBar = null;
	//// 我的附近
	private PullToRefreshListView mLVNearPeople = null;
	/**
	 * Shown in place of the list when there are no people or no location fix; tapping it retries
	 * the whole refresh.
	 */
	private RelativeLayout mRLNearPeopleTip = null;
	private TextView mTVFilter = null;
	private LoadMoreFooter mNearFooter = null;
	
	/* 附近人筛选：0：女神；1：汉子；2：均可) */
	private int mCurFilterSex = 0;
	/* 附近人筛选：1：15分钟内；2：1小时内；3：一天内；4：三天内) */
	private int mCurFilterTime = 0;
	
	/* 附近人以及适配器 */
	private LinkedHashMap<String, NearUserInfo> mMapNearUsers = null;
	/**
	 * Built over mMapNearUsers; updateNearUsersUI calls notifyDataSetChanged after each change to
	 * the map.
	 */
	private NearUserAdapter mNearUserAdapter = null;
	/**
	 * Set by loadNearPeople to the bRefresh of the latest request and read by setViewData when the
	 * reply arrives: true clears the map first, false appends the page.
	 */
	private boolean mRefresh = true;
	/**
	 * Text of the previous pull-down time; loadNearPeople shows it as the last-updated label and
	 * then replaces it. It is null before the first refresh, so the first pull leaves the label as
	 * it was.
	 */
	private String mLatestRefreshTime = null;

	/* 待查看的人 */
	private NearUserInfo mCurSmallUserInfo = null;
	
	/* 最新定位的时间戳 */
	private long mLastLocateTime = 0L;
	/* 依赖的Activity */
	private HomeActivity mActivity = null;
	/* 日志 */
	private Logger mLogger = Logger.getLogger(NearAndBusFragment.class);
	
	/**
	 * Shared singletons: NearModule runs people queries, UserModule supplies the own account id,
	 * LocateModule starts and stops location.
	 */
	private NearModule mNearModule = NearModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	private LocateModule mLocateModule = LocateModule.getInstance();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_nearandbus, container, false);
		return mView;
	}

	/**
	 * By now onAttach and onCreateView have run, so init can use both mActivity and mView.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	public void onAttach(Activity activity) {
		mActivity = (HomeActivity) activity;
		super.onAttach(activity);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
	}
	
	public void onResume()
	{
		super.onResume();
		// Page tracking here pairs with onPageEnd in onPause; the update check is followed by
		// locate when an EVENT_FINISH_CHECKUPDATE event reaches the handler below.
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		mActivity.checkUpdate();
	}
	
	public void onDestroy() {
		super.onDestroy();
		// 从事件总线上注销注册过的订阅者
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 初始化我的附近Tab页面
	 */
	protected void init() {
		// Views and the adapter are built before the fragment registers on EventBus and before
		// showNear may start locating, since the event handlers touch them.
		mActivity.hideLoadingDlg();
		mView.findViewById(R.id.idBack).setVisibility(View.GONE);
		TextView tvTitle = (TextView) mView.findViewById(R.id.idTitle);
		tvTitle.setText(getResources().getString(R.string.nearPeopleTitle));
		
		initTab();
		initNearPeople();
		EventBus.getDefault().register(this);         // 将当前页面注册成事件订阅者
		showNear();	   	   	
	}
	
	protected void initTab() {
		mTVStateBar = (TextView) mView.findViewById(R.id.idStateBar);
		mTVStateBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Utility.isFastClick filters rapid repeat taps so one burst opens the screen only
				// once.
				if (!Utility.isFastClick()) {
					onClickStateBar();
				}
			}
		});
		// 实时公交
		mView.findViewById(R.id.idTVRealTimeBus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					startActivity(new Intent(mActivity, RTBusActivity.class));
				}
			}
		});
	}
	/**
	 * 点击网络不可用提示，打开设置网络界面
	 */
	protected void onClickStateBar() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent);
	}
	
	/**
	 * 初始化附近人
	 */
	protected void initNearPeople() {
		// The footer's OnLoading callback loads the next page; the footer is added to the inner
		// ListView before setAdapter, which older Android ListViews require for footers.
		mNearFooter = new LoadMoreFooter(mActivity, mOnLoadMore);
		
		mLVNearPeople = (PullToRefreshListView) mView.findViewById(R.id.idLVNear);
		mRLNearPeopleTip = (RelativeLayout) mView.findViewById(R.id.idTipContentLayout);
		mLVNearPeople.getRefreshableView().addFooterView(mNearFooter.getView());
		
		mTVFilter = (TextView) mView.findViewById(R.id.idTVFilter);
		
		// 设置友好提示点击监听
		mRLNearPeopleTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNearTip();
			}
		});
		// 设置删选监听
		mTVFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickFilter();
			}
		});
		mLVNearPeople.setOnRefreshListener(mNearListRefreshListener);
		mLVNearPeople.setOnItemClickListener(mNearClickListener);
		
		// LinkedHashMap keyed by account id: rows keep arrival order, and a user sent twice takes
		// one row, keeping the position of its first arrival.
		mMapNearUsers = new LinkedHashMap<String, NearUserInfo>();
		mNearUserAdapter = new NearUserAdapter(mActivity, mMapNearUsers, true);
		mLVNearPeople.setAdapter(mNearUserAdapter);
		
		// Filters start from the stored values; later changes reach these fields only through
		// onFilter.
		mCurFilterSex = SharedPreferencesManager.getInstance().getNearPeopleSexFilter();
		mCurFilterTime = SharedPreferencesManager.getInstance().getNearPeopleTimeFilter();
	}
	
	/**
	 * 筛选
	 */
	protected void onClickFilter() {
		// The dialog marks the current choice by disabling its view. Each tap writes the new
		// choice to SharedPreferences at once; OK then calls onFilter to copy the stored values
		// into the fields and reload, while Cancel only dismisses, and any choice already stored
		// is picked up at the next onFilter.
		int sex = SharedPreferencesManager.getInstance().getNearPeopleSexFilter();
		int time = SharedPreferencesManager.getInstance().getNearPeopleTimeFilter();
		
		// The dialog is 30 dp narrower than the screen and 250 dp tall, both converted to pixels;
		// a 360 dp wide screen gives a 330 dp wide dialog.
		int width = Utility.dp2Pix(Utility.getScreenWithInDp() - 30);
		int height = Utility.dp2Pix(250);
		final CommonDialog dlg = new CommonDialog(mActivity, R.layout.dialog_nearpeoplefilter, width, height);
		final TextView tvSexBoth = (TextView) dlg.findViewById(R.id.idTVBothSex);
		final TextView tvSexMale = (TextView) dlg.findViewById(R.id.idTVSexMale);
		final TextView tvSexFemale = (TextView) dlg.findViewById(R.id.idTVSexFemale);
		final TextView tvTime1 = (TextView) dlg.findViewById(R.id.idTVTimeFilter1);
		final TextView tvTime2 = (TextView) dlg.findViewById(R.id.idTVTimeFilter2);
		final TextView tvTime3 = (TextView) dlg.findViewById(R.id.idTVTimeFilter3);
		final TextView tvTime4 = (TextView) dlg.findViewById(R.id.idTVTimeFilter4);
		
		TextView tvOK = (TextView) dlg.findViewById(R.id.idOK);
		TextView tvCancel = (TextView) dlg.findViewById(R.id.idCancel);
		
		dlg.setCanceledOnTouchOutside(false);
		
		// Stored sex 0 selects the female option, 1 the male option, and any other value,
		// including 2, the either option.
		if (sex == 0) {
			tvSexBoth.setEnabled(true);
			tvSexMale.setEnabled(true);
			tvSexFemale.setEnabled(false);
		} else if (sex == 1) {
			tvSexBoth.setEnabled(true);
			tvSexMale.setEnabled(false);
			tvSexFemale.setEnabled(true);
		} else {
			tvSexBoth.setEnabled(false);
			tvSexMale.setEnabled(true);
			tvSexFemale.setEnabled(true);
		}
		
		tvSexBoth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesManager.getInstance().setNearPeopleSexFilter(2);
				tvSexBoth.setEnabled(false);
				tvSexMale.setEnabled(true);
				tvSexFemale.setEnabled(true);
			}
		});
		tvSexMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesManager.getInstance().setNearPeopleSexFilter(1);
				tvSexBoth.setEnabled(true);
				tvSexMale.setEnabled(false);
				tvSexFemale.setEnabled(true);
			}
		});
		tvSexFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesManager.getInstance().setNearPeopleSexFilter(0);
				tvSexBoth.setEnabled(true);
				tvSexMale.setEnabled(true);
				tvSexFemale.setEnabled(false);
			}
		});
		
		// Time 1, 2 and 3 select the first three options; every other value, including the default
		// 0, selects the fourth, in line with the 4320 fallback in loadNearPeople.
		if (time == 1) {
			tvTime1.setEnabled(false);
			tvTime2.setEnabled(true);
			tvTime3.setEnabled(true);
			tvTime4.setEnabled(true);
		} else if (time == 2) {
			tvTime1.setEnabled(true);
			tvTime2.setEnabled(false);
			tvTime3.setEnabled(true);
			tvTime4.setEnabled(true);
		} else if (time == 3) {
			tvTime1.setEnabled(true);
			tvTime2.setEnabled(true);
			tvTime3.setEnabled(false);
			tvTime4.setEnabled(true);
		} else {
			tvTime1.setEnabled(true);
			tvTime2.setEnabled(true);
			tvTime3.setEnabled(true);
			tvTime4.setEnabled(false);
		}
		tvTime1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesManager.getInstance().setNearPeopleTimeFilter(1);
				tvTime1.setEnabled(false);
				tvTime2.setEnabled(true);
				tvTime3.setEnabled(true);
				tvTime4.setEnabled(true);
			}
		});
		tvTime2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesManager.getInstance().setNearPeopleTimeFilter(2);
				tvTime1.setEnabled(true);
				tvTime2.setEnabled(false);
				tvTime3.setEnabled(true);
				tvTime4.setEnabled(true);
			}
		});
		tvTime3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesManager.getInstance().setNearPeopleTimeFilter(3);
				tvTime1.setEnabled(true);
				tvTime2.setEnabled(true);
				tvTime3.setEnabled(false);
				tvTime4.setEnabled(true);
			}
		});
		tvTime4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesManager.getInstance().setNearPeopleTimeFilter(4);
				tvTime1.setEnabled(true);
				tvTime2.setEnabled(true);
				tvTime3.setEnabled(true);
				tvTime4.setEnabled(false);
			}
		});
		
		tvOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
				onFilter();
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	protected void onFilter() {
		mCurFilterSex = SharedPreferencesManager.getInstance().getNearPeopleSexFilter();
		mCurFilterTime = SharedPreferencesManager.getInstance().getNearPeopleTimeFilter();
		
		// A query is already running, so a second refresh is refused with a toast; the new filters
		// are already in the fields and apply to the next load.
		if(mLVNearPeople.isRefreshing()) {
			Toast.makeText(mActivity, getResources().getString(R.string.nearPeopleHoldonToLoad),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mLVNearPeople.getVisibility() != View.VISIBLE) {
				mLVNearPeople.setVisibility(View.VISIBLE);
				mRLNearPeopleTip.setVisibility(View.GONE);
			}
			// Puts the list into its refreshing state; the pull-down listener below then decides
			// between locating and loading.
			mLVNearPeople.setRefreshing();
		}
	}
	
	/**
	 * 点击提示框，重新刷新附近人
	 */
	protected void onClickNearTip() {
		mLVNearPeople.setVisibility(View.VISIBLE);
		mRLNearPeopleTip.setVisibility(View.GONE);
		mLVNearPeople.setRefreshing();
	}

	/**
	 * 设置状态栏
	 */
	public void setStateBar() {
		if (TCPNetModule.getInstance().isConnected()) {
			mTVStateBar.setVisibility(View.GONE);
		} else {
			mTVStateBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示附近人
	 */
	protected void showNear() {
		mTVFilter.setVisibility(View.VISIBLE);
		// Called from init right after initNearPeople builds a new map, so at that call the map is
		// empty and a location fix is requested.
		if (mMapNearUsers.isEmpty()) {
			locate();
		}
	}
	
	public void locate() {
		// The loading dialog stays up until onFinishLocate hides it on EVENT_LOCATION_FINISH.
		mActivity.showLoadingDlg("正在确定您的位置...");
		mLocateModule.startLocate(mActivity);
	}
	
	// 已经加载所有记录后，在上层循环事件处理中调用
	public void onLoadUsersSucceed(List<NearUserInfo> infoList, boolean bHasMore) {
		// Ends the spinner, passes the has-more flag to the footer, merges the page into the map,
		// then picks list or tip.
		mLVNearPeople.onRefreshComplete();
		mNearFooter.setState(2, bHasMore);
		setViewData(infoList);
		updateNearUsersUI();
	}
	
	// 已经加载所有记录后，在上层循环事件处理中调用
	public void onLoadUsersFailed(String err) {
		mLVNearPeople.onRefreshComplete();
		// The footer gets the same state as a success that has more pages, and the map is left
		// untouched, so earlier rows stay on screen.
		mNearFooter.setState(2, true);
		updateNearUsersUI();
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 设置数据
	 * @param infoList
	 */
	protected void setViewData(List<NearUserInfo> infoList) {
		// A null list changes nothing, even on a refresh, so the old rows remain.
		if (null != infoList) {
			if (mRefresh) {
				mMapNearUsers.clear();
			}
			
			for (int i = 0; i < infoList.size(); ++i) {
				NearUserInfo info = infoList.get(i);
				
				// 修改头像地址
				String headImg = info.getHeadimage();
				// Head image names are turned into URLs in place on the NearUserInfo before it is
				// stored, so the adapter and the profile opened by onGetUinSucceed both get the
				// URL form.
				headImg = OSSUtil.parserHeadNameToUrl(headImg);
				info.setHeadimage(headImg);
				
				mMapNearUsers.put(info.getAccountid(), info);
			}
		}
	}
	
	/**
	 * 刷新附近人UI
	 */
	protected void updateNearUsersUI() {
		// Both branches notify the adapter; they differ only in whether the list or the tip is
		// visible.
		if (mMapNearUsers.size() <= 0) {
			// 隐藏列表显示提示框
			mLVNearPeople.setVisibility(View.GONE);
			mRLNearPeopleTip.setVisibility(View.VISIBLE);
			mNearUserAdapter.notifyDataSetChanged();
		} else {
			mLVNearPeople.setVisibility(View.VISIBLE);
			mRLNearPeopleTip.setVisibility(View.GONE);
			mNearUserAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 点击小人，打开其资料页面
	 * @param info
	 */
	protected void onClickUser(NearUserInfo info) {
		if(null != info) {
			// Tapping one's own entry shows a toast instead of opening a profile; the comparison
			// expects the entry's account id to be non-null.
			if (info.getAccountid().equals(mUserModule.getSelfInfo().getAccountid())) {
				Toast.makeText(mActivity, getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
			} else {
				mCurSmallUserInfo = info;
				
				/*********************************启动长时间数据加载*********************************/
				mActivity.showTimeOutLoadDialog("");
				
				// No request is made here: the profile opens at once through onGetUinSucceed with
				// zero uid and version, which also hides the dialog just shown.
				onGetUinSucceed(0l, 0l);
			}
		}
	}
	
	public void onGetUinSucceed(long uid, long infoversion) {
		/*********************************长时间数据加载完毕处理*********************************/
		mActivity.hideTimeOutLoadingDlg();
		
		// If mCurSmallUserInfo is null, as when a GetUinEventPkg arrives with no pending tap, an
		// empty BaseInfo is sent to OthersInfoActivity.
		BaseInfo baseInfo = new BaseInfo();
		if (null != mCurSmallUserInfo) {
			baseInfo.setAccountId(mCurSmallUserInfo.getAccountid());
			baseInfo.setHeadAddr(mCurSmallUserInfo.getHeadimage());
			baseInfo.setNickname(mCurSmallUserInfo.getNickname());
			baseInfo.setSex(new UnsignedByte(Integer.valueOf(mCurSmallUserInfo.getGender()).shortValue()));
		}
		
		Intent intent = new Intent(mActivity, OthersInfoActivity.class);
		intent.putExtra("others_type", baseInfo);
		startActivity(intent);
		
		// Cleared so a later get-uin reply does not reuse this user.
		mCurSmallUserInfo = null;
	}
	
	public void onGetUinFailed(String err) {
		/*********************************长时间数据加载完毕处理*********************************/
		mActivity.hideTimeOutLoadingDlg();
		
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
	}
	
	protected boolean isCitySupported() {
		// True when the city name stored in SharedPreferences is one RTBusCityManager supports.
		String city = SharedPreferencesManager.getInstance().getCityName();return RTBusCityManager.getInstance().isSupportCity(city);
	}
	
	/**
	 * 定位完成
	 */
	protected void onFinishLocate() {
		// With a fix, the refresh restarts, and because mLastLocateTime was just set, the
		// pull-down listener now loads people instead of locating again. Without a fix, the tip is
		// shown and no refresh starts, so locating does not repeat on its own; tapping the tip
		// retries.
		mActivity.hideLoadingDlg();
		
		/** 修改最新定位的时间戳 */
		long lon = SharedPreferencesManager.getInstance().getLongitude();
		// Only a non-zero longitude counts as a fix for the relocate timer. Zero shows the tip
		// instead of the list.
		if (lon != 0) {
			mLastLocateTime = Utility.getCurrentTS();
		}
		
		mLVNearPeople.onRefreshComplete();
		if (lon == 0) {
			// 显示列表提示框
			mRLNearPeopleTip.setVisibility(View.VISIBLE);
			mLVNearPeople.setVisibility(View.GONE);
		} else {
			mRLNearPeopleTip.setVisibility(View.GONE);
			mLVNearPeople.setVisibility(View.VISIBLE);
			mLVNearPeople.setRefreshing();
		}
	}
	
	public void finish() {
	}
	
	protected void loadNearPeople(boolean bRefresh) {
		// appeartime follows mCurFilterTime: 1 gives 15, 2 gives 60, 3 gives 1440, anything else
		// 4320, matching the 15-minute, one-hour, one-day and three-day choices counted in
		// minutes.
		int appeartime = 4320;
		if (mCurFilterTime == 1) {
			appeartime = 15;
		} else if (mCurFilterTime == 2) {
			appeartime = 60;
		} else if (mCurFilterTime == 3) {
			appeartime = 1440;
		}
		
		// Stored so setViewData, which runs when the reply arrives, knows whether to replace or
		// append.
		mRefresh = bRefresh;
		if (bRefresh) {
			// The footer is hidden for a full reload.
			mNearFooter.getView().setVisibility(View.GONE);
			// Shows the previous refresh time, then stores the current time for the next pull;
			// pulls at 10:00 and 10:05 label the second one with 10:00.
			if (mLatestRefreshTime != null && !mLatestRefreshTime.isEmpty()) {
				mLVNearPeople.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mLatestRefreshTime);
			}
			mLatestRefreshTime = new StringBuilder(getResources().getString(R.string.preTimeRefresh))
				.append(Utility.convertToTimeHM(Utility.getCurrentTS())).toString();
		}
		// SUBSCRIBER tags the request so the NearUsersEventPkg handler accepts only replies meant
		// for this fragment.
		mNearModule.loadNearPeople(bRefresh, mCurFilterSex, appeartime, SUBSCRIBER);
	}
	
	private OnItemClickListener mNearClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			if (!Utility.isFastClick()) {
				// Looks the item up by the row id the list reports, cast to int, rather than by
				// position.
				NearUserInfo info = (NearUserInfo) mNearUserAdapter.getItem(Long.valueOf(id).intValue());
				onClickUser(info);
			}
		}
	};
	
	private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
		@Override
		public void OnStartLoad() {
		}

		@Override
		public void OnNoMore() {
		}

		@Override
		public void OnLoading() {
			// Only OnLoading acts: it asks for the next page without clearing the map.
			loadNearPeople(false);
		}
		
		@Override
		public void OnLoaded() {
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mNearListRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// mLastLocateTime starts at 0, so the first pull-down always locates. After that, a
			// pull more than LOCATE_DURATION after the last fix with a non-zero longitude locates
			// again, and an earlier pull reloads people.
			if (Utility.getCurrentTS() - mLastLocateTime > LOCATE_DURATION) {
				// 长时间没重新定位，应该重新获取定位数据
				locate();
			} else {
				loadNearPeople(true);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up appends the next page and never relocates.
			loadNearPeople(false);
		}
	};
	
	/********************************************订阅响应调用********************************************/
	public void onEventMainThread(EventPkg event) {
		// Near-people failures are handled whatever their subscriber, unlike the get-uin events
		// below, which must carry SUBSCRIBER.
		if (event.equals(EBEvent.EVENT_NEARPEOPLE_FAILED)) {
			mLogger.i("event near people failed...");
			onLoadUsersFailed(event.content);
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
		} else if (event.equals(EBEvent.EVENT_NETSTATE_CHANGE)) {
			mLogger.i("event net state change...");
			setStateBar();	
		} else if (event.equals(EBEvent.EVENT_LOCATION_FINISH)) {
			mLogger.i("event locate finish...");
			// Location is stopped before onFinishLocate reads the stored longitude.
			mLocateModule.stopLocate();
			onFinishLocate();
		} else if (event.equals(EBEvent.EVENT_FINISH_CHECKUPDATE)) {
			mLogger.i("event finish check update...");
			// Each finished update check starts a new location fix.
			locate();
		}
	}

	public void onEventMainThread(NearUsersEventPkg event) {
		if (SUBSCRIBER.equals(event.subscriber)) {
			mLogger.i("event near people succeed...");
			NearUserListHRsp rsp = (NearUserListHRsp) event.getObj();
			// A null response only ends the spinner; footer and rows stay as they were.
			if (rsp == null) {
				mLVNearPeople.onRefreshComplete();
			} else {
				boolean bHasMore = false;
				// A full page means more may follow: if the want count were 20, 20 rows would set
				// bHasMore and 19 would leave it false.
				if (rsp.getUserlist().size() >= NearModule.getInstance().getWantCount()) {
					bHasMore = true;
				}
				onLoadUsersSucceed(rsp.getUserlist(), bHasMore);
			}
		}
	}
	
	public void onEventMainThread(GetUinEventPkg event) {
		if (SUBSCRIBER.equals(event.subscriber)) {
			mLogger.i("event get uin succeed...");
			GetUinRsp rsp = (GetUinRsp) event.getObj();
			// Unwraps the uid and info version and opens the profile through the same path a tap
			// uses.
			onGetUinSucceed(rsp.getUid().getValue(), rsp.getInfoversion().getValue());
		}
	}
}
