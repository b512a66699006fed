/*
 * Shows nearby tribes in a pull-to-refresh list with a load-more footer, loading pages through
 * TribeModule and receiving results as EventBus events handled on the main thread. Pull-down sets
 * mRefresh to true and asks for a fresh page, while pull-up and the footer set it to false and ask
 * for the next page. setViewData uses that flag to choose between replacing and appending. Each
 * result updates the footer, then the list, then switches between the list and the tip layout
 * depending on whether any tribe is held. Tapping a tribe opens TribeUserActivity with that
 * TribeInfo.
 */
package com.seldavo.qiba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.adapter.NearTribeAdapter;
import com.seldavo.bean.TribeInfo;
import com.seldavo.httpmsg.GetNearTribeListHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.TribeModule;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TribeFragment extends Fragment
{
	private View mView = null;
	
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private TextView mTVRadar = null;
	private PullToRefreshListView mLVNearTribe = null;
	private RelativeLayout mRLNearTribeTip = null;
	private LoadMoreFooter mFooter = null;
	
	/**
	 * Set in onAttach by casting the host, so this fragment can only be attached to a
	 * HomeActivity; any other host throws ClassCastException.
	 */
	private HomeActivity mActivity = null;
	
	private List<TribeInfo> mNearTribeList = null;
	private NearTribeAdapter mTribeAdapter = null;
	
	/**
	 * Written by each listener just before it starts a load and read when the result arrives: true
	 * makes the next successful page replace mNearTribeList, false appends it.
	 */
	private boolean mRefresh = true;
	
	private Logger mLogger = Logger.getLogger(TribeFragment.class);
	private TribeModule mTribeModule = TribeModule.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_tribe, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mLogger.i("onActivityCreated...");
		init();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		mActivity = (HomeActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		mLogger.i("onStart...");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		mLogger.i("onStop...");
	}
	
	protected void init()
	{
		mTVTitle = (TextView)mView.findViewById(R.id.idTitle);
		mIVBack = (ImageView)mView.findViewById(R.id.idBack);
		mTVRadar = (TextView)mView.findViewById(R.id.idTVRadar);
		
		mTVTitle.setText(getResources().getString(R.string.tabTribeName));
		mIVBack.setVisibility(View.GONE);
		mTVRadar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if (!Utility.isFastClick())
				{
					Intent intent = new Intent(mActivity.getApplicationContext(), RadarSettingActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// Registering here is what routes load results to the two onEventMainThread methods; it
		// lasts until onDestroy.
		EventBus.getDefault().register(this);
		
		// initTribe must run first because it assigns mLVNearTribe. The following setRefreshing
		// puts the list into its refreshing state, which with this library calls the pull-down
		// listener and so starts the first load.
		initTribe();
		//自动加载附近的部落
		mLVNearTribe.setRefreshing();
	}
	
	private void initTribe()
	{
		mFooter = new LoadMoreFooter(mActivity, mOnLoadMore);
		mLVNearTribe = (PullToRefreshListView)mView.findViewById(R.id.idLVTribe);
		mRLNearTribeTip = (RelativeLayout)mView.findViewById(R.id.idTipContentLayout);
		
		// The footer goes onto the inner ListView, not the pull-to-refresh wrapper, and is added
		// before setAdapter.
		mLVNearTribe.getRefreshableView().addFooterView(mFooter.getView());
		mRLNearTribeTip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if (!Utility.isFastClick())
					onClickTribeTip();
			}
		});
		mLVNearTribe.setOnRefreshListener(mNearTribeRefreshListener);
		
		mNearTribeList = new ArrayList<TribeInfo>();
		mTribeAdapter = new NearTribeAdapter(mActivity, mNearTribeList);
		mTribeAdapter.setOnClickTribeListener(mClickTribeListener);
		
		mLVNearTribe.setAdapter(mTribeAdapter);
	}
	
	protected void onClickTribeTip()
	{
		// The tip is visible only while the list is empty; tapping it brings the list back and
		// retries with a fresh pull-down load.
		mLVNearTribe.setVisibility(View.VISIBLE);
		mRLNearTribeTip.setVisibility(View.GONE);
		mLVNearTribe.setRefreshing();
	}
	
	public void onLoadTribeSucceed(List<TribeInfo> infoList, boolean bHasMore)
	{
		mLVNearTribe.onRefreshComplete();
		// hasMore comes from comparing the page size with the wanted count in the response
		// handler.
		mFooter.setState(2, bHasMore);
		//更新UI
		setViewData(infoList);
		updateNearTribeUI();
	}
	
	public void onLoadTribeFailed(String err)
	{
		mLVNearTribe.onRefreshComplete();
		// On failure hasMore is passed as true and the list keeps what it already held, so the tip
		// appears only if nothing had been loaded before.
		mFooter.setState(2, true);
		//更新UI
		updateNearTribeUI();
		Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
	}
	
	protected void setViewData(List<TribeInfo> infoList)
	{
		if (infoList != null)
		{
			// A pull-down result replaces the list; a load-more result is appended after the rows
			// already shown.
			if (mRefresh)
				mNearTribeList.clear();
			for (int i = 0; i < infoList.size(); i++)
			{
				TribeInfo info = infoList.get(i);
				
				// The stored image name is turned into a URL by OSSUtil and written back into the
				// same TribeInfo object before it is listed.
				String tribeimage = info.getTribeimage();
				tribeimage = OSSUtil.parserTribeNameToUrl(tribeimage);
				info.setTribeimage(tribeimage);
				
				mNearTribeList.add(info);
			}
		}
	}
	
	protected void updateNearTribeUI()
	{
		// The adapter is notified in both branches because the backing list may have been cleared
		// or grown either way.
		if(mNearTribeList.size() <= 0)
		{
			mLVNearTribe.setVisibility(View.GONE);
			mRLNearTribeTip.setVisibility(View.VISIBLE);
			mTribeAdapter.notifyDataSetChanged();
		}
		else
		{
			mLVNearTribe.setVisibility(View.VISIBLE);
			mRLNearTribeTip.setVisibility(View.GONE);
			mTribeAdapter.notifyDataSetChanged();
		}
	}
	
	private NearTribeAdapter.OnClickTribeListener mClickTribeListener = new NearTribeAdapter.OnClickTribeListener() {
		
		@Override
		public void onClickTribe(TribeInfo info)
		{
			onClickTribeInfo(info);
		}
	};
	
	private void onClickTribeInfo(TribeInfo info)
	{
		if (info != null)
		{
			Intent intent = new Intent(mActivity, TribeUserActivity.class);
			intent.putExtra(TribeUserActivity.TRIBE_INFO, info);
			startActivity(intent);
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
			// Load-more asks for the next page, so the result must be appended rather than replace
			// the list.
			mTribeModule.loadNearTribeList(false);
		}
		
		@Override
		public void OnLoaded()
		{
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mNearTribeRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefresh = true;
			mTribeModule.loadNearTribeList(true);
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefresh = false;
			mTribeModule.loadNearTribeList(false);
		}
	};
	
	public void finish()
	{
		
	}
	
	public void onEventMainThread(EventPkg event)
	{
		// Only the near-tribe failure event is handled here; any other EventPkg is ignored. Its
		// content is shown to the user as the error text.
		if (event.equals(EBEvent.EVENT_GETNEARTRIBELIST_FAILED))
		{
			mLogger.i("event near tribe failed...");
			onLoadTribeFailed(event.content);
		}
	}
	
	public void onEventMainThread(GetNearTribeListHRsp rsp)
	{
		mLogger.i("event near tribe succeed...");
		// A null response only stops the refresh animation; the footer, list and tip stay as they
		// were.
		if (rsp == null)
		{
			mLVNearTribe.onRefreshComplete();
		}
		else
		{
			boolean bHasMore = false;
			// A full page means more may follow: with a wanted count of 20, a page of 20 sets
			// hasMore, a page of 7 does not.
			if (rsp.getTribelist().size() >= mTribeModule.getNearTribeWantCount())
				bHasMore = true;
			onLoadTribeSucceed(rsp.getTribelist(), bHasMore);
		}
	}
}
