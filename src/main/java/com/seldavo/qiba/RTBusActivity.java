/*
 * Shows real-time bus arrivals for the lines the user follows, in the current city. onCreate
 * registers with EventBus and builds the views, then showRTBus either starts locating or asks
 * BusModule for the followed lines. Replies come back as EventBus events on the main thread, and
 * the onEventMainThread overloads route them to the succeed/failed handlers, which refresh the
 * list and the arrival panel. Tapping a line searches its bus positions, limited per line by
 * mMapPreSearchTime and backed by the cached replies in mMapSearchResult. mCurSearchLine and
 * mCurUnfollowLine record which line a pending reply concerns, so they must be set before each
 * request is sent.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.FollowedLinesAdapter;
import com.seldavo.bean.FollowedLineInfo;
import com.seldavo.bean.RTBusInfo;
import com.seldavo.config.RTBusCityManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.BusPosHRsp;
import com.seldavo.httpmsg.FollowedLinesHRsp;
import com.seldavo.qiba.module.BusModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.LocateModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RTBusActivity extends BaseActivity {
	/**
	 * Request code for AddBusLineActivity; onActivityResult reloads the followed lines only when a
	 * result arrives with this code.
	 */
	private static final int ADDBUSLINE_REQCODE = 6000;
	/**
	 * Seconds, not milliseconds: isTooFastSearch multiplies by 1000 to compare with
	 * System.currentTimeMillis(), giving a 10000 ms window.
	 */
	private static final long BUSSEARCH_DURATION = 10;			//10s
	
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private RelativeLayout mRLRealTimeBusContent = null;
	private RelativeLayout mRLRealTimeBusTip = null;
	private Button mBtnAddLine = null;
	private TextSwitcher mTVFirstBusTime = null;
	private TextSwitcher mTVFirstBustStation = null;
	private TextSwitcher mTVSecondBusTime = null;
	private TextSwitcher mTVSecondBustStation = null;
	private TextSwitcher mTVThirdBusTime = null;
	private TextSwitcher mTVThirdBustStation = null;
	private TextView mTVSearchingLine = null;
	private TextView mTVCurSataion = null;
	private TextView mTVStartStation = null;
	private TextView mTVEndStation = null;
	private TextView mTVStartTime = null;
	private TextView mTVEndTime = null;
	private TextView mTVRefresh = null;
	private ImageView mIVRefreshSP = null;
	private TextView mTVNoFollowedLineTip = null;
	private TextView mTVLoadFollowedLineFailedTip = null;
	private PullToRefreshListView mLVFollowedLines = null;
	
	private List<FollowedLineInfo> mListFollowLines = null;
	private FollowedLinesAdapter mFollowedLinesAdapter = null;
	
	/**
	 * Line whose unfollow request is in flight; onUnFollowSucceed removes the entry equal to it
	 * and checks whether it was the one on display.
	 */
	private FollowedLineInfo mCurUnfollowLine = null;
	/**
	 * Line shown in the arrival panel; onSearchBusSucceed and onSearchBusFailed use it as the key
	 * for the reply, so it is set before each searchBus call.
	 */
	private FollowedLineInfo mCurSearchLine = null;
	/**
	 * Last search time per line in milliseconds; as a HashMap key, FollowedLineInfo's
	 * equals/hashCode decide which rows share an entry.
	 */
	private HashMap<FollowedLineInfo, Long> mMapPreSearchTime = null;
	/**
	 * Last reply per line; a null value means no usable result, and passing it to updateBusPosUI
	 * shows the placeholder text.
	 */
	private HashMap<FollowedLineInfo, BusPosHRsp> mMapSearchResult = null;
	
	private Logger mLogger = Logger.getLogger(RTBusActivity.class);
	private BusModule mBusModule = BusModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	private LocateModule mLocateModule = LocateModule.getInstance();
	
	/**
	 * Receives the per-row actions from the adapter: opening the same-line users screen with the
	 * line as an extra, or starting an unfollow.
	 */
	private FollowedLinesAdapter.OnMoreCallBack mOnMoreCallback = new FollowedLinesAdapter.OnMoreCallBack() {
		@Override
		public void onClickSameLineUsers(FollowedLineInfo info) {
			if (info != null) {
				Intent intent = new Intent(RTBusActivity.this, SameLinePeopleActivity.class);
				intent.putExtra("followed_lineinfo", info);
				startActivity(intent);
			}
		}
		
		@Override
		public void onClickDeleteLine(FollowedLineInfo info) {
			if (info != null) {
				deleteLine(info);			
			}
		}
	};
	
	private AdapterView.OnItemClickListener mFollowedLinesItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row is looked up by the item id, not by position, so the id must match the
			// adapter index.
			int pos = Long.valueOf(id).intValue();
			FollowedLineInfo info = (FollowedLineInfo) mFollowedLinesAdapter.getItem(pos);
			if (info != null) {
				// avoid too fast search(searching interval should be at least 10s)
				if (isTooFastSearch(info)) {
					mCurSearchLine = info;
					mFollowedLinesAdapter.setSelect(pos);
					mFollowedLinesAdapter.notifyDataSetInvalidated();
					BusPosHRsp result = mMapSearchResult.get(info);
					updateBusPosUI(result);
				} else {
					mCurSearchLine = info;
					mFollowedLinesAdapter.setSelect(pos);
					mFollowedLinesAdapter.notifyDataSetInvalidated();
					searchBus(info.getLinename(), info.getFollowstation(), info.getDirection());
				}
			}
		}
	};
	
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
		// Registers with the application's activity list; finishSelf removes it again.
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_rtbus);
		setStatusBar();
		// Lets the onEventMainThread overloads receive module results; onDestroy unregisters, so
		// events stop once the activity is gone.
		EventBus.getDefault().register(this);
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
		
		mTVTitle.setText(getResources().getString(R.string.nearRealTimeBus));
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// initRealTimeBus must run first: showRTBus and the load path use the content views, list
		// and adapter it creates.
		initRealTimeBus();
		showRTBus();
	}
	
	protected void initRealTimeBus() {
		mRLRealTimeBusContent = (RelativeLayout) findViewById(R.id.idRLContent);
		mRLRealTimeBusTip = (RelativeLayout) findViewById(R.id.idRLTip);
		mBtnAddLine = (Button) findViewById(R.id.idBtnAddLine);
		mTVFirstBusTime = (TextSwitcher) findViewById(R.id.idTVFirstBusTime);
		mTVFirstBustStation = (TextSwitcher) findViewById(R.id.idTVFirstBusStation);
		mTVSecondBusTime = (TextSwitcher) findViewById(R.id.idTVSecondBusTime);
		mTVSecondBustStation = (TextSwitcher) findViewById(R.id.idTVSecondBusStation);
		mTVThirdBusTime = (TextSwitcher) findViewById(R.id.idTVThirdBusTime);
		mTVThirdBustStation = (TextSwitcher) findViewById(R.id.idTVThirdBusStation);
		mTVSearchingLine = (TextView) findViewById(R.id.idTVSearchingLine);
		mTVCurSataion = (TextView) findViewById(R.id.idTVCurStation);
		mTVStartStation = (TextView) findViewById(R.id.idTVStartStation);
		mTVEndStation = (TextView) findViewById(R.id.idTVEndStation);
		mTVStartTime = (TextView) findViewById(R.id.idTVStartTime);
		mTVEndTime = (TextView) findViewById(R.id.idTVEndTime);
		mTVRefresh = (TextView) findViewById(R.id.idTVRefresh);
		mIVRefreshSP = (ImageView) findViewById(R.id.idIVRefreshSP);
		mLVFollowedLines = (PullToRefreshListView) findViewById(R.id.idLVFollowedBusline);
		mTVNoFollowedLineTip = (TextView) findViewById(R.id.idTVNoFollowedLineTip);
		mTVLoadFollowedLineFailedTip = (TextView) findViewById(R.id.idTVLoadFollowedLineFailedTip);
		
		// set up textview variable layout for text switcher
		mTVFirstBusTime.setFactory(new BaseTextSwitcherFactory(getResources().getColor(R.color.realTimeFirstBusTime), 18));
		mTVFirstBustStation.setFactory(new BaseTextSwitcherFactory(getResources().getColor(R.color.realTimeFirstBusTime), 14));
		mTVSecondBusTime.setFactory(new BaseTextSwitcherFactory(getResources().getColor(R.color.realTimeSecondBusTime), 18));
		mTVSecondBustStation.setFactory(new BaseTextSwitcherFactory(getResources().getColor(R.color.realTimeSecondBusTime), 14));
		mTVThirdBusTime.setFactory(new BaseTextSwitcherFactory(getResources().getColor(R.color.realTimeSecondBusTime), 18));
		mTVThirdBustStation.setFactory(new BaseTextSwitcherFactory(getResources().getColor(R.color.realTimeSecondBusTime), 14));
		setupTextAnimation();
		
		// init listener
		mBtnAddLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// isFastClick filters repeated taps so a double tap does not open two add screens
				// or start two searches.
				if (!Utility.isFastClick()) 
					onClickAddLine(); 
			}
		});
		mTVRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) 
					onClickRefreshSearch();
			}
		});
		// The retry tip hides itself, shows the list again and forces a reload even if earlier
		// entries are still held.
		mTVLoadFollowedLineFailedTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTVLoadFollowedLineFailedTip.setVisibility(View.GONE);
				mLVFollowedLines.setVisibility(View.VISIBLE);
				loadFollowedLines(true);
			}
		});
		
		// allocate cache
		mMapPreSearchTime = new HashMap<FollowedLineInfo, Long>();
		mMapSearchResult = new HashMap<FollowedLineInfo, BusPosHRsp>();
		mListFollowLines = new ArrayList<FollowedLineInfo>();
		mFollowedLinesAdapter = new FollowedLinesAdapter(this, mListFollowLines, mOnMoreCallback);
		mLVFollowedLines.setAdapter(mFollowedLinesAdapter);
		mLVFollowedLines.setOnItemClickListener(mFollowedLinesItemListener);
		
		// update bus pos ui
		updateBusPosUI(null);
	}
	
	/**
	 * Returns silently if any of city id, line name, followed station or direction is null or
	 * empty. Otherwise it records the line and sends the modify request; the outcome arrives as
	 * EVENT_MODIFYFOLLOWEDLINE_SUCCEED or _FAILED.
	 */
	public void deleteLine(FollowedLineInfo info) {
		if (info.getCityid() == null || info.getCityid().isEmpty() || info.getLinename() == null || info.getLinename().isEmpty() 
			|| info.getFollowstation() == null || info.getFollowstation().isEmpty() || info.getDirection() == null || info.getDirection().isEmpty()) {
			return;
		}
		showLoadingDlg("正在请求...");
		mCurUnfollowLine = info;
		mBusModule.modifyFollowedLine(info.getCityid(), info.getLinename(), info.getFollowstation(), info.getDirection(), 1);
	}
	
	public void onUnFollowSucceed() {
		hideLoadingDlg();
		
		// remove un-followed line
		Iterator<FollowedLineInfo>iter=mListFollowLines.iterator();
		while (iter.hasNext()) {
			FollowedLineInfo info = iter.next();
			if (info.equals(mCurUnfollowLine)) {
				iter.remove();
				break;
			}
		}
		
		// update current search line and search result
		if (mCurUnfollowLine.equals(mCurSearchLine)) {
			mMapSearchResult.put(mCurSearchLine, null);
			mCurSearchLine = null;
			updateBusPosUI(null);
		}
		
		// update ui of followed lines
		updateFollowedLinesUI(false);
	}
	
	public void onUnFollowFailed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A stored longitude of 0 counts as never located. Example: lon 0 or no city name → locate();
	 * lon set but city unsupported → tip shown; supported → content shown and followed lines
	 * loaded if the list is empty.
	 */
	protected void showRTBus() {
		// get locate coordinates
		long lon = SharedPreferencesManager.getInstance().getLongitude();
		String city = SharedPreferencesManager.getInstance().getCityName();
		// if did not locate or can not get city name
		if (lon == 0 || city == null || city.isEmpty()) {
			locate();
		} else {
			if (!isCitySupported()) {
				mRLRealTimeBusContent.setVisibility(View.GONE);
				mRLRealTimeBusTip.setVisibility(View.VISIBLE);
			} else {
				// Visibility is only switched when the content is hidden, leaving an already
				// visible panel untouched.
				if (mRLRealTimeBusContent.getVisibility() != View.VISIBLE) {
					mRLRealTimeBusContent.setVisibility(View.VISIBLE);
					mRLRealTimeBusTip.setVisibility(View.GONE);
				}
				
				// load followed lines
				loadFollowedLines(false);
			}
		}
	}
	
	/**
	 * The loading dialog stays up until EVENT_LOCATION_FINISH, whose handler stops locating and
	 * calls onFinishLocate to hide it.
	 */
	public void locate() {
		showLoadingDlg("正在确定您的位置...");
		mLocateModule.startLocate(this);
	}
	
	protected boolean isCitySupported() {
		String city = SharedPreferencesManager.getInstance().getCityName();
		return RTBusCityManager.getInstance().isSupportCity(city);
	}
	
	/**
	 * A longitude still 0 after locating means locating failed and gets the same tip as an
	 * unsupported city. Otherwise the content is shown and the lines are loaded, as in showRTBus.
	 */
	protected void onFinishLocate() {
		hideLoadingDlg();
		if (SharedPreferencesManager.getInstance().getLongitude() == 0) {
			mRLRealTimeBusContent.setVisibility(View.GONE);
			mRLRealTimeBusTip.setVisibility(View.VISIBLE);
		} else {
			if (!isCitySupported()) {
				mRLRealTimeBusContent.setVisibility(View.GONE);
				mRLRealTimeBusTip.setVisibility(View.VISIBLE);
			} else {
				mRLRealTimeBusContent.setVisibility(View.VISIBLE);
				mRLRealTimeBusTip.setVisibility(View.GONE);
				loadFollowedLines(false);
			}
		}
	}
	
	/**
	 * With bForce false a request is sent only when nothing is loaded yet, so coming back through
	 * showRTBus or onFinishLocate does not fetch again; true always fetches, after adding a line
	 * or from the retry tip.
	 */
	protected void loadFollowedLines(boolean bForce) {
		if (bForce || (mListFollowLines == null || mListFollowLines.isEmpty())) {
			showLoadingDlg("正在加载...");
			mBusModule.loadFollowedLines(mUserModule.getSelfAccountid());
		} 
	}
	
	/**
	 * With an empty city code the dialog is dismissed and no request is sent, so neither the cache
	 * nor the panel changes.
	 */
	protected void searchBus(String linename, String stationname, String direction) {
		showLoadingDlg("正在查询...");
		String cityid = SharedPreferencesManager.getInstance().getCityCode();
		if (cityid.isEmpty()) {
			hideLoadingDlg();
		} else {
			mBusModule.searchBus(cityid, linename, stationname, direction);
		}
	}
	
	/**
	 * A null list leaves the current entries in place but still refreshes the visibility of the
	 * list and the tips.
	 */
	public void onLoadFollowedLinesSucceed(List<FollowedLineInfo> lines) {
		hideLoadingDlg();
		if (lines != null) {
			mListFollowLines.clear();
			for (FollowedLineInfo info : lines) {
				mListFollowLines.add(info);
			}
		}
		updateFollowedLinesUI(false);
	}
	
	public void onLoadFollowedLinesFailed(String err) {
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		updateFollowedLinesUI(true);
	}
	
	/**
	 * Three states: entries present → list shown; empty after a failed load → retry tip; empty
	 * after a successful load → "no followed line" tip. The non-empty branch does not hide
	 * mTVNoFollowedLineTip... it does; it hides both tips.
	 */
	protected void updateFollowedLinesUI(boolean bFailed) {
		if (mListFollowLines.size() > 0) {
			mLVFollowedLines.setVisibility(View.VISIBLE);
			mTVNoFollowedLineTip.setVisibility(View.GONE);
			mTVLoadFollowedLineFailedTip.setVisibility(View.GONE);
			mFollowedLinesAdapter.notifyDataSetChanged();
		} else {
			mLVFollowedLines.setVisibility(View.GONE);
			if (bFailed) {
				mTVLoadFollowedLineFailedTip.setVisibility(View.VISIBLE);
			} else {
				mTVNoFollowedLineTip.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The time is stamped when the reply arrives, so the 10 s window counts from the reply, not
	 * from the tap.
	 */
	public void onSearchBusSucceed(BusPosHRsp rsp) {
		hideLoadingDlg();
		mMapPreSearchTime.put(mCurSearchLine, System.currentTimeMillis());
		mMapSearchResult.put(mCurSearchLine, rsp);
		updateBusPosUI(rsp);
	}
	
	/**
	 * Failure nulls the cached reply but keeps the time stamp, so a tap within the window shows
	 * placeholders instead of searching again.
	 */
	public void onSearchBusFailed(String err) {
		hideLoadingDlg();
		mMapSearchResult.put(mCurSearchLine, null);
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		updateBusPosUI(null);
	}
	
	/**
	 * Null resets every field and hides refresh, divider and times. A reply first resets the six
	 * arrival switchers, then fills as many slots as there are buses, so stale values never
	 * remain. Example: two buses → slots 1 and 2 get time and "N站", slot 3 keeps the placeholder.
	 */
	protected void updateBusPosUI(BusPosHRsp rsp) {
		if (rsp == null) {
			String content = getResources().getString(R.string.realTimeNoInfo);
			String content2 = getResources().getString(R.string.realTimeNoInfo2);
			mTVFirstBusTime.setText(content);
			mTVFirstBustStation.setText(content2);
			mTVSecondBusTime.setText(content2);
			mTVSecondBustStation.setText(content2);
			mTVThirdBusTime.setText(content2);
			mTVThirdBustStation.setText(content2);
			mTVSearchingLine.setText(content);
			mTVCurSataion.setText(content2);
			mTVStartStation.setText(content2);
			mTVEndStation.setText(content2);
			mTVRefresh.setVisibility(View.GONE);
			mIVRefreshSP.setVisibility(View.GONE);
			mTVStartTime.setVisibility(View.GONE);
			mTVEndTime.setVisibility(View.GONE);
		} else {
			String content = getResources().getString(R.string.realTimeNoInfo);
			String content2 = getResources().getString(R.string.realTimeNoInfo2);
			mTVFirstBusTime.setText(content);
			mTVFirstBustStation.setText(content2);
			mTVSecondBusTime.setText(content2);
			mTVSecondBustStation.setText(content2);
			mTVThirdBusTime.setText(content2);
			mTVThirdBustStation.setText(content2);
			
			List<RTBusInfo> rtList = rsp.getRtbusinfo();
			if (rtList != null && rtList.size() > 0) {
				// Only the first three entries fill slots; later indexes hit the default branch
				// and are ignored.
				for (int i=0;i<rtList.size();i++) {
					RTBusInfo info = rtList.get(i);
					switch (i) {
					case 0:
						mTVFirstBusTime.setText(Utility.convertLeftTime(info.getLefttime()));
						mTVFirstBustStation.setText(new StringBuilder(String.valueOf(info.getStationcounts())).append("站").toString());
						break;
					case 1:
						mTVSecondBusTime.setText(Utility.convertLeftTime(info.getLefttime()));
						mTVSecondBustStation.setText(new StringBuilder(String.valueOf(info.getStationcounts())).append("站").toString());
						break;
					case 2:
						mTVThirdBusTime.setText(Utility.convertLeftTime(info.getLefttime()));
						mTVThirdBustStation.setText(new StringBuilder(String.valueOf(info.getStationcounts())).append("站").toString());
						break;
					default:
						break;
					}
				}
			}
			mTVSearchingLine.setText(rsp.getLinename());
			mTVCurSataion.setText(rsp.getFollowstation());
			mTVStartStation.setText(rsp.getStartstation());
			mTVEndStation.setText(rsp.getEndstation());
			mTVStartTime.setVisibility(View.VISIBLE);
			mTVEndTime.setVisibility(View.VISIBLE);
			mTVStartTime.setText("首车 " + rsp.getStarttime());
			mTVEndTime.setText("末车 " + rsp.getEndtime());
			mTVRefresh.setVisibility(View.VISIBLE);
			mIVRefreshSP.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing until a line has been chosen; otherwise it uses the same throttle-or-search
	 * rule as a row tap.
	 */
	protected void onClickRefreshSearch() {
		if (mCurSearchLine == null) {
			return;
		}
		
		// avoid too fast search(searching interval should be at least 10s)
		if (isTooFastSearch(mCurSearchLine)) {
			BusPosHRsp result = mMapSearchResult.get(mCurSearchLine);
			updateBusPosUI(result);
		} else {
			searchBus(mCurSearchLine.getLinename(), mCurSearchLine.getFollowstation(), mCurSearchLine.getDirection());
		}
	}
	
	/**
	 * Returns true for a null line. On a first check it stamps the current time and returns false.
	 * Example: reply stamped at t=0 → check at 8 s gives true (cached), check at 12 s gives false
	 * (new search).
	 */
	protected boolean isTooFastSearch(FollowedLineInfo lineInfo) {
		boolean bTooFast = true;
		if (lineInfo != null) {
			long curTime = System.currentTimeMillis();
			Long preTime = mMapPreSearchTime.get(lineInfo);
			if (preTime == null) {
				bTooFast = false;
				mMapPreSearchTime.put(lineInfo, curTime);
			} else if (curTime - preTime > BUSSEARCH_DURATION * 1000) {
				bTooFast = false;
			}
		}
		return bTooFast;
	} 
	
	protected void onClickAddLine() {
		Intent intent = new Intent(this, AddBusLineActivity.class);
		startActivityForResult(intent, ADDBUSLINE_REQCODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADDBUSLINE_REQCODE) {
			// Only result code 1 forces a reload; other results leave the list as it is.
			if (resultCode == 1) {
				loadFollowedLines(true);
			}
		}
	}
	
	/**
	 * One in/out Animation pair with a 200 ms duration is shared by all six switchers, so each
	 * text change slides the new value in from below.
	 */
	private void setupTextAnimation() {
		Animation in = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
		in.setDuration(200);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.out_from_top);
		out.setDuration(200);
		mTVFirstBusTime.setInAnimation(in);
		mTVFirstBusTime.setOutAnimation(out);
		mTVFirstBustStation.setInAnimation(in);
		mTVFirstBustStation.setOutAnimation(out);
		mTVSecondBusTime.setInAnimation(in);
		mTVSecondBusTime.setOutAnimation(out);
		mTVSecondBustStation.setInAnimation(in);
		mTVSecondBustStation.setOutAnimation(out);
		mTVThirdBusTime.setInAnimation(in);
		mTVThirdBusTime.setOutAnimation(out);
		mTVThirdBustStation.setInAnimation(in);
		mTVThirdBustStation.setOutAnimation(out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finishSelf runs after the default back handling, so the activity also leaves the
		// application's list.
		finishSelf();
	}
	
	@Override
	public void finishSelf() {
		// Leaves the application's activity list before finishing, matching the addActivity call
		// in onCreate.
		QiBaApplication.getApplication().removeActivity(this);
		finish(); 
		super.finishSelf();
	}
	
	/**
	 * Dispatches by comparing the package with EBEvent constants; the failure branches pass
	 * event.content on as the message to show. EVENT_FINISH_CHECKUPDATE starts a new locate.
	 */
	public void onEventMainThread(EventPkg event) {
		if (event.equals(EBEvent.EVENT_GETFOLLOWEDLINES_FAILED)) {
			mLogger.i("event followed lines failed...");
			onLoadFollowedLinesFailed(event.content);
		} else if (event.equals(EBEvent.EVENT_SEARCHBUS_FAILED)) {
			mLogger.i("event search bus failed...");
			onSearchBusFailed(event.content);
		} else if (event.equals(EBEvent.EVENT_LOCATION_FINISH)) {
			mLogger.i("event locate finish...");
			mLocateModule.stopLocate();
			onFinishLocate();
		} else if (event.equals(EBEvent.EVENT_FINISH_CHECKUPDATE)) {
			mLogger.i("event finish check update...");
			locate();
		} else if (event.equals(EBEvent.EVENT_MODIFYFOLLOWEDLINE_FAILED)) {
			mLogger.i("event unfollow line failed...");
			onUnFollowFailed(event.content);
		} else if (event.equals(EBEvent.EVENT_MODIFYFOLLOWEDLINE_SUCCEED)) {
			mLogger.i("event unfollow line succeed...");
			onUnFollowSucceed();
		}
	}
	
	/**
	 * Successful loads arrive as the typed response rather than an EventPkg; its lines replace the
	 * list contents.
	 */
	public void onEventMainThread(FollowedLinesHRsp rsp) {
		mLogger.i("event followed lines succeed...");
		onLoadFollowedLinesSucceed(rsp.getLines());
	}

	/**
	 * A bus-position reply is stored under mCurSearchLine, so this assumes the reply belongs to
	 * the last searched line.
	 */
	public void onEventMainThread(BusPosHRsp rsp) {
		mLogger.i("event bus search succeed...");
		onSearchBusSucceed(rsp);
	}
	
	/**
	 * Supplies the switchers with centered TextViews in the given color and size; the constructor
	 * always replaces the 16 default. TextView.setTextSize takes sp.
	 */
	class BaseTextSwitcherFactory implements ViewSwitcher.ViewFactory {
		private int color = 0;
		private int size = 16;
		
		public BaseTextSwitcherFactory(int color, int size) {
			this.color = color;
			this.size = size;
		}
		
		@Override
		public View makeView() {
			TextView t = new TextView(RTBusActivity.this);
			t.setGravity(Gravity.CENTER);
			t.setTextSize(size);
			t.setTextColor(color);
			t.setVisibility(View.VISIBLE);
			return t;
		}
	}
}
