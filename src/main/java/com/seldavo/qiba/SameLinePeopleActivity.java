/*
 * Shows the users who follow the same bus line as the FollowedLineInfo passed in the intent, with
 * pull-down refresh and pull-up or footer load-more paging. Each gesture sets mRefresh and calls
 * BusModule.loadSameLineUsers tagged with SUBSCRIBER; results arrive as EventBus events on the
 * main thread, are filtered by that tag, and are merged into a LinkedHashMap keyed by account id
 * that the adapter reads directly. mRefresh, set before every request, decides whether the next
 * result replaces the map or extends it. Tapping another user opens OthersInfoActivity with a
 * BaseInfo built from the tapped row and then closes this screen.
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
import com.seldavo.adapter.NearUserAdapter;
import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.FollowedLineInfo;
import com.seldavo.bean.NearUserInfo;
import com.seldavo.httpmsg.NearUserListHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.BusModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.GetUinEventPkg;
import com.seldavo.qiba.module.NearUsersEventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.GetUinRsp;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.List;

/**********************************************
 * 同路的人界面
 * 
 **********************************************/
public class SameLinePeopleActivity extends BaseActivity {
    /**  订阅者 */
    private static final String SUBSCRIBER = SameLinePeopleActivity.class.getName();
    
    /** intent key：上一个界面传递过来的关注线路信息 */
    public static final String FOLLOWED_LINEINFO = "followed_lineinfo";
    
    /** 标题 */
    private TextView mTVTitle = null;
    /** 返回图标 */
    private ImageView mIVBack = null;
    /** 最新关注人列表 */
    private PullToRefreshListView mLVNearPeople = null;
    /** 最新关注人提示布局 */
    private RelativeLayout mRLNearPeopleTip = null;
    
    /** 最新关注人信息映射 */
    private LinkedHashMap<String, NearUserInfo> mMapNearUsers = null;
    /** 最新关注人适配器 */
    private NearUserAdapter mNearUserAdapter = null;
    /** 区分刷新和加载更多的标识 */
    private boolean mRefresh = true;
    /** 最后一次刷新时间 */
    private String mLatestRefreshTime = null;
    /** 加载更多 */
    private LoadMoreFooter mLoadMoreFooter = null;
    
    /** 关注的线路信息 */
    private FollowedLineInfo mLineInfo = null;
    /** 临时保存被点击的用户信息 */
    private NearUserInfo mCurSmallUserInfo = null;
    
    /** 日志记录器 */
    private Logger mLogger = Logger.getLogger(SameLinePeopleActivity.class);
    
    private BusModule mBusModule = BusModule.getInstance();
    private UserModule mUserModule = UserModule.getInstance();
    
    /** 加载更多回调 */
    private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
        
        @Override
        public void OnStartLoad() {
        }
        
        @Override
        public void OnNoMore() {
        }
        
        @Override
        public void OnLoading() {
            // Marks the request as a page append, so setViewData keeps the users already in the
            // map instead of clearing it.
            mRefresh = false;
            mBusModule.loadSameLineUsers(mRefresh, mLineInfo.getCityid(), mLineInfo.getLinename(), 
                    mLineInfo.getDirection(), SUBSCRIBER);
        }
        
