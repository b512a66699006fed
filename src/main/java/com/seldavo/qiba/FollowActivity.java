/*
 * Shows three pull-to-refresh user lists on a swipeable pager, at pages 0, 1 and 2 for follows,
 * fans and look-me, with a cursor image under the tabs that slides to the selected page. Loads are
 * requested from the shared ContactsModule and answered through EventBus events, whose type string
 * "0", "1" or "4" routes each result to the follows, fans or look-me list. Each list keeps a user
 * list and an account-id-to-relationship map that feed one FollowAdapter. A per-list refresh flag
 * decides whether a result replaces or extends them, and the list is then sorted newest
 * relationship first. Tapping a user opens OthersInfoActivity with a BaseInfo built from that row.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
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
import com.seldavo.adapter.FollowAdapter;
import com.seldavo.adapter.TopicPagerAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.RelationShipInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.httpmsg.FollowHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.ContactsEventPkg;
import com.seldavo.qiba.module.ContactsModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.GetUinEventPkg;
import com.seldavo.tcpmsg.GetUinRsp;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FollowActivity extends BaseActivity
{

	/**
	 * Intent extra key holding the page index to open on; its values are the index constants
	 * below, and it defaults to FANS_INDEX.
	 */
	public static final String WHICH_TYPE   = "which_follow_type";
	/**
	 * Pager page positions; each list is bound to mListViews.get(index), so these values also fix
	 * the page order and the tab-to-page mapping.
	 */
	public static final int    FANS_INDEX    = 1;
	public static final int    FOLLOWS_INDEX = 0;
	public static final int    LOOKME_INDEX  = 2;

	/**
	 * Subscriber tag compared with event.subscriber, so uin events addressed to other screens are
	 * ignored.
	 */
	private static final String SUBSCRIBER  = FollowActivity.class.getName();

	private TextView            mTVTitle           = null;
	private ImageView           mIVBack            = null;
	private TextView            mTVFans            = null;
	private TextView            mTVLookMe          = null;
	private TextView            mTVFollows         = null;
	private ViewPager           mVPFollow          = null;
	private List<View>          mListViews         = null;
	private ImageView           mIVCursor          = null;
	/**
	 * Horizontal step between tab positions in pixels, equal to the cursor bitmap width, which is
	 * a third of the screen width.
	 */
	private int                 mOffset            = 0;
	/**
	 * Page the cursor currently sits under; onPageSelected uses it as the start of the slide and
	 * then replaces it.
	 */
	private int                 mCurIndex          = FANS_INDEX;
	private int                 mBmpWidth          = 0;

	private PullToRefreshListView   mLVFans               = null;
	private List<SmallUserInfo>     mFansList             = null;
	private HashMap<String, RelationShipInfo> mMapFansRelationShip = null;
	private FollowAdapter           mFansAdapter          = null;

	private RelativeLayout          mRLFansTip            = null;
	private ImageView               mBtnFansRefresh       = null;
	private LoadMoreFooter          mFansLoadMore         = null;


	private PullToRefreshListView   mLVLookMe             = null;
	private List<SmallUserInfo>     mLookMeList           = null;
	private HashMap<String, RelationShipInfo> mMapLookMeRelationShip = null;
	private FollowAdapter           mLookMeAdapter        = null;

	private RelativeLayout          mRLLookMeTip          = null;
	private ImageView               mBtnLookMeRefresh     = null;
	private LoadMoreFooter          mLookMeLoadMore       = null;

	private PullToRefreshListView   mLVFollows            = null;
	private List<SmallUserInfo>     mFollowsList          = null;
	private HashMap<String, RelationShipInfo> mMapFollowsRelationShip = null;
	private FollowAdapter           mFollowsAdapter       = null;

	private RelativeLayout          mRLFollowsTip         = null;
	private ImageView               mBtnFollowsRefresh    = null;
	private LoadMoreFooter          mFollowsLoadMore      = null;

	/**
	 * True makes the next result for that list replace its contents, false appends it; pull-down
	 * sets true, while pull-up and the load-more footer set false.
	 */
	private boolean mRefreshFans    = true;
	private boolean mRefreshLookMe  = true;
	private boolean mRefreshFollows = true;

	/**
	 * Account id and row of the tapped user, kept between onClickUser and onGetUinSucceed, which
	 * reads them and then resets them.
	 */
	private String  mCurClickAccountid = null;

	private int     mInitType = FANS_INDEX;

	private SmallUserInfo mCurSmallUserInfo = null;

	private Logger  mLogger = Logger.getLogger(FollowActivity.class);

	private ContactsModule mContactsModule = ContactsModule.getInstance();

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}

	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Adds the activity to the application's activity list so that finishSelf can remove it
		// later.
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_follow);
		setStatusBar();

		// Registers the onEventMainThread handlers below; onDestroy unregisters them.
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		// Read before init because init selects the opening page and its first load from
		// mInitType.
		mInitType = intent.getIntExtra(WHICH_TYPE,FANS_INDEX);

		init();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	protected void init()
	{
		mTVTitle = (TextView) findViewById(R.id.idTitle);
		mIVBack = (ImageView) findViewById(R.id.idBack);

		mTVTitle.setText(getResources().getString(R.string.followTitle));
		mIVBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					onBackPressed();
				}
			}
		});

		initTab();
		initCursor();
		// initViewPager must run before the three list setups, because they look up their widgets
		// in the pages it inflates.
		initViewPager();

		initFans();
		initLookMe();
		initFollows();

		// Moving from the default page 1 to another page fires onPageSelected, which slides the
		// cursor; setRefreshing then starts the first load for the opening list.
		mVPFollow.setCurrentItem(mInitType);
		if(mInitType == FANS_INDEX)
		{
			mLVFans.setRefreshing();
		}
		else if(mInitType == FOLLOWS_INDEX)
		{
			mLVFollows.setRefreshing();
		}
		else if(mInitType == LOOKME_INDEX)
		{
			mLVLookMe.setRefreshing();
		}
	}

	protected void initTab()
	{
		mTVFans     = (TextView) findViewById(R.id.idTVFans);
		mTVLookMe   = (TextView) findViewById(R.id.idTVLookMe);
		mTVFollows  = (TextView) findViewById(R.id.idTVFollows);

		mTVFans.setText(getResources().getString(R.string.followFans));
		mTVLookMe.setText(getResources().getString(R.string.followLookMe));
		mTVFollows.setText(getResources().getString(R.string.followFollows));

		// Each tab only switches the pager; cursor movement and lazy loading happen in
		// TopicOnPageChangeListener.
		mTVFans.setOnClickListener   (new TabOnClickListener(FANS_INDEX));
		mTVLookMe.setOnClickListener (new TabOnClickListener(LOOKME_INDEX));
		mTVFollows.setOnClickListener(new TabOnClickListener(FOLLOWS_INDEX));
	}

	protected void initCursor()
	{
		mIVCursor = (ImageView) findViewById(R.id.idIVCursor);

		int screenW = Utility.getScreenWithInPix();

		Bitmap oldBM = BitmapFactory.decodeResource(getResources(), R.drawable.topic_cursor_line);
		// Scaled to a third of the screen width so that one cursor width equals one tab width; on
		// a 1080-pixel screen it becomes 360 pixels wide.
		Bitmap newBm = Bitmap.createScaledBitmap(oldBM, screenW / 3, oldBM.getHeight(), true);
		mIVCursor.setImageBitmap(newBm);

		mBmpWidth = newBm.getWidth();
		// Tabs sit side by side, so the step between tab positions is one cursor width.
		mOffset = mBmpWidth;

		Matrix matrix = new Matrix();
		// Places the cursor under page mCurIndex, which is still FANS_INDEX here, so it starts one
		// offset in, for example at 360 pixels; the slides in onPageSelected are measured from
		// this spot.
		matrix.postTranslate(mCurIndex * mOffset, 0);
		mIVCursor.setImageMatrix(matrix);
	}

	protected void initViewPager()
	{
		mVPFollow = (ViewPager) findViewById(R.id.idVPFollowPager);

		mListViews = new ArrayList<View>();

		LayoutInflater mInflater = getLayoutInflater();

		// All three pages use the same layout, so their widgets share ids and must be looked up
		// through each page's own view, as initFans and the others do.
		mListViews.add(mInflater.inflate(R.layout.item_viewpager_follow, null));
		mListViews.add(mInflater.inflate(R.layout.item_viewpager_follow, null));
		mListViews.add(mInflater.inflate(R.layout.item_viewpager_follow, null));

		mVPFollow.setAdapter(new TopicPagerAdapter(getApplicationContext(), mListViews));
		mVPFollow.setCurrentItem(mCurIndex);
		mVPFollow.setOnPageChangeListener(new TopicOnPageChangeListener());
	}

	protected void initFans()
	{
		// The fans list lives on page FANS_INDEX; initLookMe and initFollows repeat this setup on
		// their own pages.
		View view = mListViews.get(FANS_INDEX);
		mLVFans = (PullToRefreshListView) view.findViewById(R.id.idLVFollow);

		mRLFansTip = (RelativeLayout) view.findViewById(R.id.idTipContentLayout);
		mBtnFansRefresh = (ImageView) view.findViewById(R.id.idBtnRefresh);

		// mFansOnLoadMore is set by a field initializer, which runs before onCreate, so it is
		// already non-null here.
		mFansLoadMore = new LoadMoreFooter(this,mFansOnLoadMore);
		mLVFans.getRefreshableView().addFooterView(mFansLoadMore.getView());

		mFansList = new ArrayList<SmallUserInfo>();
		mMapFansRelationShip = new HashMap<String, RelationShipInfo>();
		mFansAdapter = new FollowAdapter(this,mFansList,mMapFansRelationShip);
		mLVFans.setAdapter(mFansAdapter);

		mLVFans.setOnRefreshListener(mFansListener);
		mLVFans.setOnItemClickListener(mFansItemClickListener);

		// The button on the empty-list tip hides the tip, shows the list again and restarts a
		// pull-down load.
		mBtnFansRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					mRLFansTip.setVisibility(View.GONE);
					mLVFans.setVisibility(View.VISIBLE);
					mLVFans.setRefreshing();
				}
			}
		});
	}

	protected void initLookMe()
	{
		View view = mListViews.get(LOOKME_INDEX);
		mLVLookMe = (PullToRefreshListView) view.findViewById(R.id.idLVFollow);

		mRLLookMeTip = (RelativeLayout) view.findViewById(R.id.idTipContentLayout);
		mBtnLookMeRefresh = (ImageView) view.findViewById(R.id.idBtnRefresh);

		mLookMeLoadMore = new LoadMoreFooter(this,mLookMeOnLoadMore);
		mLVLookMe.getRefreshableView().addFooterView(mLookMeLoadMore.getView());

		mLookMeList = new ArrayList<SmallUserInfo>();
		mMapLookMeRelationShip = new HashMap<String, RelationShipInfo>();
		mLookMeAdapter = new FollowAdapter(this,mLookMeList,mMapLookMeRelationShip);
		mLVLookMe.setAdapter(mLookMeAdapter);

		mLVLookMe.setOnRefreshListener(mLookMeListener);
		mLVLookMe.setOnItemClickListener(mLookMeItemClickListener);

		mBtnLookMeRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utility.isFastClick())
				{
					mRLLookMeTip.setVisibility(View.GONE);
					mLVLookMe.setVisibility(View.VISIBLE);
					mLVLookMe.setRefreshing();
				}
			}
		});
	}

	protected void initFollows()
	{
		View view = mListViews.get(FOLLOWS_INDEX);
		mLVFollows = (PullToRefreshListView) view.findViewById(R.id.idLVFollow);

		mRLFollowsTip = (RelativeLayout) view.findViewById(R.id.idTipContentLayout);
		mBtnFollowsRefresh = (ImageView) view.findViewById(R.id.idBtnRefresh);

		mFollowsLoadMore = new LoadMoreFooter(this, mFollowsOnLoadMore);
		mLVFollows.getRefreshableView().addFooterView(mFollowsLoadMore.getView());

		mFollowsList = new ArrayList<SmallUserInfo>();
		mMapFollowsRelationShip = new HashMap<String, RelationShipInfo>();
		mFollowsAdapter = new FollowAdapter(this, mFollowsList, mMapFollowsRelationShip);
		mLVFollows.setAdapter(mFollowsAdapter);

		mLVFollows.setOnRefreshListener(mFollowsListener);
		mLVFollows.setOnItemClickListener(mFollowsItemClickListener);

		mBtnFollowsRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!Utility.isFastClick())
				{
					mRLFollowsTip.setVisibility(View.GONE);
					mLVFollows.setVisibility(View.VISIBLE);
					mLVFollows.setRefreshing();
				}
			}
		});
	}

	/**
	 * Ends the refreshing state of the list named by type and passes true as the footer's has-more
	 * value. Users are merged only when the batch is non-empty, so an empty batch leaves the list
	 * and its visibility unchanged.
	 */
	public void onLoadSucceed(String type, List<SmallUserInfo> infoList, List<RelationShipInfo> relationList)
	{
		if(type.equals("1"))
		{
			mLVFans.onRefreshComplete();
			mFansLoadMore.setState(2, true);
		}
		else if(type.equals("4"))
		{
			mLVLookMe.onRefreshComplete();
			mLookMeLoadMore.setState(2, true);
		}
		else if(type.equals("0"))
		{
			mLVFollows.onRefreshComplete();
			mFollowsLoadMore.setState(2, true);
		}

		if(infoList != null && !infoList.isEmpty())
		{
			setUserData(type, infoList,relationList);
		}
	}

	/**
	 * Ends the list's refresh with the given has-more value, shows err and calls updateUI, so an
	 * empty list shows its tip layout with the refresh button. The no-more-data case from the
	 * contacts handler also arrives here, with bHasMore false.
	 */
	public void onLoadFailed(String type, String err,boolean bHasMore)
	{
		if(type.equals("1"))
		{
			mLVFans.onRefreshComplete();
			mFansLoadMore.setState(2, bHasMore);
		}
		else if(type.equals("4"))
		{
			mLVLookMe.onRefreshComplete();
			mLookMeLoadMore.setState(2, bHasMore);
		}
		else if(type.equals("0"))
		{
			mLVFollows.onRefreshComplete();
			mFollowsLoadMore.setState(2, bHasMore);
		}
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		updateUI(type);
	}

	/**
	 * Merges one batch into the list named by type. On a refresh the list and map are emptied
	 * first; otherwise the batch is appended. Relationships are keyed by account id, so a repeated
	 * id replaces the older entry. The whole list is then re-sorted and redrawn through updateUI.
	 */
	protected void setUserData(String type, List<SmallUserInfo> infoList,List<RelationShipInfo> relationList)
	{
		int i = 0;

		if(type.equals("1"))
		{
			if(mRefreshFans)
			{
				mFansList.clear();
				mMapFansRelationShip.clear();
			}

			for(i=0; i<infoList.size(); ++i)
			{
				// Converts the stored head image name into a URL in place before the row reaches
				// the adapter.
				dealHeadImage(infoList.get(i));
				mFansList.add(infoList.get(i));
			}

			if(relationList != null)
			{
				for(i=0; i<relationList.size(); ++i)
				{
					mMapFansRelationShip.put(relationList.get(i).getAccountid(),relationList.get(i));
				}
			}
			// The sort covers every page loaded so far, because the map keeps entries from earlier
			// appended batches.
			sortByTime(mFansList, mMapFansRelationShip);
		}
		else if(type.equals("4"))
		{
			if(mRefreshLookMe)
			{
				mLookMeList.clear();
				mMapLookMeRelationShip.clear();
			}

			for(i=0; i<infoList.size(); ++i)
			{
				dealHeadImage(infoList.get(i));
				mLookMeList.add(infoList.get(i));
			}

			if(relationList != null)
			{
				for(i=0; i<relationList.size(); ++i)
				{
					mMapLookMeRelationShip.put(relationList.get(i).getAccountid(), relationList.get(i));
				}
			}
			sortByTime(mLookMeList, mMapLookMeRelationShip);
		}
		else if(type.equals("0"))
		{
			if(mRefreshFollows)
			{
				mFollowsList.clear();
				mMapFollowsRelationShip.clear();
			}

			for(i=0; i<infoList.size(); ++i)
			{
				dealHeadImage(infoList.get(i));
				mFollowsList.add(infoList.get(i));
			}

			if(relationList != null)
			{
				for(i=0; i<relationList.size(); ++i)
				{
					mMapFollowsRelationShip.put(relationList.get(i).getAccountid(), relationList.get(i));
				}
			}
			sortByTime(mFollowsList, mMapFollowsRelationShip);
		}
		updateUI(type);
	}

	// Newest relationship first
	protected void sortByTime(List<SmallUserInfo> listInfo,final HashMap<String, RelationShipInfo> mapRsi)
	{
		// Nothing is sorted when the list or the map is null or empty. Every listed user is
		// expected to have a relationship under its account id, because the comparator reads the
		// timestamp directly.
		if(listInfo != null && listInfo.size() > 0
		&& mapRsi != null && mapRsi.size() > 0)
		{
			Collections.sort(listInfo, new Comparator<SmallUserInfo>()
			{
				@Override
				public int compare(SmallUserInfo lhs, SmallUserInfo rhs)
				{
					int lTime = mapRsi.get(lhs.getAccountid()).getTimestamp();
					int rTime = mapRsi.get(rhs.getAccountid()).getTimestamp();
					// Descending order: with lhs at 100 and rhs at 200 the result is 100, which is
					// positive, so rhs comes first.
					return (rTime - lTime);
				}
			});
		}
	}

	protected void dealHeadImage(SmallUserInfo info)
	{
		if(info != null)
		{
			String imgUrl = info.getHeadimage();
			// Replaces the head image name with the URL built from it, so each row is converted
			// once when it is added.
			imgUrl = OSSUtil.parserHeadNameToUrl(imgUrl);
			info.setHeadimage(imgUrl);
		}
	}

	/**
	 * Shows the list and notifies its adapter when it has rows; otherwise hides the list and shows
	 * the tip layout. Type strings other than "0", "1" and "4" change nothing.
	 */
	protected void updateUI(String type)
	{
		if(type.equals("1"))
		{
			if(mFansList.size() > 0)
			{
				mRLFansTip.setVisibility(View.GONE);
				mLVFans.setVisibility(View.VISIBLE);
				mFansAdapter.notifyDataSetChanged();
			}
			else
			{
				mRLFansTip.setVisibility(View.VISIBLE);
				mLVFans.setVisibility(View.GONE);
			}
		}
		else if(type.equals("4"))
		{
			if(mLookMeList.size() > 0)
			{
				mRLLookMeTip.setVisibility(View.GONE);
				mLVLookMe.setVisibility(View.VISIBLE);
				mLookMeAdapter.notifyDataSetChanged();
			}
			else
			{
				mRLLookMeTip.setVisibility(View.VISIBLE);
				mLVLookMe.setVisibility(View.GONE);
			}
		}
		else if(type.equals("0"))
		{
			if(mFollowsList.size() > 0)
			{
				mRLFollowsTip.setVisibility(View.GONE);
				mLVFollows.setVisibility(View.VISIBLE);
				mFollowsAdapter.notifyDataSetChanged();
			}
			else
			{
				mRLFollowsTip.setVisibility(View.VISIBLE);
				mLVFollows.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tab click handler bound to one page index; while the pager is null, a click does nothing.
	 */
	public class TabOnClickListener implements View.OnClickListener
	{
		private int index = 0;

		public TabOnClickListener(int index)
		{
			this.index = index;
		}

		@Override
		public void onClick(View v)
		{
			if(mVPFollow != null)
			{
				mVPFollow.setCurrentItem(index);
			}
		}
	}

	/**
	 * Slides the cursor from the old page to the new one, and starts a load for the new page when
	 * its list is empty.
	 */
	public class TopicOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		public void onPageSelected(int position)
		{
			Animation animation = null;
			switch(position)
			{
				// TranslateAnimation deltas are measured from the cursor's matrix position under
				// the fans tab, so fans is 0, follows is -mOffset and look-me is +mOffset. Moving
				// from follows to fans with mOffset 360 slides from -360 to 0.
				case FANS_INDEX:
					if(mCurIndex == FOLLOWS_INDEX)
					{
						animation = new TranslateAnimation(-mOffset, 0, 0, 0);
					}
					else if(mCurIndex == LOOKME_INDEX)
					{
						animation = new TranslateAnimation(mOffset, 0, 0, 0);
					}

					// Lazy load: an empty list is fetched when its page is shown, and a list that
					// already has rows is not reloaded.
					if(mFansList.size() <= 0)
					{
						mLVFans.setRefreshing();
					}
					break;
				case LOOKME_INDEX:
					if(mCurIndex == FOLLOWS_INDEX)
					{
						// From follows to look-me the cursor crosses two tabs, from -mOffset to
						// +mOffset.
						animation = new TranslateAnimation(-mOffset, mOffset, 0, 0);
					}
					else if(mCurIndex == FANS_INDEX)
					{
						animation = new TranslateAnimation(0, mOffset, 0, 0);
					}

					if(mLookMeList.size() <= 0)
					{
						mLVLookMe.setRefreshing();
					}
					break;
				case FOLLOWS_INDEX:
					if(mCurIndex == FANS_INDEX)
					{
						animation = new TranslateAnimation(0, -mOffset, 0, 0);
					}
					else if(mCurIndex == LOOKME_INDEX)
					{
						// From look-me to follows the cursor also crosses two tabs, from +mOffset
						// back to -mOffset.
						animation = new TranslateAnimation(mOffset, -mOffset, 0, 0);
					}

					if(mFollowsList.size() <= 0)
					{
						mLVFollows.setRefreshing();
					}
					break;
				default:
					break;
			}

			// Stored so the next page change slides from this page.
			mCurIndex = position;
			// Keeps the cursor at its end position after the 300 ms slide instead of snapping
			// back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mIVCursor.startAnimation(animation);
		}

		public void onPageScrollStateChanged(int state) {}
	}

	/**
	 * Uses the row id, narrowed to int, as the index into the fans adapter; the fast-click check
	 * drops repeated taps.
	 */
	private AdapterView.OnItemClickListener mFansItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(!Utility.isFastClick())
			{
				SmallUserInfo info = (SmallUserInfo)mFansAdapter.getItem(Long.valueOf(id).intValue());
				onClickUser(info);
			}
		}
	};

	/**
	 * Same lookup as the fans handler, against the look-me adapter.
	 */
	private AdapterView.OnItemClickListener mLookMeItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(!Utility.isFastClick())
			{
				SmallUserInfo info = (SmallUserInfo)mLookMeAdapter.getItem(Long.valueOf(id).intValue());
				onClickUser(info);
			}
		}
	};

	/**
	 * Same lookup as the fans handler, against the follows adapter.
	 */
	private AdapterView.OnItemClickListener mFollowsItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(!Utility.isFastClick())
			{
				SmallUserInfo info = (SmallUserInfo)mFollowsAdapter.getItem(Long.valueOf(id).intValue());
				onClickUser(info);
			}
		}
	};

	/**
	 * Stores the tapped row and its account id and shows the loading dialog. It then goes straight
	 * to onGetUinSucceed, which closes the dialog and opens the profile.
	 */
	protected void onClickUser(SmallUserInfo info)
	{
		if(info != null)
		{
			mCurSmallUserInfo = info;
			showTimeOutLoadDialog("获取信息中...");
			mCurClickAccountid = info.getAccountid();
			onGetUinSucceed(0,0);
		}
	}

	/**
	 * Builds the profile BaseInfo from the stored account id and, when a row is stored, its head
	 * image URL, nickname and gender as a short inside UnsignedByte. It then starts
	 * OthersInfoActivity with that BaseInfo under the extra "others_type". The click state is
	 * cleared afterwards so a later event cannot reuse it. The GetUinEventPkg handler also reaches
	 * this method when the result is ERROR_OK.
	 */
	public void onGetUinSucceed(long uid,long infoversion)
	{
		hideTimeOutLoadingDlg();

		BaseInfo baseInfo = new BaseInfo();
		baseInfo.setAccountId(mCurClickAccountid);
		if(mCurSmallUserInfo != null)
		{
			baseInfo.setHeadAddr(mCurSmallUserInfo.getHeadimage());
			baseInfo.setNickname(mCurSmallUserInfo.getNickname());
			baseInfo.setSex(new UnsignedByte(Integer.valueOf(mCurSmallUserInfo.getGender()).shortValue()));
		}

		Intent intent = new Intent(getApplicationContext(), OthersInfoActivity.class);
		intent.putExtra("others_type", baseInfo);
		startActivity(intent);

		mCurClickAccountid = "";
		mCurSmallUserInfo = null;
	}

	/**
	 * Closes the loading dialog and shows err; the stored click state is left as it is.
	 */
	public void onGetUinFailed(String err)
	{
		hideTimeOutLoadingDlg();
		Toast.makeText(this,err,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Footer callback for the fans list: only OnLoading acts, requesting the next page in append
	 * mode.
	 */
	private LoadMoreFooter.OnLoadMore mFansOnLoadMore = new LoadMoreFooter.OnLoadMore()
	{
		@Override
		public void OnStartLoad() {}

		@Override
		public void OnLoading()
		{
			mRefreshFans = false;
			mContactsModule.loadFans(mRefreshFans);
		}

		@Override
		public void OnLoaded() {}

		@Override
		public void OnNoMore() {}
	};

	/**
	 * Footer callback for the look-me list, requesting the next page in append mode.
	 */
	private LoadMoreFooter.OnLoadMore mLookMeOnLoadMore = new LoadMoreFooter.OnLoadMore()
	{
		@Override
		public void OnStartLoad() {}

		@Override
		public void OnLoading()
		{
			mRefreshLookMe = false;
			mContactsModule.loadLookedMe(mRefreshLookMe);
		}

		@Override
		public void OnLoaded() {}

		@Override
		public void OnNoMore() {}
	};

	/**
	 * Footer callback for the follows list, requesting the next page in append mode.
	 */
	private LoadMoreFooter.OnLoadMore mFollowsOnLoadMore = new LoadMoreFooter.OnLoadMore()
	{
		@Override
		public void OnStartLoad() {}

		@Override
		public void OnLoading()
		{
			mRefreshFollows = false;
			mContactsModule.loadFollows(mRefreshFollows);
		}

		@Override
		public void OnLoaded() {}

		@Override
		public void OnNoMore() {}
	};

	/**
	 * Pull-down sets the flag so the result replaces the list, and hides the load-more footer
	 * before the request. Pull-up asks for the next page in append mode, like the footer.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mFansListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefreshFans = true;
			mFansLoadMore.getView().setVisibility(View.GONE);
			mContactsModule.loadFans(mRefreshFans);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefreshFans = false;
			mContactsModule.loadFans(mRefreshFans);
		}
	};

	/**
	 * Same refresh and append behaviour as the fans listener, for the look-me list.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mLookMeListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefreshLookMe = true;
			mLookMeLoadMore.getView().setVisibility(View.GONE);
			mContactsModule.loadLookedMe(mRefreshLookMe);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefreshLookMe = false;
			mContactsModule.loadLookedMe(mRefreshLookMe);
		}
	};

	/**
	 * Same refresh and append behaviour as the fans listener, for the follows list.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mFollowsListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefreshFollows = true;
			mFollowsLoadMore.getView().setVisibility(View.GONE);
			mContactsModule.loadFollows(mRefreshFollows);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefreshFollows = false;
			mContactsModule.loadFollows(mRefreshFollows);
		}
	};

	public void onBackPressed()
	{
		super.onBackPressed();
		// Back also runs finishSelf, which removes the activity from the application's list before
		// finishing it.
		finishSelf();
	}

	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}

	/**
	 * Handles failure and timeout of a uin lookup, but only for events whose subscriber is this
	 * class; a timeout shows the request-timeout string.
	 */
	public void onEventMainThread(EventPkg event)
	{
		if(event.equals(EBEvent.EVENT_GETUID_FAILED))
		{
			if(SUBSCRIBER.equals(event.subscriber))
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
	 * Contacts results are routed by event type, not by subscriber. A success with count 0 or less
	 * counts as the end of the list, so the no-more string and a has-more of false go to
	 * onLoadFailed. Other successes hand over the users and relationships. A failure keeps
	 * has-more true so that loading can be tried again.
	 */
	public void onEventMainThread(ContactsEventPkg event)
	{
		if(event.equals(EBEvent.EVENT_GETCONTACTS_SUCCEED))
		{
			mLogger.i("event get contacts succeed...");
			FollowHRsp rsp = (FollowHRsp)event.getObj();

			if(rsp.getCount() <= 0)
			{
				String err = getResources().getString(R.string.noMoreTopic);
				onLoadFailed(event.getType(),err,false);
			}
			else
			{
				onLoadSucceed(event.getType(), rsp.getSimpleuserinfos(), rsp.getRelationships());
			}
		}
		else if(event.equals(EBEvent.EVENT_GETCONTACTS_FAILED))
		{
			mLogger.i("event get contacts failed...");
			onLoadFailed(event.getType(), event.content, true);
		}
	}

	/**
	 * Uin replies for this class open the profile when the result code equals ERROR_OK, and show
	 * the reply's error code otherwise.
	 */
	public void onEventMainThread(GetUinEventPkg event)
	{
		if(SUBSCRIBER.equals(event.subscriber))
		{
			mLogger.i("event get uin succeed...");
			GetUinRsp rsp = (GetUinRsp) event.getObj();
			if (rsp.getResult().getValue() == GetUinRsp.ERROR_OK)
			{
				onGetUinSucceed(rsp.getUid().getValue(), rsp.getInfoversion().getValue());
			}
			else
			{
				onGetUinFailed(rsp.getErrCode());
			}
		}
	}
}
