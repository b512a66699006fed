/*
 * Lists the members of the tribe passed in the TRIBE_INFO extra, grouped into three sections by
 * last update time, and opens a member's profile on tap. Loads go through TribeModule with the
 * tribe id, and results return as EventBus events handled on the main thread; pull-down sets
 * mRefresh to true for a fresh page, pull-up and the footer set it to false to append. setViewData
 * rebuilds mUserList on every result, inserting null placeholder rows for empty sections and
 * telling the adapter which section state each row index carries. Without a tribe in the intent
 * the activity closes at once.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.TribeUserAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.TribeInfo;
import com.seldavo.bean.TribeUserInfo;
import com.seldavo.bean.TribeUserStateInfo;
import com.seldavo.httpmsg.GetTribeUserListHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.TribeModule;
import com.seldavo.qiba.module.UserModule;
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
import java.util.Map;

public class TribeUserActivity extends BaseActivity
{
	public static final String TRIBE_INFO = "tribe_info";
	
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private PullToRefreshListView mLVTribeUser = null;
	private RelativeLayout mRLContentTip = null;
	private LoadMoreFooter mFooter = null;
	
	private List<TribeUserInfo> mUserList = null;
	private TribeUserAdapter mAdapter = null;
	
	private boolean mRefresh = true;
	
	private TribeInfo mTribeInfo = null;
	
	private Logger mLogger = Logger.getLogger(TribeUserActivity.class);
	private TribeModule mTribeModule = TribeModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	
	@Override
	protected void onPause()
	{
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_tribeuser);
		setStatusBar();
		
		// The sender must put a TribeInfo under TRIBE_INFO, as TribeFragment does; a missing extra
		// gives null and another Serializable type throws ClassCastException here.
		mTribeInfo = (TribeInfo) getIntent().getSerializableExtra(TRIBE_INFO);
		if (mTribeInfo == null)
			onBackPressed();
		else
		{
			// Registration and init run only when a tribe is present, because init reads its name
			// and the load listeners read its id.
			EventBus.getDefault().register(this);
			init();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	protected void init()
	{
		mTVTitle = (TextView)findViewById(R.id.idTitle);
		mIVBack = (ImageView)findViewById(R.id.idBack);
		mLVTribeUser = (PullToRefreshListView)findViewById(R.id.idLVUser);
		
		mTVTitle.setText(mTribeInfo.getTribename());
		mRLContentTip = (RelativeLayout)findViewById(R.id.idTipContentLayout);
		mIVBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		mRLContentTip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onClickContentTip();
			}
		});
		
		mFooter = new LoadMoreFooter(this, mOnLoadMore);
		mLVTribeUser.getRefreshableView().addFooterView(mFooter.getView());
		mLVTribeUser.setOnRefreshListener(mTribeUserRefreshListener);
		
		mUserList = new ArrayList<TribeUserInfo>();
		mAdapter = new TribeUserAdapter(this, mUserList);
		mAdapter.setOnClickTribeUserListener(mClickTribeUserListener);
		
		mLVTribeUser.setAdapter(mAdapter);
		// Entering the refreshing state drives the pull-down listener, which requests the first
		// page for this tribe.
		mLVTribeUser.setRefreshing();
	}
	
	protected void onClickContentTip()
	{
		mLVTribeUser.setVisibility(View.VISIBLE);
		mRLContentTip.setVisibility(View.GONE);
		mLVTribeUser.setRefreshing();
	}
	
	private TribeUserAdapter.OnClickTribeUserListener mClickTribeUserListener = new TribeUserAdapter.OnClickTribeUserListener() {
		
		@Override
		public void onClickTribeUser(TribeUserInfo info)
		{
			onClickUser(info);
		}
	};
	
	private void onClickUser(TribeUserInfo info)
	{
		if (info != null)
		{
			// Tapping your own row only shows a toast; this needs getAccountid to be non-null.
			if (info.getAccountid().equals(mUserModule.getSelfAccountid()))
				Toast.makeText(this, getResources().getString(R.string.topicYourself), Toast.LENGTH_SHORT).show();
			else
			{
				BaseInfo baseInfo = new BaseInfo();
				baseInfo.setAccountId(info.getAccountid());
				baseInfo.setHeadAddr(info.getHeadimage());
				baseInfo.setNickname(info.getNickname());
				// The gender value is narrowed to a short and wrapped in UnsignedByte to fill the
				// sex field of the BaseInfo passed on.
				baseInfo.setSex(new UnsignedByte(Integer.valueOf(info.getGender()).shortValue()));
				Intent intent = new Intent(this, OthersInfoActivity.class);
				// OthersInfoActivity receives the BaseInfo under the "others_type" key.
				intent.putExtra("others_type", baseInfo);
				startActivity(intent);
			}
		}
	}
	
	public void onLoadTribeSucceed(List<TribeUserInfo> infoList, boolean bHasMore)
	{
		mLVTribeUser.onRefreshComplete();
		mFooter.setState(2, bHasMore);
		//更新UI
		setViewData(infoList);
		updateNearTribeUI();
	}
	
	public void onLoadTribeFailed(String err)
	{
		mLVTribeUser.onRefreshComplete();
		// On failure the footer still gets true for hasMore and mUserList is left untouched before
		// the UI refresh.
		mFooter.setState(2, true);
		//更新UI
		updateNearTribeUI();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	protected void setViewData(List<TribeUserInfo> infoList)
	{
		if (infoList != null)
		{
			// A load-more page is sectioned together with the users already listed, so each
			// section keeps one header and no placeholder repeats.
			List<TribeUserInfo> shownList = new ArrayList<TribeUserInfo>();
			if (!mRefresh)
			{
				for (TribeUserInfo shown : mUserList)
				{
					if (shown != null)
						shownList.add(shown);
				}
			}
			// mUserList is cleared on every result, including load-more, because the rows worth
			// keeping were already copied into shownList.
			mUserList.clear();
			
			// Keying on TribeUserInfo collapses entries that its equals and hashCode treat as
			// equal, and loses the server order, which the sort below replaces with update-time
			// order.
			HashMap<TribeUserInfo, Integer> mapSort = new HashMap<TribeUserInfo, Integer>();
			for (int i = 0; i < infoList.size(); i++)
			{
				TribeUserInfo result = infoList.get(i);
				mapSort.put(result, result.getUpdatetime());
			}
			List<Map.Entry<TribeUserInfo, Integer>> listSort = new ArrayList<Map.Entry<TribeUserInfo, Integer>>(mapSort.entrySet());
			// This branch runs when nothing is listed and adds one null placeholder row per
			// section, at indexes 0 to 2.
			if(listSort.size() <= 0 && shownList.isEmpty())
			{
				mUserList.add(null);
				mAdapter.setUserState(0, new TribeUserStateInfo(0, "今天来过"));
				mUserList.add(null);
				mAdapter.setUserState(1, new TribeUserStateInfo(0, "昨天"));
				mUserList.add(null);
				mAdapter.setUserState(2, new TribeUserStateInfo(0, "更早"));
			}
			else
			{
				// newest update time first
				Collections.sort(listSort, new Comparator<Map.Entry<TribeUserInfo, Integer>>() {   
				 
					public int compare(Map.Entry<TribeUserInfo, Integer> o1, Map.Entry<TribeUserInfo, Integer> o2)
					{      
						// Subtracting o1 from o2 sorts newest first: entries with 300 and 100
						// compare as 100 - 300 = -200, so 300 comes first.
						return (o2.getValue() - o1.getValue());  
					}
				});
				List<TribeUserInfo> todaylist = new ArrayList<TribeUserInfo>();
				List<TribeUserInfo> yesterdaylist = new ArrayList<TribeUserInfo>();
				List<TribeUserInfo> beforeyeslist = new ArrayList<TribeUserInfo>();
				// users already listed keep their order and their head URLs
				for (TribeUserInfo shown : shownList)
				{
					// Rows already shown are bucketed before the new page, so within each section
					// they stay ahead of the new users and keep their order; they are not passed
					// through OSSUtil again.
					if(Utility.parseDate(shown.getUpdatetime()) == 1)
						todaylist.add(shown);
					else if(Utility.parseDate(shown.getUpdatetime()) == 2)
						yesterdaylist.add(shown);
					else
						beforeyeslist.add(shown);
				}
				for(int i = 0; i < listSort.size(); i++)
				{
					TribeUserInfo info = listSort.get(i).getKey();
					
					String head = info.getHeadimage();
  					// Only users from the new page get their head image name converted to a URL.
  					head = OSSUtil.parserHeadNameToUrl(head);
  					info.setHeadimage(head);
  					
					// 1 = today, 2 = yesterday, otherwise earlier
					if(Utility.parseDate(info.getUpdatetime()) == 1)
						todaylist.add(info);
					else if(Utility.parseDate(info.getUpdatetime()) == 2)
						yesterdaylist.add(info);
					else
						beforeyeslist.add(info);
				}
				// index always equals the position of the next row in mUserList, so each
				// setUserState call matches the row just added. State codes: 0 marks a
				// placeholder, 2, 3 and 4 the first row of the today, yesterday and earlier
				// sections, and 1 every later row. Example: two users today, none yesterday and
				// one earlier give rows [u1, u2, null, u3] with states 2, 1, 0, 4.
				int index = 0;
				if(todaylist.isEmpty())
				{
					mUserList.add(null);
					mAdapter.setUserState(index, new TribeUserStateInfo(0, "今天来过"));
					index++;
				}
				else
				{
					for(int i = 0; i < todaylist.size(); i++)
					{
						mUserList.add(todaylist.get(i));
						if(i == 0)
							mAdapter.setUserState(index, new TribeUserStateInfo(2, "今天来过"));
						else
							mAdapter.setUserState(index, new TribeUserStateInfo(1, "今天来过"));
						index++;
					}
				}
				if(yesterdaylist.isEmpty())
				{
					mUserList.add(null);
					mAdapter.setUserState(index, new TribeUserStateInfo(0, "昨天"));
					index++;
				}
				else
				{
					for(int i = 0; i < yesterdaylist.size(); i++)
					{
						mUserList.add(yesterdaylist.get(i));
						if(i == 0)
							mAdapter.setUserState(index, new TribeUserStateInfo(3, "昨天"));
						else
							mAdapter.setUserState(index, new TribeUserStateInfo(1, "昨天"));
						index++;
					}
				}
				if(beforeyeslist.isEmpty())
				{
					mUserList.add(null);
					mAdapter.setUserState(index, new TribeUserStateInfo(0, "更早"));
					index++;
				}
				else
				{
					for(int i = 0; i < beforeyeslist.size(); i++)
					{
						mUserList.add(beforeyeslist.get(i));
						if(i == 0)
							mAdapter.setUserState(index, new TribeUserStateInfo(4, "更早"));
						else
							mAdapter.setUserState(index, new TribeUserStateInfo(1, "更早"));
						index++;
					}
				}
			}
		}
	}
	
	protected void updateNearTribeUI()
	{
		// After any non-null result each of the three sections adds at least one row, so the tip
		// appears only when no result has been applied yet, for example when the first load
		// failed.
		if(mUserList.size() <= 0)
		{
			mLVTribeUser.setVisibility(View.GONE);
			mRLContentTip.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			mLVTribeUser.setVisibility(View.VISIBLE);
			mRLContentTip.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}
	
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
			mRefresh = false;
			// Load-more requests the next page of the same tribe, and the rows already shown are
			// merged with it in setViewData.
			mTribeModule.loadTribeUserList(false, mTribeInfo.getTribeid());
		}
		
		@Override
		public void OnLoaded()
		{
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mTribeUserRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefresh = true;
			mTribeModule.loadTribeUserList(true, mTribeInfo.getTribeid());
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefresh = false;
			mTribeModule.loadTribeUserList(false, mTribeInfo.getTribeid());
		}
	};
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// finishSelf removes this activity from the application's activity list before finishing
		// it.
		finishSelf();
	}
	
	@Override
	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	public void onEventMainThread(EventPkg event)
	{
		if (event.equals(EBEvent.EVENT_GETTRIBEUSERLIST_FAILED))
		{
			mLogger.i("event tribe user failed...");
			onLoadTribeFailed(event.content);
		}
	}
	
	public void onEventMainThread(GetTribeUserListHRsp rsp)
	{
		mLogger.i("event tribe user succeed...");
		if (rsp == null)
		{
			mLVTribeUser.onRefreshComplete();
		}
		else
		{
			boolean bHasMore = false;
			// A full page means more may follow: with a wanted count of 20, a page of 20 users
			// sets hasMore and a page of 5 clears it.
			if (rsp.getUserlist().size() >= mTribeModule.getTribeUserWantCount())
				bHasMore = true;
			onLoadTribeSucceed(rsp.getUserlist(), bHasMore);
		}
	}
}