        @Override
        public void OnLoaded() {
        }
    };
    
    /**最新关注人刷新回调*/
    private PullToRefreshBase.OnRefreshListener2<ListView> mNearListRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 如果是下拉刷新
            mRefresh = true;
            // The load-more footer is hidden while a full refresh runs; it is not shown again in
            // this method.
            mLoadMoreFooter.getView().setVisibility(View.GONE);
            // The label shows the previous refresh time, and the current time is stored just after
            // for the next pull. So the first pull keeps the library's default label, and the
            // second pull shows the time of the first.
            if (mLatestRefreshTime != null && !mLatestRefreshTime.isEmpty()) {
                mLVNearPeople.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                        mLatestRefreshTime);
            }
            mLatestRefreshTime = getResources().getString(R.string.preTimeRefresh)
                    + Utility.convertToTimeHM(Utility.getCurrentTS());
            // mRefresh is true here, so the result of this request replaces the whole map.
            mBusModule.loadSameLineUsers(mRefresh, mLineInfo.getCityid(), mLineInfo.getLinename(), 
                            mLineInfo.getDirection(), SUBSCRIBER);
        }
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 如果是底部上拉刷新
            mRefresh = false;
            // Pull-up paging uses the same request as the footer with mRefresh false, so its
            // result is appended.
            mBusModule.loadSameLineUsers(mRefresh, mLineInfo.getCityid(), mLineInfo.getLinename(), 
                    mLineInfo.getDirection(), SUBSCRIBER);
        }
    };
    
    /**列表点击监听*/
    private AdapterView.OnItemClickListener mNearClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // Rapid repeated taps are dropped so that only one profile screen is opened.
            if (!Utility.isFastClick()) {
                // Looks the row up by its item id (arg3), not its position (arg2), so this relies
                // on the adapter's ids being usable as indexes into getItem.
                NearUserInfo info = (NearUserInfo) mNearUserAdapter.getItem(
                        Long.valueOf(arg3).intValue());
                onClickUser(info);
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
        // Registered in the application's activity list; finishSelf removes it again.
        QiBaApplication.getApplication().addActivity(this);
        setContentView(R.layout.activity_samelinepeople); 
        setStatusBar();
        // 注册事件
        EventBus.getDefault().register(this);
        
        // Without line info no request can be built, so the screen closes before init. Every
        // listener set up in init assumes mLineInfo is non-null.
        mLineInfo = (FollowedLineInfo) getIntent().getSerializableExtra(
                FOLLOWED_LINEINFO);
        if (mLineInfo == null) {
            onBackPressed();
            return;
        }
        init();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册事件
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * The footer is added before setAdapter, as older ListView versions require. The adapter is
     * given the same map instance that setViewData fills, so notifyDataSetChanged in updateUI is
     * enough to show new data.
     */
    protected void init() {
        // 初始化视图
        mTVTitle = (TextView)findViewById(R.id.idTitle);
        mIVBack = (ImageView)findViewById(R.id.idBack);
        mLVNearPeople = (PullToRefreshListView)findViewById(
                R.id.idLVPeople);
        mRLNearPeopleTip = (RelativeLayout)findViewById(
                R.id.idTipContentLayout);
        mTVTitle.setText(getResources().getString(R.string.samelineTitle));
        
        // 初始化数据
        // 加载更多
        mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);
        mLVNearPeople.getRefreshableView().addFooterView(
                mLoadMoreFooter.getView());
        // 最新关注人刷新监听
        mLVNearPeople.setOnRefreshListener(mNearListRefreshListener);
        // 设置点击事件
        mLVNearPeople.setOnItemClickListener(mNearClickListener);
        // 返回按钮响应
        mIVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // The tip layout is only visible when the map is empty. Tapping it shows the list again,
        // and setRefreshing starts the pull-down refresh path.
        mRLNearPeopleTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 并显示刷新进度条
                mRLNearPeopleTip.setVisibility(View.GONE);
                mLVNearPeople.setVisibility(View.VISIBLE);
                mLVNearPeople.setRefreshing();
            }
        });
        
        // 初始化近似用户adapter
        mMapNearUsers = new LinkedHashMap<String, NearUserInfo>();
        mNearUserAdapter = new NearUserAdapter(this, mMapNearUsers, false);
        mLVNearPeople.setAdapter(mNearUserAdapter);
        // 设置刷新并刷新数据
        mLVNearPeople.setRefreshing();
    }
    
    /**
     * A null row is ignored, and tapping your own account only shows a toast. For anyone else the
     * row is saved and the profile is opened at once by calling onGetUinSucceed with zeros, which
     * that method does not read.
     */
    protected void onClickUser(NearUserInfo info) {
        if (info != null) {
            if (info.getAccountid().equals(mUserModule.getSelfInfo()
                    .getAccountid())) {
                Toast.makeText(
                        this, getResources().getString(
                        R.string.topicYourself), Toast.LENGTH_SHORT).show();
            } else {
                mCurSmallUserInfo = info;
                showTimeOutLoadDialog("");
                onGetUinSucceed(0,0);
            }
        }
    }
    
    /**
     * Called directly from onClickUser and also from the GetUin event handler. If no row is saved,
     * for example when a late event arrives after the saved row was cleared, an empty BaseInfo is
     * still sent. The gender is narrowed to a short for UnsignedByte. The saved row is cleared and
     * this screen is closed, so Back from the profile skips it.
     */
    public void onGetUinSucceed(long uid, long infoversion) {
        hideTimeOutLoadingDlg();
        
        BaseInfo baseInfo = new BaseInfo();
        if (mCurSmallUserInfo != null) {
            baseInfo.setAccountId(mCurSmallUserInfo.getAccountid());
            baseInfo.setHeadAddr(mCurSmallUserInfo.getHeadimage());
            baseInfo.setNickname(mCurSmallUserInfo.getNickname());
            baseInfo.setSex(new UnsignedByte(Integer.valueOf(mCurSmallUserInfo
                    .getGender()).shortValue()));
        }
        
        Intent intent = new Intent(this, OthersInfoActivity.class);
        intent.putExtra("others_type", baseInfo);
        startActivity(intent);
        mCurSmallUserInfo = null;
        
        onBackPressed();
    }
    
    /**
     * Closes the loading dialog opened in onClickUser and shows the reason.
     */
    public void onGetUinFailed(String err) {
        hideTimeOutLoadingDlg();
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Stops the refresh spinner and sets the footer state before merging, so the list is redrawn
     * once in updateUI with the merged data.
     */
    public void onLoadUsersSucceed(List<NearUserInfo> infoList) {
        // 刷新完成
        mLVNearPeople.onRefreshComplete();
        // 设置加载状态
        mLoadMoreFooter.setState(2, true);
        
        // 设置用户数据
        setViewData(infoList);
        // 刷新列表
        updateUI();
    }
    
    /**
     * The map is left unchanged on failure. bHasMore is true for a failed request and false when
     * the server returned zero users.
     */
    public void onLoadUsersFailed(String err, boolean bHasMore) {
        // 刷新完成
        mLVNearPeople.onRefreshComplete();
        // 设置加载状态
        mLoadMoreFooter.setState(2, bHasMore);
        // 刷新列表
        updateUI();
        // 弹出错误提示
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * A null list leaves the map untouched, even on a refresh. Users are keyed by account id, so a
     * user repeated on a later page overwrites its entry but keeps its place: page one A,B and
     * page two B,C give A,B,C with B's newer data. Head image names are turned into URLs before
     * they are stored.
     */
    protected void setViewData(List<NearUserInfo> infoList) {
        if (infoList != null) {
            if (mRefresh) {
                mMapNearUsers.clear();
            }
            for (int i = 0; i < infoList.size(); i++) {
                NearUserInfo info = infoList.get(i);
                
                String headImg = info.getHeadimage();
                headImg = OSSUtil.parserHeadNameToUrl(headImg);
                info.setHeadimage(headImg);
                mMapNearUsers.put(info.getAccountid(), info);
            }
        }
    }
    
    /**
     * Swaps between the list and the empty tip depending on whether the map holds any user.
     */
    protected void updateUI() {
        if (mMapNearUsers.size() <= 0) {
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
     * Goes through finishSelf so the screen is also removed from the application's activity list.
     */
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
    
 //====================================事件处理=========================================================================================//
    
    public void onEventMainThread(EventPkg event) {
        // Failure and timeout events are shared; only those tagged with this screen's SUBSCRIBER
        // are handled here.
        if (event.equals(EBEvent.EVENT_GETSAMELINEUSERS_FAILED)) {
            if (SUBSCRIBER.equals(event.subscriber)) {
                mLogger.i("event get same line users failed...");
                onLoadUsersFailed(event.content, true);
            }
        }
        else if (event.equals(EBEvent.EVENT_GETUID_TIMEOUT)) {
            if (SUBSCRIBER.equals(event.subscriber)) {
                onGetUinFailed(getResources().getString(R.string.reqTimeout));
            }
        }
    }
    
    public void onEventMainThread(NearUsersEventPkg event) {
        if (SUBSCRIBER.equals(event.subscriber)) {
            mLogger.i("event get same line users succeed...");
            NearUserListHRsp rsp = (NearUserListHRsp) event.getObj();
            // A count of zero counts as a failure with no more pages, so a refresh that returns
            // nobody keeps the previous list and shows the server's error message.
            if (rsp.getCount() > 0) {
                onLoadUsersSucceed(rsp.getUserlist());
            }
            else {
                onLoadUsersFailed(rsp.getErrmsg(), false);
            }
        }
    }
    
    public void onEventMainThread(GetUinEventPkg event) {
        if (SUBSCRIBER.equals(event.subscriber)) {
            mLogger.i("event get uin succeed...");
            GetUinRsp rsp = (GetUinRsp) event.getObj();
            // On success the uid and info version are passed on, but onGetUinSucceed builds the
            // profile only from the saved row.
            if (rsp.getResult().getValue() == GetUinRsp.ERROR_OK) {
                onGetUinSucceed(rsp.getUid().getValue(), rsp.getInfoversion().getValue());
            }
            else {
                onGetUinFailed(rsp.getErrCode());
            }
        }
    }
    
}
