/*
 * Shows a pull-to-refresh list of radio topics, loading pages through TopicModule and then
 * fetching the posters' user details through UserModule. Both modules reply over the default
 * EventBus, and the onEventMainThread overloads keep only events whose subscriber equals
 * SUBSCRIBER before passing them to the onLoad* callbacks. Topic replies go through setTopicData,
 * which rewrites image and media names into URLs and fills mRadioList, while user replies fill
 * mMapSmallUserInfos. The adapter holds those same two objects, so each change is followed by
 * notifyDataSetChanged. The mRefresh flag, set just before each request, decides whether the next
 * reply replaces or extends the list.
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
import com.seldavo.adapter.RadioListAdapter;
import com.seldavo.bean.RadioListInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.httpmsg.GetTopicsHRsp;
import com.seldavo.httpmsg.SmallUserInfosHRsp;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.SmallUserEventPkg;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.qiba.module.TopicsEventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.LoadMoreFooter;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadioActivity extends BaseActivity {
    /**
     * Tag sent with every load request and compared against each incoming event, so replies
     * addressed to other screens using the same modules are ignored.
     */
    private static final String SUBSCRIBER = RadioActivity.class.getName();

    private TextView mTVTitle = null;
    private ImageView mIVBack = null;

    private PullToRefreshListView mLVRadio = null;
    private List<TopicInfo> mRadioList = null;
    private RadioListAdapter mRadioAdapter = null;

    private RelativeLayout mRLRadioTipLayout = null;
    private ImageView mBtnRefresh = null;
    /**
     * True for a pull-down reload, false for a load-more; setTopicData reads it when the reply
     * arrives, so it must be set before each loadRadios call.
     */
    private boolean mRefresh = true;

    private LoadMoreFooter mRadioFooter = null;

    /**
     * Cache of poster details keyed by account id, shared with the adapter and, through the click
     * handler, with RadioStationActivity; entries are added here but never removed.
     */
    private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;

    private Logger mLogger = Logger.getLogger(RadioFragment.class);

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
        setContentView(R.layout.activity_radio);
        setStatusBar();
        // Registration comes before init because init starts the first load, and its reply events
        // would otherwise have no receiver.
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
        mTVTitle.setText(getResources().getString(R.string.radiosTitle));
        // 设置返回事件
        mIVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLVRadio = (PullToRefreshListView) findViewById(R.id.idLVRadio);
        mRLRadioTipLayout = (RelativeLayout) findViewById(R.id.idTipContentLayout);
        mBtnRefresh = (ImageView) findViewById(R.id.idBtnRefresh);
        // The footer reports load-more through mOnLoadMore, which requests the next page under the
        // same subscriber tag.
        mRadioFooter = new LoadMoreFooter(this, mOnLoadMore);

        mLVRadio.getRefreshableView().addFooterView(mRadioFooter.getView());
        mLVRadio.setOnRefreshListener(mRefreshListener);
        mLVRadio.setOnItemClickListener(mRadioClickListener);

        // 设置刷新图片
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces taps so a quick double tap does not start two refreshes.
                if (!Utility.isFastClick()) {
                    // The tip layout holding this button is visible only when the list is empty
                    // (see updateUI), so the list is shown again before refreshing.
                    mRLRadioTipLayout.setVisibility(View.GONE);
                    mLVRadio.setVisibility(View.VISIBLE);
                    mLVRadio.setRefreshing();
                }
            }
        });

        mRadioList = new ArrayList<TopicInfo>();
        mMapSmallUserInfos = new HashMap<String, SmallUserInfo>();

        // The adapter receives the same list and map instances, which later code mutates in place
        // rather than replacing.
        mRadioAdapter = new RadioListAdapter(this, mRadioList, mMapSmallUserInfos);
        mLVRadio.setAdapter(mRadioAdapter);

        // Shows the refreshing header, which through the refresh listener issues the first
        // pull-down load; mRefresh starts true, so that reply replaces the empty list.
        mLVRadio.setRefreshing();
    }

    /**
     * Reached whenever a topics reply reports a positive count; a null or empty list still lands
     * here and only updates the empty-state view.
     */
    public void onLoadTopicSucceed(List<TopicInfo> topicList) {
        mLVRadio.onRefreshComplete();
        // 设置底部状态，当还有内容的时候
        mRadioFooter.setState(2, true);
        if (topicList != null && !topicList.isEmpty()) {
            setTopicData(topicList);
        } else {
            updateUI();
        }
    }

    /**
     * bHasMore is false when the server reported zero topics and true when the request itself
     * failed, so after a failure the footer still allows another load.
     */
    public void onLoadTopicFailed(String err, boolean bHasMore) {
        mLVRadio.onRefreshComplete();
        // 设置底部状态，当还有内容的时候
        mRadioFooter.setState(2, bHasMore);
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        updateUI();
    }

    /**
     * Stores only account ids not yet cached, converting each new head image name to a URL first;
     * an entry already in the map keeps its converted value, so it is never converted twice.
     * Duplicate ids within one reply are stored once, the first one winning.
     */
    public void onLoadSmallUserInfosSucceed(List<SmallUserInfo> infos) {
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); ++i) {
                SmallUserInfo info = mMapSmallUserInfos.get(infos.get(i).getAccountid());
                if (info == null) {
                    dealHeadImage(infos.get(i));
                    mMapSmallUserInfos.put(infos.get(i).getAccountid(), infos.get(i));
                }
            }
            mRadioAdapter.notifyDataSetChanged();
        }
    }

    public void onLoadSmallUserInfosFailed(String err) {
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }

    private AdapterView.OnItemClickListener mRadioClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (!Utility.isFastClick()) {
                // Uses the row id arg3, not the view position arg2, as the index into mRadioList.
                int position = Long.valueOf(arg3).intValue();
                SmallUserInfo info = mMapSmallUserInfos.get(mRadioList.get(position).getAccountid());
                // Nothing opens until the poster's details are cached, so a tap made before the
                // user reply arrives is dropped.
                if (info != null) {
                    RadioListInfo RadioInfo = new RadioListInfo();
                    RadioInfo.mapUserInfo = mMapSmallUserInfos;
                    RadioInfo.playIndex = position;
                    // The cast holds because init created mRadioList as an ArrayList; the whole
                    // list, the cache and the tapped index travel together in the intent.
                    RadioInfo.radioList = (ArrayList<TopicInfo>) mRadioList;
                    Intent intent = new Intent(RadioActivity.this, RadioStationActivity.class);
                    intent.putExtra("radio_info", RadioInfo);
                    RadioActivity.this.startActivity(intent);
                }
            }
        }
    };

    // 加载更多回调
    private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
        @Override
        public void OnStartLoad() {
            // no use
        }

        @Override
        public void OnNoMore() {
            // no use
        }

        @Override
        public void OnLoading() {
            // Load-more appends, so the replace flag is cleared before the request.
            mRefresh = false;
            mTopicModule.loadRadios(false, SUBSCRIBER);
        }

        @Override
        public void OnLoaded() {
            // no use
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mRefresh = true;
            // The footer is hidden while the list reloads, and the request passes true, unlike the
            // false used by both append paths.
            mRadioFooter.getView().setVisibility(View.GONE);
            mTopicModule.loadRadios(true, SUBSCRIBER);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mRefresh = false;
            mTopicModule.loadRadios(false, SUBSCRIBER);
        }
    };

    protected void dealHeadImage(SmallUserInfo info) {
        if (info != null) {
            String headImage = info.getHeadimage();
            headImage = OSSUtil.parserHeadNameToUrl(headImage);
            info.setHeadimage(headImage);
        }
    }

    /**
     * Mutates each incoming TopicInfo in place, turning its background image and media names into
     * URLs via OSSUtil before it joins mRadioList. With 10 rows shown and a 5-item reply, mRefresh
     * true leaves 5 rows and false leaves 15.
     */
    protected void setTopicData(List<TopicInfo> topicList) {
        if (mRefresh) {
            mRadioList.clear();
        }
        for (int i = 0; i < topicList.size(); ++i) {
            dealTopicImage(topicList.get(i));
            // 对音频的地址进行处理
            String radioUrl = topicList.get(i).getTopicdata().getMediaurl();
            radioUrl = OSSUtil.parserRadioNameToUrl(radioUrl);
            topicList.get(i).getTopicdata().setMediaurl(radioUrl);
            mRadioList.add(topicList.get(i));
        }
        updateUI();
    }

    /**
     * Switches between the list and the empty-state tip; the adapter is notified only when there
     * are rows to show.
     */
    protected void updateUI() {
        if (mRadioList.size() > 0) {
            mRLRadioTipLayout.setVisibility(View.GONE);
            mLVRadio.setVisibility(View.VISIBLE);
            mRadioAdapter.notifyDataSetChanged();
        } else {
            mRLRadioTipLayout.setVisibility(View.VISIBLE);
            mLVRadio.setVisibility(View.GONE);
        }
    }

    protected void dealTopicImage(TopicInfo info) {
        if (info != null) {
            String imgUrl = info.getTopicdata().getBgurl();
            // Background names containing "topic_default" use the default-image conversion, and
            // every other name uses the regular topic-image conversion.
            if (imgUrl.contains("topic_default")) {
                imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
            } else {
                imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
            }
            info.getTopicdata().setBgurl(imgUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, finishSelf also removes this activity from the
        // application's activity list.
        super.onBackPressed();
        finishSelf();
    }

    @Override
    public void finishSelf() {
        QiBaApplication.getApplication().removeActivity(this);
        finish();
        super.finishSelf();
    }

    public void onEventMainThread(TopicsEventPkg event) {
        // Compares the event package against the success and failure kinds; packages for other
        // subscribers pass through untouched.
        if (event.equals(EBEvent.EVENT_GETTOPICS_SUCCEED)) {
            if (SUBSCRIBER.equals(event.subscriber)) {
                mLogger.i("event get radios succeed...");
                GetTopicsHRsp rsp = (GetTopicsHRsp) event.getObj();
                // A non-positive count is treated as the end of the data: a "no more topics" toast
                // and a footer with nothing more to load.
                if (rsp.getCount() <= 0) {
                    onLoadTopicFailed(getResources().getString(R.string.noMoreTopic), false);
                } else {
                    List<TopicInfo> topicList = rsp.getTopics();
                    // The topics are shown first and user details are requested afterwards, so
                    // rows appear before their posters' details.
                    onLoadTopicSucceed(topicList);
                    if (topicList == null || topicList.isEmpty()) {
                        return;
                    }
                    // Joins account ids with commas and no trailing comma, so ids a, b, a give
                    // "a,b,a" with duplicates kept.
                    String accountids = "";
                    for (int i = 0; i < topicList.size(); ++i) {
                        accountids += topicList.get(i).getAccountid();
                        if ((i + 1) == topicList.size()) {
                            break;
                        } else {
                            accountids += ",";
                        }
                    }
                    mUserModule.getSmallUsers(accountids, SUBSCRIBER);
                }
            }
        } else if (event.equals(EBEvent.EVENT_GETTOPICS_FAILED)) {
            if (SUBSCRIBER.equals(event.subscriber)) {
                mLogger.i("event get radios failed...");
                onLoadTopicFailed(event.content, true);
            }
        }
    }

    /**
     * Handles only the failure of the user-details request; other kinds delivered as an EventPkg
     * are ignored here.
     */
    public void onEventMainThread(EventPkg event) {
        if (event.equals(EBEvent.EVENT_GETSMALLUSERS_FAILED)) {
            if (SUBSCRIBER.equals(event.subscriber)) {
                mLogger.i("event load small users failed...");
                onLoadSmallUserInfosFailed(event.content);
            }
        }
    }

    /**
     * A successful user-details reply arrives as its own package type, so only the subscriber tag
     * is checked.
     */
    public void onEventMainThread(SmallUserEventPkg event) {
        if (SUBSCRIBER.equals(event.subscriber)) {
            mLogger.i("event load small users succeed...");
            SmallUserInfosHRsp rsp = (SmallUserInfosHRsp) event.getObj();
            onLoadSmallUserInfosSucceed(rsp.getSmalluserinfos());
        }
    }
}
