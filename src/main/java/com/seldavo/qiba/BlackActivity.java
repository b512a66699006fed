/*
 * Screen that lists the users returned by ContactsModule.loadBlack and lets the user remove one of
 * them. Loading is asynchronous: pull-down, pull-up and the load-more footer call loadBlack with
 * mRefresh set to replace or append. The results come back as EventBus events, and the
 * onEventMainThread methods pass them to onLoadSucceed or onLoadFailed. Tapping an entry opens a
 * dialog whose first action records the account id and calls modifyBlack, and the later modify
 * event removes that entry. The activity registers with the bus in onCreate and unregisters in
 * onDestroy, so results reach it only between the two.
 */
package com.seldavo.qiba;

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
import com.seldavo.adapter.FollowAdapter;
import com.seldavo.bean.RelationShipInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.httpmsg.FollowHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.ContactsEventPkg;
import com.seldavo.qiba.module.ContactsModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlackActivity extends BaseActivity 
{
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private PullToRefreshListView mLVBlack = null;
	/**
	 * Backing list shared with mBlackAdapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same object.
	 */
	private List<SmallUserInfo> mBlackList = null;
	/**
	 * Relationship records keyed by account id, also shared with the adapter and filled from the
	 * relation list of each loaded page.
	 */
	private HashMap<String, RelationShipInfo> mMapRelationShip = null;
	private FollowAdapter mBlackAdapter = null;
	private RelativeLayout mRLTipLayout = null;
	private ImageView mBtnRefresh = null;
	private LoadMoreFooter mLoadMoreFooter = null;
	/**
	 * True when the next result should replace the list (pull-down), false when it should be
	 * appended (pull-up or footer); setUserData reads it only when the response arrives.
	 */
	private boolean mRefresh = true;
	/**
	 * Account id of the entry being removed, held between the dialog action and the modify result
	 * event; reset to an empty string after success.
	 */
	private String mCurDeleteTargetid = null;
	private Logger mLogger = Logger.getLogger(BlackActivity.class);
	private ContactsModule mContactsModule = ContactsModule.getInstance();
	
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
		setContentView(R.layout.activity_black);
		setStatusBar();
		// Registration comes before init because init starts a refresh whose result is delivered
		// as an event.
		EventBus.getDefault().register(this);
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
		mTVTitle = (TextView)findViewById(R.id.idTitle);
		mIVBack = (ImageView)findViewById(R.id.idBack);
		mLVBlack = (PullToRefreshListView)findViewById(R.id.idLVBlack);
		mRLTipLayout = (RelativeLayout)findViewById(R.id.idTipContentLayout);
		mBtnRefresh = (ImageView)findViewById(R.id.idBtnRefresh);
		mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);
		mLVBlack.getRefreshableView().addFooterView(mLoadMoreFooter.getView());
		mTVTitle.setText(getResources().getString(R.string.blackTitle));
		mIVBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!Utility.isFastClick())
				{
				   onBackPressed();
				}
			}
		});
		mBtnRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!Utility.isFastClick())
				{
				   mLVBlack.setRefreshing();
				}
			}
		});
		mBlackList = new ArrayList<SmallUserInfo>();
		mMapRelationShip = new HashMap<String, RelationShipInfo>();
		mBlackAdapter = new FollowAdapter(this, mBlackList, mMapRelationShip);
		mLVBlack.setAdapter(mBlackAdapter);
		mLVBlack.setOnItemClickListener(mBlackItemClickListener);
		mLVBlack.setOnRefreshListener(mBlackRefreshListener);
		// Starts the first load at once through the pull-down listener, so mRefresh is true and
		// the list is replaced.
		mLVBlack.setRefreshing();
	}
	
	/**
	 * The adapter is refreshed only when there are entries; with none, the tip layout replaces the
	 * list.
	 */
	protected void updateUI()
	{
		if (mBlackList.size() > 0)
		{
			mRLTipLayout.setVisibility(View.GONE);
			mLVBlack.setVisibility(View.VISIBLE);
			mBlackAdapter.notifyDataSetChanged();
		}else{
			mRLTipLayout.setVisibility(View.VISIBLE);
			mLVBlack.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Ends the spinner and leaves the footer offering more; a null or empty page leaves the list
	 * and views as they were.
	 */
	public void onLoadSucceed(List<SmallUserInfo> infoList, List<RelationShipInfo> relationList)
	{
		mLVBlack.onRefreshComplete();
		mLoadMoreFooter.setState(2, true);
		if (infoList != null && !infoList.isEmpty())
		{
			setUserData(infoList, relationList);
		}
	}
	
	/**
	 * Also used for an empty page, with bHasMore false so the footer stops offering more; updateUI
	 * then shows the tip if nothing is loaded.
	 */
	public void onLoadFailed(String err, boolean bHasMore)
	{
		mLVBlack.onRefreshComplete();
		mLoadMoreFooter.setState(2, bHasMore);
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
		updateUI();
	}
	
	/**
	 * On a refresh the old entries and relationships are dropped first. Each user then gets its
	 * head image converted and is appended, and relationships are stored by account id, so a later
	 * page overwrites a repeated key. Example: with 10 entries shown and mRefresh false, a page of
	 * 10 leaves 20.
	 */
	protected void setUserData(List<SmallUserInfo> infoList, List<RelationShipInfo> relationList)
	{
		if (mRefresh)
		{
			mBlackList.clear();
			mMapRelationShip.clear();
		}
		for (int i = 0; i < infoList.size(); i ++)
		{
			dealHeadImage(infoList.get(i));
			mBlackList.add(infoList.get(i));
		}
		if (relationList != null)
		{
			for (int i = 0; i < relationList.size(); i ++)
			{
				mMapRelationShip.put(relationList.get(i).getAccountid(), relationList.get(i));
			}
		}
		updateUI();
	}
	
	protected void dealHeadImage(final SmallUserInfo info)
	{
		if (info != null)
		{
			String imgUrl = info.getHeadimage();
			// The stored head-image value is replaced in place by the URL OSSUtil derives from it.
			imgUrl = OSSUtil.parserHeadNameToUrl(imgUrl);
			info.setHeadimage(imgUrl);
		}
	}
	
	public void onDeleteBlackSucceed()
	{
		hideLoadingDlg();
		// Linear search by account id; only the first match is removed before the loop stops.
		for (int i = 0; i < mBlackList.size(); i ++)
		{
			if (mBlackList.get(i).getAccountid().equals(mCurDeleteTargetid))
			{
				mBlackList.remove(i);
				break;
			}
		}
		mCurDeleteTargetid = "";
		mBlackAdapter.notifyDataSetChanged();
	}
	
	public void onDeleteBlackFailed(String err)
	{
		hideLoadingDlg();
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	protected void onClickBlackUser(SmallUserInfo sInfo)
	{
		if (sInfo != null)
		{
			final SmallUserInfo info = sInfo;
			// Only the first operation carries an action; the other three callbacks are empty.
			DialogUtil.mutiOperateDialog(this, "", getResources().getString(R.string.blackDelete), null, null, null,
					new DialogUtil.MutiOperateDialogListenner()
					{
						@Override
						public void operate4(){}
						
						@Override
						public void operate3(){}
						
						@Override
						public void operate2(){}
						
						@Override
						public void operate1()
						{
							// Kept in a field because the success handler reads no id from the
							// event and uses this one to find the entry.
							mCurDeleteTargetid = info.getAccountid();
							showLoadingDlg("移出中...");
							mContactsModule.modifyBlack(mCurDeleteTargetid, 1);
						}
			});
		}
	}
	
	private AdapterView.OnItemClickListener mBlackItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			if (!Utility.isFastClick())
			{
			    // Looks the entry up by the row id passed to the listener, not by the position
			    // argument.
			    SmallUserInfo info = (SmallUserInfo) mBlackAdapter.getItem((int) arg3);
			    onClickBlackUser(info);
			}
		}
	};
	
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
			// Footer loads append: mRefresh false keeps the current entries when the page arrives.
			mRefresh = false;
			mContactsModule.loadBlack(mRefresh);
		}

		@Override
		public void OnLoaded()
		{
		}
	};
	 
	private PullToRefreshBase.OnRefreshListener2<ListView> mBlackRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefresh = true;
			// The footer is hidden during a full refresh.
			mLoadMoreFooter.getView().setVisibility(View.GONE);
			mContactsModule.loadBlack(mRefresh);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			mRefresh = false;
			mContactsModule.loadBlack(mRefresh);
		}
	};
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finishSelf();
	}
	
	/**
	 * Removes the activity from the application's activity list before finishing, then lets the
	 * base class run its own finishSelf.
	 */
	@Override
	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	/**
	 * A count of zero or less is treated as the end of data, so the no-more message is shown and
	 * the footer told there is no more; a failed load keeps bHasMore true so the footer can load
	 * again.
	 */
	public void onEventMainThread(ContactsEventPkg event)
	{
		if (event.equals(EBEvent.EVENT_GETCONTACTS_SUCCEED))
		{
			mLogger.i("event get blacks succeed...");
			FollowHRsp rsp = (FollowHRsp)event.getObj();
			if (rsp.getCount() <= 0)
			{
				String err = getResources().getString(R.string.noMoreTopic);
				onLoadFailed(err, false);
			}else{
				onLoadSucceed(rsp.getSimpleuserinfos(), rsp.getRelationships());
			}
		}else if (event.equals(EBEvent.EVENT_GETCONTACTS_FAILED))
		{
			mLogger.i("event get blacks failed...");
			onLoadFailed(event.content, true);
		}
	}
	
	/**
	 * Routes the remove result to the success or failure handler; both close the loading dialog
	 * opened by the dialog action.
	 */
	public void onEventMainThread(EventPkg event)
	{
		if (event.equals(EBEvent.EVENT_MODIFYBLACK_SUCCEED))
		{
			mLogger.i("event modify black succeed...");
			onDeleteBlackSucceed();
		}else if (event.equals(EBEvent.EVENT_MODIFYBLACK_FAILED))
		{
			mLogger.i("event modify black failed...");
			onDeleteBlackFailed(event.content);
		}
	}
}
