/*
 * Drives a two-tab screen whose pager holds a nearby-people list and a real-time bus panel, with a
 * sliding cursor image under the tabs. Requests go out through the singleton modules, and results
 * come back as EventBus events into the onEventMainThread overloads, which pass them to the
 * matching succeed or failed handler. Both tabs need a stored location first, so locate() runs and
 * the location-finish event resumes whichever tab mCurIndex names. Fragment-wide state links those
 * handlers: the near-user map, the followed-line list, the line being unfollowed or searched, and
 * per-line search times and results.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.FollowedLinesAdapter;
import com.seldavo.adapter.FollowedLinesAdapter.OnMoreCallBack;
import com.seldavo.adapter.NearUserAdapter;
import com.seldavo.adapter.TopicPagerAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.FollowedLineInfo;
import com.seldavo.bean.NearUserInfo;
import com.seldavo.bean.RTBusInfo;
import com.seldavo.config.RTBusCityManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.BusPosHRsp;
import com.seldavo.httpmsg.FollowedLinesHRsp;
import com.seldavo.httpmsg.NearUserListHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.BusModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.GetUinEventPkg;
import com.seldavo.qiba.module.LocateModule;
import com.seldavo.qiba.module.NearModule;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class NearAndBusFragment_bak extends Fragment
{
	/**
	 * Request code for the add-line screen; onActivityResult reloads the followed lines only when
	 * this code comes back with result code 1.
	 */
	private static final int ADDBUSLINE_REQCODE = 6000;
	/**
	 * Minimum gap between two live searches of one line, in seconds; isTooFastSearch multiplies it
	 * by 1000 to compare against System.currentTimeMillis().
	 */
	private static final long BUSSEARCH_DURATION = 10;
	/**
	 * Pull-down refresh locates again only when more than this many getCurrentTS() units have
	 * passed since the last successful locate.
	 */
	private static final long LOCATE_DURATION = 60;
	/**
	 * Tags near-people requests and filters get-uin events, so events meant for other subscribers
	 * are ignored here.
	 */
	private static final String SUBSCRIBER = NearAndBusFragment_bak.class
			.getName();
	/**
	 * mHandler compares message codes against these two ids to choose which tab's content to show
	 * after the cursor animation.
	 */
	private static final int MSG_TAB_NEAR = Utility.getMsgId();
	private static final int MSG_TAB_RTBUS = Utility.getMsgId();

	private View mView = null;
	private List<View> mListViews = null;
	private ImageView mIVCursor = null;
	/**
	 * Cursor slide distance in pixels, set equal to the scaled cursor bitmap width in initCursor.
	 */
	private int mOffset = 0;
	/**
	 * Index of the selected pager page, 0 for near and 1 for bus; onPageSelected, mHandler and
	 * onFinishLocate all branch on it.
	 */
	private int mCurIndex = 0;
	private int mBmpWidth = 0;
	private TextView mTVTabNear = null;
	private TextView mTVTabBus = null;
	private ViewPager mVPNearAndBus = null;

	private TextView mTVStateBar = null;
	private TextView mTVRadar = null;

	// Near
	private PullToRefreshListView mLVNearPeople = null;
	private RelativeLayout mRLNearPeopleTip = null;
	private TextView mTVFilter = null;
	private LoadMoreFooter mNearFooter = null;
	/**
	 * Filter values captured from preferences; they change only in initNearPeople and onFilter, so
	 * a dialog tap takes effect on loads only after OK.
	 */
	private int mCurFilterSex = 0;
	private int mCurFilterTime = 0;
	/**
	 * Keyed by account id, so a user returned twice replaces the earlier value but keeps its first
	 * position in the list order.
	 */
	private LinkedHashMap<String, NearUserInfo> mMapNearUsers = null;
	private NearUserAdapter mNearUserAdapter = null;
	/**
	 * Set by loadNearPeople and read by setViewData when the reply arrives, deciding whether the
	 * old users are cleared first.
	 */
	private boolean mRefresh = true;
	/**
	 * Holds the label text for the current refresh; it is applied to the list on the next refresh,
	 * so the header shows the previous refresh time.
	 */
	private String mLatestRefreshTime = null;
	/**
	 * User whose profile is being opened; onClickUser sets it and onGetUinSucceed reads it and
	 * clears it.
	 */
	private NearUserInfo mCurSmallUserInfo = null;
	/**
	 * Time of the last locate that yielded a nonzero longitude; it stays 0 until then, so the
	 * first pull-down always locates.
	 */
	private long mLastLocateTime = 0;

	// RTBus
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
	 * Line sent to unfollow; onUnFollowSucceed removes it from the list when the success event
	 * arrives.
	 */
	private FollowedLineInfo mCurUnfollowLine = null;
	/**
	 * Line whose bus positions are shown; search success and failure results are stored under
	 * whatever line this holds when the reply arrives.
	 */
	private FollowedLineInfo mCurSearchLine = null;

	/**
	 * Per-line time of the last search, used by isTooFastSearch to throttle repeated searches of
	 * the same line.
	 */
	private HashMap<FollowedLineInfo, Long> mMapPreSearchTime = null;
	/**
	 * Per-line cache of the last search reply, null after a failure; shown instead of searching
	 * again when a line is tapped within the throttle window.
	 */
	private HashMap<FollowedLineInfo, BusPosHRsp> mMapSearchResult = null;

	private HomeActivity mActivity = null;
	private Logger mLogger = Logger.getLogger(NearAndBusFragment_bak.class);
	private NearModule mNearModule = NearModule.getInstance();
	private BusModule mBusModule = BusModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	private LocateModule mLocateModule = LocateModule.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_nearandbus_bak, container,
				false);
		return mView;
	}

	/**
	 * Views are wired only once the activity exists, because init reaches back into HomeActivity
	 * for dialogs and inflaters.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Cast fails with ClassCastException if the host is not a HomeActivity, which every later
		// mActivity call relies on.
		mActivity = (HomeActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Page start and end are reported under the same split class name so the analytics pair
		// them; checkUpdate later leads to EVENT_FINISH_CHECKUPDATE, which starts a locate.
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		mActivity.checkUpdate();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the register call in init so the bus stops delivering events to this fragment
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Order matters: initViewPager fills mListViews, which initNearPeople and initRealTimeBus read
	 * through getNearView and getRealTimeBusView, and registering last means no event arrives
	 * before the views exist.
	 */
	protected void init()
	{
		mActivity.hideLoadingDlg();
		mView.findViewById(R.id.idBack).setVisibility(View.GONE);
		initTab();
		initCursor();
		initViewPager();
		initNearPeople();
		initRealTimeBus();
		EventBus.getDefault().register(this);
	}

	protected void initTab()
	{
		mTVTabNear = (TextView) mView.findViewById(R.id.idTVTabNear);
		mTVTabBus = (TextView) mView.findViewById(R.id.idTVTabBus);
		mTVStateBar = (TextView) mView.findViewById(R.id.idStateBar);
		mTVRadar = (TextView) mView.findViewById(R.id.idTVRadar);
		// Tab views pass their page index, and clicking one moves the pager, which in turn runs
		// onPageSelected.
		mTVTabNear.setOnClickListener(new TabOnClickListener(0));
		mTVTabBus.setOnClickListener(new TabOnClickListener(1));
		mTVStateBar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Utility.isFastClick screens out rapid repeat taps so the settings screen is not
				// opened twice.
				if (!Utility.isFastClick())
				{
					onClickStateBar();
				}
			}
		});
		mTVRadar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!Utility.isFastClick())
				{
					Intent intent = new Intent(mActivity.getApplicationContext(),
							RadarSettingActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	
	protected void onClickStateBar()
	{
		// Opens the system settings screen from the connection state bar, which setStateBar shows
		// only while the TCP link is down.
		Intent intent = new Intent("android.settings.SETTINGS");
		startActivity(intent);
	}

	protected void initCursor()
	{
		mIVCursor = (ImageView) mView.findViewById(R.id.idIVCursor);

		// The cursor bitmap is scaled to half of a 186 dp strip, one tab wide; on a 2.0 density
		// screen that is 372 px, giving a 186 px cursor and a 186 px slide offset.
		int tabWidth = Utility.dp2Pix(186);
		Bitmap oldBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.near_cursor_line);
		Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, tabWidth / 2,
				oldBitmap.getHeight(), true);
		mIVCursor.setImageBitmap(newBitmap);
		mBmpWidth = newBitmap.getWidth();
		mOffset = mBmpWidth;
		Matrix matrix = new Matrix();
		// Places the cursor under the initial tab; with mCurIndex 0 the translation is 0.
		matrix.postTranslate(mCurIndex * mOffset, 0);
		mIVCursor.setImageMatrix(matrix);
	}

	protected void initViewPager()
	{
		mVPNearAndBus = (ViewPager) mView.findViewById(R.id.idVPPager);
		mListViews = new ArrayList<View>();
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		mListViews.add(mInflater.inflate(R.layout.item_viewpager_near, null));
		mListViews.add(mInflater.inflate(R.layout.item_viewpager_realtimebus,
				null));
		// The near page is index 0 and the bus page index 1, and getNearView, getRealTimeBusView
		// and the tab listeners all rely on that order.
		mVPNearAndBus.setAdapter(new TopicPagerAdapter(mActivity
				.getApplicationContext(), mListViews));

		mVPNearAndBus.setOnPageChangeListener(new NBOnPageChangeListener());
		mVPNearAndBus.setCurrentItem(mCurIndex);
	}

	protected void initNearPeople()
	{
		View nView = getNearView();
		// The load-more footer calls mOnLoadMore, whose OnLoading asks for the next page of near
		// users.
		mNearFooter = new LoadMoreFooter(mActivity, mOnLoadMore);
		mLVNearPeople = (PullToRefreshListView) nView
				.findViewById(R.id.idLVNear);
		mRLNearPeopleTip = (RelativeLayout) nView
				.findViewById(R.id.idTipContentLayout);
		// The footer goes on the inner ListView because the pull-to-refresh wrapper itself is not
		// a ListView.
		mLVNearPeople.getRefreshableView().addFooterView(mNearFooter.getView());
		mTVFilter = (TextView) mView.findViewById(R.id.idTVFilter);
		mRLNearPeopleTip.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onClickNearTip();
				
			}
		});
		mTVFilter.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onClickFilter();
				
			}
		});
		mLVNearPeople.setOnRefreshListener(mNearListRefreshListener);
		mLVNearPeople.setOnItemClickListener(mNearClickListener);
		// The adapter is built over this same map, so later map changes show up after
		// notifyDataSetChanged.
		mMapNearUsers = new LinkedHashMap<String, NearUserInfo>();
		mNearUserAdapter = new NearUserAdapter(mActivity, mMapNearUsers, true);
		mLVNearPeople.setAdapter(mNearUserAdapter);
		mCurFilterSex =
				SharedPreferencesManager.getInstance().getNearPeopleSexFilter();
		mCurFilterTime =
				SharedPreferencesManager.getInstance().getNearPeopleTimeFilter();
	}

	/**
	 * Shows the filter dialog with the stored choices marked; the chosen option in each group is
	 * shown by disabling its view.
	 */
	protected void onClickFilter()
	{
		int sex =
				SharedPreferencesManager.getInstance().getNearPeopleSexFilter();
		int time =
				SharedPreferencesManager.getInstance().getNearPeopleTimeFilter();
		int width = Utility.dp2Pix(Utility.getScreenWithInDp() - 30);
		int height = Utility.dp2Pix(250);
		final CommonDialog dlg = new CommonDialog(mActivity, R.layout.dialog_nearpeoplefilter,
				width, height);
		final TextView tvSexBoth = (TextView) dlg.findViewById(R.id.idTVBothSex);
		final TextView tvSexMale = (TextView) dlg.findViewById(R.id.idTVSexMale);
		final TextView tvSexFemale = (TextView) dlg.findViewById(R.id.idTVSexFemale);
		final TextView tvTime1 = (TextView) dlg.findViewById(R.id.idTVTimeFilter1);
		final TextView tvTime2 = (TextView) dlg.findViewById(R.id.idTVTimeFilter2);
		final TextView tvTime3 = (TextView) dlg.findViewById(R.id.idTVTimeFilter3);
		final TextView tvTime4 = (TextView) dlg.findViewById(R.id.idTVTimeFilter4);
		TextView tvOK = (TextView) dlg.findViewById(R.id.idOK);
		TextView tvCancel = (TextView) dlg.findViewById(R.id.idCancel);
		// Only OK or Cancel closes the dialog, so a stray touch cannot dismiss it half-edited.
		dlg.setCanceledOnTouchOutside(false);
		// 初始化Sex
		if (sex == 0) // girls
		{
			tvSexBoth.setEnabled(true);
			tvSexMale.setEnabled(true);
			tvSexFemale.setEnabled(false);
		}
		else if (sex == 1) // boys
		{
			tvSexBoth.setEnabled(true);
			tvSexMale.setEnabled(false);
			tvSexFemale.setEnabled(true);
		}
		else
		{
			tvSexBoth.setEnabled(false);
			tvSexMale.setEnabled(true);
			tvSexFemale.setEnabled(true);
		}
		
		// Each tap saves the choice to preferences at once, and Cancel only closes the dialog, so
		// a cancelled choice stays saved and is read the next time the filters are loaded.
		tvSexBoth.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferencesManager.getInstance().setNearPeopleSexFilter(2);
				tvSexBoth.setEnabled(false);
				tvSexMale.setEnabled(true);
				tvSexFemale.setEnabled(true);
				
			}
		});
		tvSexMale.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferencesManager.getInstance().setNearPeopleSexFilter(1);
				tvSexBoth.setEnabled(true);
				tvSexMale.setEnabled(false);
				tvSexFemale.setEnabled(true);
			}
		});
		tvSexFemale.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				SharedPreferencesManager.getInstance().setNearPeopleSexFilter(0);
				tvSexBoth.setEnabled(true);
				tvSexMale.setEnabled(true);
				tvSexFemale.setEnabled(false);
			}
		});
		// 初始化Time
		if (time == 1) 
		{
			tvTime1.setEnabled(false); 
			tvTime2.setEnabled(true); 
			tvTime3.setEnabled(true); 
			tvTime4.setEnabled(true); 
		}
		else if (time == 2) 
		{
			tvTime1.setEnabled(true); 
			tvTime2.setEnabled(false); 
			tvTime3.setEnabled(true); 
			tvTime4.setEnabled(true); 
		}
		else if (time == 3) 
		{
			tvTime1.setEnabled(true); 
			tvTime2.setEnabled(true); 
			tvTime3.setEnabled(false); 
			tvTime4.setEnabled(true); 
		}
		else 
		{
			tvTime1.setEnabled(true); 
			tvTime2.setEnabled(true); 
			tvTime3.setEnabled(true); 
			tvTime4.setEnabled(false); 
		}
		
		tvTime1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferencesManager.getInstance().setNearPeopleTimeFilter(1);
				tvTime1.setEnabled(false); 
				tvTime2.setEnabled(true); 
				tvTime3.setEnabled(true); 
				tvTime4.setEnabled(true); 
				
			}
		});
		tvTime2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferencesManager.getInstance().setNearPeopleTimeFilter(2);
				tvTime1.setEnabled(true); 
				tvTime2.setEnabled(false); 
				tvTime3.setEnabled(true); 
				tvTime4.setEnabled(true); 
			}
		});
		tvTime3.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				SharedPreferencesManager.getInstance().setNearPeopleTimeFilter(3);
				tvTime1.setEnabled(true); 
				tvTime2.setEnabled(true); 
				tvTime3.setEnabled(false); 
				tvTime4.setEnabled(true); 
			}
		});
		tvTime4.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				SharedPreferencesManager.getInstance().setNearPeopleTimeFilter(4);
				tvTime1.setEnabled(true); 
				tvTime2.setEnabled(true); 
				tvTime3.setEnabled(true); 
				tvTime4.setEnabled(false); 
			}
		});
		
		tvOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				onFilter();
			}
		});
		tvCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * Copies the saved filters into the fields used by loadNearPeople, then starts a pull-down
	 * refresh; if one is already running it only shows a notice, and the new filters apply on the
	 * next load.
	 */
	protected void onFilter()
	{
		mCurFilterSex =
				SharedPreferencesManager.getInstance().getNearPeopleSexFilter();
		mCurFilterTime =
				SharedPreferencesManager.getInstance().getNearPeopleTimeFilter();
		if (mLVNearPeople.isRefreshing())
		{
			Toast.makeText(mActivity, getResources().getString(R.string.nearPeopleHoldonToLoad), Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			if (mLVNearPeople.getVisibility() != View.VISIBLE)
			{
				// The list must be visible before setRefreshing, since it may have been hidden
				// behind the empty tip.
				mLVNearPeople.setVisibility(View.VISIBLE);
				mRLNearPeopleTip.setVisibility(View.GONE);
			}
			mLVNearPeople.setRefreshing();
		}
		
	}
	
	/**
	 * Tapping the empty or no-location tip retries by showing the list and starting a refresh,
	 * which locates again or reloads depending on the time since the last locate.
	 */
	protected void onClickNearTip()
	{
		mLVNearPeople.setVisibility(View.VISIBLE);
		mRLNearPeopleTip.setVisibility(View.GONE);
		mLVNearPeople.setRefreshing();
	}

	public class NBOnPageChangeListener implements OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		/**
		 * Slides the cursor by mOffset between the two tab positions and, once the slide ends,
		 * posts the message that loads the newly selected tab.
		 */
		@Override
		public void onPageSelected(int position)
		{
			Animation animation = null;
			switch (position)
			{
			case 0:
				if (mCurIndex == 1)
				{
					animation = new TranslateAnimation(mOffset, 0, 0, 0);
				}
				break;
			case 1:
				if (mCurIndex == 0)
				{
					animation = new TranslateAnimation(0, mOffset, 0, 0);
				}
				break;
			}
			 // The index is updated before the animation ends, so onAnimationEnd posts the message
			 // for the new tab.
			 mCurIndex = position;
			// Fill-after keeps the cursor at its end position, because a TranslateAnimation alone
			// does not move the view.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mIVCursor.startAnimation(animation);

			// The listener is attached after startAnimation, which works because a started
			// animation's first frame is only drawn on a later pass of the main loop.
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (mCurIndex == 0)
					{
						mHandler.sendEmptyMessage(MSG_TAB_NEAR);
					}
					else if (mCurIndex == 1)
					{
						mHandler.sendEmptyMessage(MSG_TAB_RTBUS);
					}
				}
			});
		}
	}

	/**
	 * Runs showNear or showRTBus on the main thread after the cursor slide, so tab content loads
	 * only after the animation.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_TAB_NEAR)
			{
				showNear();
			}
			else if (msg.what == MSG_TAB_RTBUS)
			{
				showRTBus();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Maps a tab label to its pager index; setCurrentItem fires onPageSelected only when the index
	 * differs from the current page.
	 */
	public class TabOnClickListener implements View.OnClickListener
	{
		private int index = 0;

		public TabOnClickListener(int tabIndex)
		{
			this.index = tabIndex;
		}

		@Override
		public void onClick(View v)
		{
			if (mVPNearAndBus != null)
			{
				mVPNearAndBus.setCurrentItem(index);
			}
		}
	}

	protected View getNearView()
	{
		return mListViews.get(0);
	}

	protected View getRealTimeBusView()
	{
		return mListViews.get(1);
	}

	/**
	 * Binds the bus page, gives each arrival switcher a text factory and shared animations, and
	 * then fills every field with placeholder text through updateBusPosUI(null).
	 */
	protected void initRealTimeBus()
	{
		View rView = getRealTimeBusView();
		mRLRealTimeBusContent = (RelativeLayout) rView.findViewById(R.id.idRLContent);
		mRLRealTimeBusTip = (RelativeLayout) rView.findViewById(R.id.idRLTip);
		mBtnAddLine = (Button) rView.findViewById(R.id.idBtnAddLine);
		mTVFirstBusTime = (TextSwitcher) rView
				.findViewById(R.id.idTVFirstBusTime);
		mTVFirstBustStation = (TextSwitcher) rView
				.findViewById(R.id.idTVFirstBusStation);
		mTVSecondBusTime = (TextSwitcher) rView
				.findViewById(R.id.idTVSecondBusTime);
		mTVSecondBustStation = (TextSwitcher) rView
				.findViewById(R.id.idTVSecondBusStation);
		mTVThirdBusTime = (TextSwitcher) rView
				.findViewById(R.id.idTVThirdBusTime);
		mTVThirdBustStation = (TextSwitcher) rView
				.findViewById(R.id.idTVThirdBusStation);
		mTVSearchingLine = (TextView) rView.findViewById(R.id.idTVSearchingLine);
		mTVCurSataion = (TextView) rView.findViewById(R.id.idTVCurStation);
		mTVStartStation = (TextView) rView.findViewById(R.id.idTVStartStation);
		mTVEndStation = (TextView) rView.findViewById(R.id.idTVEndStation);
		mTVStartTime = (TextView) rView.findViewById(R.id.idTVStartTime);
		mTVEndTime = (TextView) rView.findViewById(R.id.idTVEndTime);
		mTVRefresh = (TextView) rView.findViewById(R.id.idTVRefresh);
		mIVRefreshSP = (ImageView) rView.findViewById(R.id.idIVRefreshSP);
		mLVFollowedLines = (PullToRefreshListView) rView
				.findViewById(R.id.idLVFollowedBusline);
		mTVNoFollowedLineTip = (TextView) rView.findViewById(R.id.idTVNoFollowedLineTip);
		mTVLoadFollowedLineFailedTip = (TextView) rView.findViewById(R.id.idTVLoadFollowedLineFailedTip);
		// Times use 18 and station counts 14; the first arrival gets its own color and the second
		// and third share another.
		mTVFirstBusTime.setFactory(new BaseTextSwitcherFactory(getResources().getColor(R.color.realTimeFirstBusTime),
				18));
		mTVFirstBustStation.setFactory(new BaseTextSwitcherFactory(getResources().getColor(R.color.realTimeFirstBusTime),
				14));
		mTVSecondBusTime.setFactory(new BaseTextSwitcherFactory(getResources()
				.getColor(R.color.realTimeSecondBusTime), 18));
		mTVSecondBustStation.setFactory(new BaseTextSwitcherFactory(getResources()
				.getColor(R.color.realTimeSecondBusTime), 14));
		mTVThirdBusTime.setFactory(new BaseTextSwitcherFactory(getResources()
				.getColor(R.color.realTimeSecondBusTime), 18));
		mTVThirdBustStation.setFactory(new BaseTextSwitcherFactory(getResources()
				.getColor(R.color.realTimeSecondBusTime), 14));
		setupTextAnimation();

		mBtnAddLine.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!Utility.isFastClick())
				{
					onClickAddLine();
				}
				
			}
		});
		mTVRefresh.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!Utility.isFastClick())
				{
					onClickRefreshSearch();
				}
			}
		});
		mTVLoadFollowedLineFailedTip.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTVLoadFollowedLineFailedTip.setVisibility(View.GONE);
				mLVFollowedLines.setVisibility(View.VISIBLE);
				// A forced load is needed here because the list is empty after a failure, and a
				// non-forced load would also run; forcing makes the retry explicit.
				loadFollowedLines(true);
			}
		});
		mMapPreSearchTime = new HashMap<FollowedLineInfo, Long>();
		mMapSearchResult = new HashMap<FollowedLineInfo, BusPosHRsp>();
		mListFollowLines = new ArrayList<FollowedLineInfo>();
		mFollowedLinesAdapter = new FollowedLinesAdapter(mActivity,
				mListFollowLines, mOnMoreCallback);
		mLVFollowedLines.setAdapter(mFollowedLinesAdapter);
		mLVFollowedLines.setOnItemClickListener(mFollowedLinesItemListener);
		updateBusPosUI(null);
	}

	/**
	 * Sends an unfollow request for a line, but only when city id, line name, followed station and
	 * direction are all non-empty; otherwise it returns with no dialog and no request.
	 */
	public void deleteLine(FollowedLineInfo info)
	{
		if (info.getCityid() == null || info.getCityid().isEmpty()
				|| info.getLinename() == null || info.getLinename().isEmpty()
				|| info.getFollowstation() == null
				|| info.getFollowstation().isEmpty()
				|| info.getDirection() == null || info.getDirection().isEmpty())
		{
			return;
		}
		mActivity.showLoadingDlg("正在请求...");
		mCurUnfollowLine = info;
		// The final argument 1 selects the modify operation sent to the module; the outcome comes
		// back as EVENT_MODIFYFOLLOWEDLINE_SUCCEED or _FAILED.
		mBusModule.modifyFollowedLine(info.getCityid(), info.getLinename(),
				info.getFollowstation(), info.getDirection(), 1);
	}

	/**
	 * Removes the first list entry equal to the unfollowed line, clears the bus panel if that line
	 * was the one displayed, and redraws the list, which falls back to the no-lines tip when it
	 * becomes empty.
	 */
	public void onUnFollowSucceed()
	{
		mActivity.hideLoadingDlg();
		Iterator<FollowedLineInfo> iter = mListFollowLines.iterator();
		while (iter.hasNext())
		{
			FollowedLineInfo info = iter.next();
			if (info.equals(mCurUnfollowLine))
			{
				iter.remove();
				break;
			}
		}
		if (mCurUnfollowLine.equals(mCurSearchLine))
		{
			// Drops the cached result so a later refollow of the same line cannot show old
			// positions.
			mMapSearchResult.put(mCurSearchLine, null);
			mCurSearchLine = null;
			updateBusPosUI(null);
		}
		updateFollowedLinesUI(false);
	}

	public void onUnFollowFailed(String err)
	{
		mActivity.hideLoadingDlg();
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * Shows the tap-to-open-settings bar only while the TCP module reports no connection; called
	 * on each network-state-change event.
	 */
	public void setStateBar()
	{
		if (TCPNetModule.getInstance().isConnected())
		{
			mTVStateBar.setVisibility(View.GONE);
		}
		else
		{
			mTVStateBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Per-row actions from the followed-lines adapter: open the list of users on the same line, or
	 * unfollow the line.
	 */
	private OnMoreCallBack mOnMoreCallback = new OnMoreCallBack()
	{

		@Override
		public void onClickSameLineUsers(FollowedLineInfo info)
		{
			if (info != null)
			{
				Intent intent = new Intent(mActivity,
						SameLinePeopleActivity.class);
				intent.putExtra("followed_lineinfo", info);
				startActivity(intent);
			}
		}

		@Override
		public void onClickDeleteLine(FollowedLineInfo info)
		{
			if (info != null)
			{
				deleteLine(info);
			}
		}
	};

	/**
	 * Bus tab entry: with no stored longitude or city it locates first, and onFinishLocate
	 * resumes; with an unsupported city it shows the tip; otherwise it loads the lines, which only
	 * happens when the list is still empty.
	 */
	protected void showRTBus()
	{
		mTVFilter.setVisibility(View.GONE);
		long lon = SharedPreferencesManager.getInstance().getLongitude();
		String city = SharedPreferencesManager.getInstance().getCityName();
		if (lon == 0 || city == null || city.isEmpty())
		{
			locate();
		}
		else
		{
			if (!isCitySupported())
			{
				mRLRealTimeBusContent.setVisibility(View.GONE);
				mRLRealTimeBusTip.setVisibility(View.VISIBLE);
			}
			else
			{
				if (mRLRealTimeBusContent.getVisibility() != View.VISIBLE)
				{
					mRLRealTimeBusContent.setVisibility(View.VISIBLE);
					mRLRealTimeBusTip.setVisibility(View.GONE);
				}
				loadFollowedLines(false);
			}
		}
	}

	/**
	 * Near tab entry: locates only when no users are loaded yet, so switching back to a filled
	 * list does not reload it.
	 */
	protected void showNear()
	{
		mTVFilter.setVisibility(View.VISIBLE);
		if (mMapNearUsers.isEmpty())
		{
			locate();
		}
	}

	/**
	 * Starts locating behind a loading dialog; the result arrives as EVENT_LOCATION_FINISH, which
	 * stops the locate module and calls onFinishLocate.
	 */
	public void locate()
	{
		mActivity.showLoadingDlg("正在确定您的位置...");
		mLocateModule.startLocate(mActivity);
	}

	public void onLoadUsersSucceed(List<NearUserInfo> infoList,
			boolean bHasMore)
	{
		mLVNearPeople.onRefreshComplete();
		// Footer state 2 is passed with the has-more flag computed from the page size; on failure
		// the flag is passed as true so loading more stays possible.
		mNearFooter.setState(2, bHasMore);
		setViewData(infoList);
		updateNearUsersUI();
	}

	public void onLoadUsersFailed(String err)
	{
		mLVNearPeople.onRefreshComplete();
		mNearFooter.setState(2, true);
		updateNearUsersUI();
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rewrites each user's head image name into a URL before storing it, and clears the map first
	 * only for a refresh; a null list leaves the map as it was.
	 */
	protected void setViewData(List<NearUserInfo> infoList)
	{
		if (infoList != null)
		{
			if (mRefresh)
			{
				mMapNearUsers.clear();
			}
			for (int i = 0; i < infoList.size(); i++)
			{
				NearUserInfo info = infoList.get(i);
				String headImg = info.getHeadimage();
				headImg = OSSUtil.parserHeadNameToUrl(headImg);
				info.setHeadimage(headImg);
				mMapNearUsers.put(info.getAccountid(), info);
			}
		}
	}

	/**
	 * Empty map shows the tip and hides the list; otherwise the reverse, and both paths notify the
	 * adapter.
	 */
	protected void updateNearUsersUI()
	{
		if (mMapNearUsers.size() <= 0)
		{
			mLVNearPeople.setVisibility(View.GONE);
			mRLNearPeopleTip.setVisibility(View.VISIBLE);
			mNearUserAdapter.notifyDataSetChanged();
		}
		else
		{
			mLVNearPeople.setVisibility(View.VISIBLE);
			mRLNearPeopleTip.setVisibility(View.GONE);
			mNearUserAdapter.notifyDataSetChanged();
		}
	}

	private OnItemClickListener mNearClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			if (!Utility.isFastClick())
			{
				// The item is fetched by the row id the list reports, narrowed to int, not by the
				// click position.
				NearUserInfo info = (NearUserInfo) mNearUserAdapter
						.getItem(Long.valueOf(id).intValue());
				onClickUser(info);
			}
		}
	};
	
	/**
	 * Ignores taps on the user's own account; for anyone else it calls onGetUinSucceed at once
	 * with zeros, so the profile opens without waiting for a get-uin reply.
	 */
	protected void onClickUser(NearUserInfo info)
	{
		if (info != null)
		{
			if (info.getAccountid().equals(
					mUserModule.getSelfInfo().getAccountid()))
			{
				Toast.makeText(mActivity,
						getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
			}
			else
			{
				mCurSmallUserInfo = info;
				mActivity.showTimeOutLoadDialog("");
				onGetUinSucceed(0, 0);
			}
		}
	}

	/**
	 * Builds the profile BaseInfo from mCurSmallUserInfo, taking head image, nickname and gender,
	 * not from the uid arguments, then opens the profile screen and clears the stored user.
	 */
	public void onGetUinSucceed(long uid, long infoversion)
	{
		mActivity.hideTimeOutLoadingDlg();
		BaseInfo baseInfo = new BaseInfo();
		baseInfo.setAccountId(mCurSmallUserInfo.getAccountid());
		if (mCurSmallUserInfo != null)
		{
			baseInfo.setHeadAddr(mCurSmallUserInfo.getHeadimage());
			baseInfo.setNickname(mCurSmallUserInfo.getNickname());
			// Gender is narrowed to a short and wrapped in UnsignedByte for the sex field.
			baseInfo.setSex(new UnsignedByte(Integer.valueOf(
					mCurSmallUserInfo.getGender()).shortValue()));
		}
		Intent intent = new Intent(mActivity, OthersInfoActivity.class);
		intent.putExtra("others_type", baseInfo);
		startActivity(intent);
		mCurSmallUserInfo = null;
	}

	public void onGetUinFailed(String err)
	{
		mActivity.hideTimeOutLoadingDlg();
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Pull-down refreshes the first page, locating again first when the last good locate is older
	 * than LOCATE_DURATION; the locate result then calls setRefreshing, which lands here again
	 * inside the window and loads. Pull-up appends the next page.
	 */
	private OnRefreshListener2<ListView> mNearListRefreshListener = new OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			if (Utility.getCurrentTS() - mLastLocateTime > LOCATE_DURATION)
			{
				locate();
				
			}
			else
			{
				loadNearPeople(true);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			loadNearPeople(false);
		}
	};

	/**
	 * Only OnLoading acts: it requests the next page of near users without clearing the current
	 * map.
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
			loadNearPeople(false);
		}

		@Override
		public void OnLoaded()
		{

		}

	};
	
	/**
	 * Checks the cached city name against the real-time bus city list; a missing city goes to that
	 * check unchanged.
	 */
	protected boolean isCitySupported()
	{
		String city = SharedPreferencesManager.getInstance().getCityName();
		return RTBusCityManager.getInstance().isSupportCity(city);
	}

	/**
	 * A zero longitude counts as a failed locate: it leaves mLastLocateTime unchanged and shows
	 * the current tab's tip. A nonzero one records the time and either starts the near refresh or,
	 * for a supported city, loads the followed lines.
	 */
	protected void onFinishLocate()
	{
		mActivity.hideLoadingDlg();
		long lon = SharedPreferencesManager.getInstance().getLongitude();
		if (lon != 0)
		{
			mLastLocateTime = Utility.getCurrentTS();
		}
		
		if (mCurIndex == 0)
		{
			mLVNearPeople.onRefreshComplete();
			if (lon == 0)
			{
				mRLNearPeopleTip.setVisibility(View.VISIBLE);
				mLVNearPeople.setVisibility(View.GONE);
			}
			else
			{
				mRLNearPeopleTip.setVisibility(View.GONE);
				mLVNearPeople.setVisibility(View.VISIBLE);
				mLVNearPeople.setRefreshing();
			}
		}
		else if (mCurIndex == 1)
		{
			if (lon == 0)
			{
				mRLRealTimeBusContent.setVisibility(View.GONE);
				mRLRealTimeBusTip.setVisibility(View.VISIBLE);
			}
			else
			{
				if (!isCitySupported())
				{
					mRLRealTimeBusContent.setVisibility(View.GONE);
					mRLRealTimeBusTip.setVisibility(View.VISIBLE);
				}
				else
				{
					mRLRealTimeBusContent.setVisibility(View.VISIBLE);
					mRLRealTimeBusTip.setVisibility(View.GONE);
					loadFollowedLines(false);
				}
			}
		}
	}

	/**
	 * Loads only when forced or when no lines are held yet, so tab switches reuse the list already
	 * fetched.
	 */
	protected void loadFollowedLines(boolean bForce)
	{
		if (bForce || mListFollowLines == null || mListFollowLines.isEmpty())
		{
			mActivity.showLoadingDlg("正在加载...");
			mBusModule.loadFollowedLines(mUserModule.getSelfAccountid());
		}
	}

	/**
	 * Needs the stored city code; with an empty code the dialog is closed and no search is sent,
	 * so the panel keeps its old content.
	 */
	protected void searchBus(String linename, String stationname,
			String direction)
	{
		mActivity.showLoadingDlg("正在查询...");
		String cityid =
				SharedPreferencesManager.getInstance().getCityCode();
		if (cityid.isEmpty())
		{
			mActivity.hideLoadingDlg();
		}
		else
		{
			mBusModule.searchBus(cityid, linename, stationname, direction);
		}
	}

	/**
	 * A null list keeps the old lines; a non-null one, even empty, replaces them. The UI is
	 * redrawn either way, with the no-lines tip when the list is empty.
	 */
	public void onLoadFollowedLinesSucceed(List<FollowedLineInfo> lines)
	{
		mActivity.hideLoadingDlg();
		if (lines != null)
		{
			mListFollowLines.clear();
			for (FollowedLineInfo info : lines)
			{
				mListFollowLines.add(info);
			}
		}
		updateFollowedLinesUI(false);
	}

	public void onLoadFollowedLinesFailed(String err)
	{
		mActivity.hideLoadingDlg();
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
		// Passing true makes an empty list show the retry tip instead of the no-lines tip.
		updateFollowedLinesUI(true);
	}

	protected void updateFollowedLinesUI(boolean bFailed)
	{
		if (mListFollowLines.size() > 0)
		{
			mLVFollowedLines.setVisibility(View.VISIBLE);
			mTVNoFollowedLineTip.setVisibility(View.GONE);
			mTVLoadFollowedLineFailedTip.setVisibility(View.GONE);
			mFollowedLinesAdapter.notifyDataSetChanged();
		}
		else
		{
			mLVFollowedLines.setVisibility(View.GONE);
			if (bFailed)
			{
				mTVLoadFollowedLineFailedTip.setVisibility(View.VISIBLE);
			}
			else
			{
				mTVNoFollowedLineTip.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onSearchBusSucceed(BusPosHRsp rsp)
	{
		mActivity.hideLoadingDlg();
		// The completion time replaces the time stored when the search was allowed, so the
		// throttle window counts from the reply.
		mMapPreSearchTime.put(mCurSearchLine, System.currentTimeMillis());
		mMapSearchResult.put(mCurSearchLine, rsp);
		updateBusPosUI(rsp);
	}

	public void onSearchBusFailed(String err)
	{
		mActivity.hideLoadingDlg();
		mMapSearchResult.put(mCurSearchLine, null);
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
		updateBusPosUI(null);
	}

	/**
	 * A null reply resets every field to placeholders and hides refresh and first/last bus times.
	 * Otherwise the arrival slots are reset first and filled from up to three entries; with two
	 * entries the third slot keeps its placeholder, and entries past three are ignored.
	 */
	protected void updateBusPosUI(BusPosHRsp rsp)
	{
		if (rsp == null)
		{
			String content = getResources().getString(
					R.string.realTimeNoInfo);
			String content2 = getResources().getString(
					R.string.realTimeNoInfo2);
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
		}
		else
		{
			String content = getResources().getString(
					R.string.realTimeNoInfo);
			String content2 = getResources().getString(
					R.string.realTimeNoInfo2);
			mTVFirstBusTime.setText(content);
			mTVFirstBustStation.setText(content2);
			mTVSecondBusTime.setText(content2);
			mTVSecondBustStation.setText(content2);
			mTVThirdBusTime.setText(content2);
			mTVThirdBustStation.setText(content2);
			List<RTBusInfo> rtList = rsp.getRtbusinfo();
			if (rtList != null && rtList.size() > 0)
			{
				for (int i = 0; i < rtList.size(); i++)
				{
					RTBusInfo info = rtList.get(i);
					switch (i)
					{
					case 0:
						mTVFirstBusTime.setText(Utility.convertLeftTime(info
								.getLefttime()));
						// The station count is shown with a unit suffix appended.
						mTVFirstBustStation.setText(info.getStationcounts()
								+ "站");
						break;
					case 1:
						mTVSecondBusTime.setText(Utility.convertLeftTime(info
								.getLefttime()));
						mTVSecondBustStation.setText(info.getStationcounts()
								+ "站");
						break;
					case 2:
						mTVThirdBusTime.setText(Utility.convertLeftTime(info
								.getLefttime()));
						mTVThirdBustStation.setText(info.getStationcounts()
								+ "站");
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
	 * Selecting a line marks it in the adapter, then reuses the cached reply if it was searched
	 * within BUSSEARCH_DURATION, otherwise starts a new search.
	 */
	private OnItemClickListener mFollowedLinesItemListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			int pos = Long.valueOf(id).intValue();
			FollowedLineInfo info = (FollowedLineInfo) mFollowedLinesAdapter
					.getItem(pos);
			if (info != null)
			{
				if (isTooFastSearch(info))
				{
					mCurSearchLine = info;
					mFollowedLinesAdapter.setSelect(pos);
					// Invalidation makes the list rebuild its rows so the selection mark moves to
					// the tapped line.
					mFollowedLinesAdapter.notifyDataSetInvalidated();
					BusPosHRsp result = mMapSearchResult.get(info);
					updateBusPosUI(result);
				}
				else
				{
					mCurSearchLine = info;
					mFollowedLinesAdapter.setSelect(pos);
					mFollowedLinesAdapter.notifyDataSetInvalidated();
					searchBus(info.getLinename(), info.getFollowstation(),
							info.getDirection());
				}
			}
		}
	};

	/**
	 * Refreshes the displayed line, again showing the cached reply instead of a new search within
	 * the throttle window; does nothing when no line is selected.
	 */
	protected void onClickRefreshSearch()
	{
		if (mCurSearchLine != null)
		{
			if (isTooFastSearch(mCurSearchLine))
			{
				BusPosHRsp result = mMapSearchResult.get(mCurSearchLine);
				updateBusPosUI(result);
			}
			else
			{
				searchBus(mCurSearchLine.getLinename(),
						mCurSearchLine.getFollowstation(),
						mCurSearchLine.getDirection());
			}
		}
	}

	/**
	 * Null counts as too fast. A line never seen is allowed and its time recorded at once; a seen
	 * line is allowed only when more than 10000 ms have passed, so a tap 9 s after a search reuses
	 * the cache, while one 11 s after searches again.
	 */
	protected boolean isTooFastSearch(FollowedLineInfo lineInfo)
	{
		boolean tooFast = true;
		if (lineInfo != null)
		{
			long curTime = System.currentTimeMillis();
			Long preTime = mMapPreSearchTime.get(lineInfo);
			if (preTime == null)
			{
				mMapPreSearchTime.put(lineInfo, curTime);
				tooFast = false;
			}
			else
			{
				if (curTime - preTime > (BUSSEARCH_DURATION * 1000))
				{
					tooFast = false;
				}
			}
		}
		return tooFast;
	}

	protected void onClickAddLine()
	{
		Intent intent = new Intent(mActivity, AddBusLineActivity.class);
		startActivityForResult(intent, ADDBUSLINE_REQCODE);
	}
	
	public void finish()
	{
		
	}

	/**
	 * Builds the TextViews that a TextSwitcher swaps between, centered and using the given color
	 * and text size in sp.
	 */
	class BaseTextSwitcherFactory implements ViewSwitcher.ViewFactory
	{

		private int color = 0;
		private int size = 16;

		public BaseTextSwitcherFactory(int color, int size)
		{
			this.color = color;
			this.size = size;
		}

		@Override
		public View makeView()
		{
			TextView t = new TextView(mActivity);
			t.setGravity(Gravity.CENTER);
			t.setTextSize(size);
			t.setTextColor(color);
			t.setVisibility(View.VISIBLE);
			return t;
		}

	}
	
	/**
	 * Maps the time filter to the appeartime sent to the module: 1 gives 15, 2 gives 60, 3 gives
	 * 1440, and anything else 4320. It records whether this is a refresh for setViewData, and on a
	 * refresh hides the footer and sets the header to the previous refresh time.
	 */
	protected void loadNearPeople(boolean bRefresh)
	{
		int appeartime = 60 * 24 * 3;
		if (mCurFilterTime == 1)
		{
			appeartime = 15;
		}
		else if (mCurFilterTime == 2)
		{
			appeartime = 60;
		}
		else if (mCurFilterTime == 3)
		{
			appeartime = 60 * 24;
		}
		mRefresh = bRefresh;
		if (bRefresh)
		{
			mNearFooter.getView().setVisibility(View.GONE);
			if (mLatestRefreshTime != null && !mLatestRefreshTime.isEmpty())
			{
				mLVNearPeople
						.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(mLatestRefreshTime);
			}
			// Saved after the label is set, so this refresh's time appears on the next pull-down.
			mLatestRefreshTime = getResources().getString(R.string.preTimeRefresh) +
					Utility.convertToTimeHM(Utility.getCurrentTS());
		}
		// SUBSCRIBER goes with the request; the reply comes back as a NearUserListHRsp event or
		// EVENT_NEARPEOPLE_FAILED.
		mNearModule.loadNearPeople(bRefresh, mCurFilterSex, appeartime, SUBSCRIBER);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADDBUSLINE_REQCODE && resultCode == 1)
		{
			loadFollowedLines(true);
		}
	}
	
	/**
	 * One in and one out animation, each set to 200 ms, are shared by all six switchers, so each
	 * text change slides the new value in while the old one slides out.
	 */
	private void setupTextAnimation()
	{
		Animation in = AnimationUtils.loadAnimation(mActivity, R.anim.in_from_bottom);
		in.setDuration(200);
		Animation out = AnimationUtils.loadAnimation(mActivity, R.anim.out_from_top);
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
	
	/**
	 * Dispatches module events by comparing the package against each EBEvent constant; get-uin
	 * outcomes are handled only when tagged with this fragment's SUBSCRIBER.
	 */
	public void onEventMainThread(EventPkg event)
	{
		if (event.equals(EBEvent.EVENT_NEARPEOPLE_FAILED))
		{
			mLogger.i("event near people failed...");
			onLoadUsersFailed(event.content);
		}
		else if (event.equals(EBEvent.EVENT_GETFOLLOWEDLINES_FAILED))
		{
			mLogger.i("event followed lines failed...");
			onLoadFollowedLinesFailed(event.content);
		}
		else if (event.equals(EBEvent.EVENT_SEARCHBUS_FAILED))
		{
			mLogger.i("event search bus failed...");
			onSearchBusFailed(event.content);
		}
		else if (event.equals(EBEvent.EVENT_GETUID_FAILED))
		{
			if (this.SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get uin failed...");
				onGetUinFailed(event.content);
			}
		}
		else if (event.equals(EBEvent.EVENT_GETUID_TIMEOUT))
		{
			if (this.SUBSCRIBER.equals(event.subscriber))
			{
				mLogger.i("event get uin timeout...");
				onGetUinFailed(getResources().getString(R.string.reqTimeout));
			}
		}
		else if (event.equals(EBEvent.EVENT_NETSTATE_CHANGE))
		{
			mLogger.i("event net state change...");
			setStateBar();
		}
		else if (event.equals(EBEvent.EVENT_LOCATION_FINISH))
		{
			mLogger.i("event locate finish...");
			// Locating is stopped before the result is read, so one locate() call gives one finish
			// event.
			mLocateModule.stopLocate();
			onFinishLocate();
		}
		else if (event.equals(EBEvent.EVENT_FINISH_CHECKUPDATE))
		{
			mLogger.i("event finish check update...");
			locate();
		}
		else if (event.equals(EBEvent.EVENT_MODIFYFOLLOWEDLINE_FAILED))
		{
			mLogger.i("event unfollow line failed...");
			onUnFollowFailed(event.content);
		}
		else if (event.equals(EBEvent.EVENT_MODIFYFOLLOWEDLINE_SUCCEED))
		{
			mLogger.i("event unfollow line succeed...");
			onUnFollowSucceed();
		}
	}
	
	/**
	 * A null reply only ends the spinner. Otherwise more pages are assumed when the page is at
	 * least as large as the module's wanted count; for example, 20 wanted and 20 returned sets
	 * has-more, while 12 returned clears it.
	 */
	public void onEventMainThread(NearUserListHRsp rsp)
	{
		mLogger.i("event near people succeed...");
		if (rsp == null)
		{
			mLVNearPeople.onRefreshComplete();
		}
		else
		{
			boolean bHasMore = false;
			if (rsp.getUserlist().size() >= NearModule.getInstance().getWantCount())
			{
				bHasMore = true;
			}
			onLoadUsersSucceed(rsp.getUserlist(), bHasMore);
		}
	}
	
	public void onEventMainThread(FollowedLinesHRsp rsp)
	{
		mLogger.i("event followed lines succeed...");
		onLoadFollowedLinesSucceed(rsp.getLines());
	}
	
	public void onEventMainThread(BusPosHRsp rsp)
	{
		mLogger.i("event bus search succeed...");
		onSearchBusSucceed(rsp);
	}
	
	/**
	 * Takes the uid and info version out of the get-uin reply and passes them to onGetUinSucceed,
	 * but only for events tagged with SUBSCRIBER.
	 */
	public void onEventMainThread(GetUinEventPkg event)
	{
		if (SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event get uin succeed...");
			GetUinRsp rsp = (GetUinRsp) event.getObj();
			onGetUinSucceed(rsp.getUid().getValue(), rsp.getInfoversion().getValue());
		}
	}

}
