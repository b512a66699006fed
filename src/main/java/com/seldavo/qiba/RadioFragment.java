/*
 * Fragment form of the radio topic list, hosted by HomeActivity: it requests topic pages through
 * TopicModule, then the posters' details through UserModule, and receives both replies as EventBus
 * events filtered by SUBSCRIBER. Views are inflated in onCreateView, while init runs from
 * onActivityCreated to wire the list, register for events and start the first load, so init
 * depends on mView already existing. Topic replies are rewritten to URLs and stored in mRadioList,
 * user replies go into mMapSmallUserInfos, and the adapter reads both directly. mRefresh decides,
 * per request, whether a reply replaces or extends the list.
 */
package com.seldavo.qiba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class RadioFragment extends Fragment {
    /**
     * Built from this class's name, so it differs from RadioActivity's tag and the two screens
     * never consume each other's replies.
     */
    private static final String SUBSCRIBER = RadioFragment.class.getName();

    private View mView = null;
    private TextView mTVTitle = null;
    private ImageView mIVBack = null;

    private PullToRefreshListView mLVRadio = null;
    private List<TopicInfo> mRadioList = null;
    private RadioListAdapter mRadioAdapter = null;

    private RelativeLayout mRLRadioTipLayout = null;
    private ImageView mBtnRefresh = null;
    /**
     * Set to true for a pull-down reload and false for a load-more just before each request;
     * setTopicData reads it when the reply lands.
     */
    private boolean mRefresh = true;

    private LoadMoreFooter mRadioFooter = null;

    /**
     * Poster details keyed by account id, shared with the adapter and passed to
     * RadioStationActivity on a tap; nothing here removes entries.
     */
    private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;

    /**
     * Assigned in onAttach by a cast, so the host must be a HomeActivity or attachment throws
     * ClassCastException; it serves as the context for the footer, toasts and the launch intent.
     */
    private HomeActivity mActivity = null;

    private Logger mLogger = Logger.getLogger(RadioFragment.class);

    private TopicModule mTopicModule = TopicModule.getInstance();
    private UserModule mUserModule = UserModule.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so init can look up child views once the host activity has been created.
        mView = inflater.inflate(R.layout.fragment_radio, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = (HomeActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init, so no events reach this fragment after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    protected void init() {
        mTVTitle = (TextView) mView.findViewById(R.id.idTitle);
        mIVBack = (ImageView) mView.findViewById(R.id.idBack);

        mLVRadio = (PullToRefreshListView) mView.findViewById(R.id.idLVRadio);
        mRLRadioTipLayout = (RelativeLayout) mView.findViewById(R.id.idTipContentLayout);
        mBtnRefresh = (ImageView) mView.findViewById(R.id.idBtnRefresh);
        // The footer's load-more callback is mOnLoadMore, which requests the next page under this
        // fragment's tag.
        mRadioFooter = new LoadMoreFooter(mActivity, mOnLoadMore);

        // 设置TITLE
        mLVRadio.getRefreshableView().addFooterView(mRadioFooter.getView());
        mTVTitle.setText(getResources().getString(R.string.radiosTitle));
        mLVRadio.setOnRefreshListener(mRefreshListener);
        mLVRadio.setOnItemClickListener(mRadioClickListener);
        // Only the back arrow is hidden; this embedded list wires no back action of its own.
        mIVBack.setVisibility(View.GONE);

        // 设置刷新图片
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so a single refresh is started.
                if (!Utility.isFastClick()) {
                    // The tip layout appears only when the list is empty, so the list is made
                    // visible again before the refresh header is shown.
                    mRLRadioTipLayout.setVisibility(View.GONE);
                    mLVRadio.setVisibility(View.VISIBLE);
                    mLVRadio.setRefreshing();
                }
            }
        });

        mRadioList = new ArrayList<TopicInfo>();
        mMapSmallUserInfos = new HashMap<String, SmallUserInfo>();

        // The adapter shares the list and map instances, so later in-place changes need only
        // notifyDataSetChanged.
        mRadioAdapter = new RadioListAdapter(getActivity(), mRadioList, mMapSmallUserInfos);
        mLVRadio.setAdapter(mRadioAdapter);

        // Registration must come before setRefreshing, which starts the first pull-down load whose
        // reply events this fragment has to receive.
        EventBus.getDefault().register(this);
        mLVRadio.setRefreshing();
    }

    /**
     * Runs for every reply with a positive count; a null or empty topic list only refreshes the
     * empty-state view.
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
     * bHasMore is false for a zero-count reply and true for a failed request, so a failed load can
     * still be retried from the footer.
     */
    public void onLoadTopicFailed(String err, boolean bHasMore) {
        mLVRadio.onRefreshComplete();
        // 设置底部状态，当还有内容的时候
        mRadioFooter.setState(2, bHasMore);
        Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
        updateUI();
    }

    /**
     * New account ids get their head image name converted to a URL and are cached; ids already
     * present are skipped, so a cached entry is never converted twice, and the first of any
     * duplicates in one reply wins.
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
        Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
    }

    private AdapterView.OnItemClickListener mRadioClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (!Utility.isFastClick()) {
                // The row id arg3, not the view position arg2, indexes mRadioList.
                int position = Long.valueOf(arg3).intValue();
                SmallUserInfo info = mMapSmallUserInfos.get(mRadioList.get(position).getAccountid());
                // Taps on rows whose poster details have not yet arrived do nothing.
                if (info != null) {
                    RadioListInfo RadioInfo = new RadioListInfo();
                    RadioInfo.mapUserInfo = mMapSmallUserInfos;
                    RadioInfo.playIndex = position;
                    // Safe cast since init built mRadioList as an ArrayList; the full list, cache
                    // and index go to RadioStationActivity in the "radio_info" extra.
                    RadioInfo.radioList = (ArrayList<TopicInfo>) mRadioList;
                    Intent intent = new Intent(mActivity, RadioStationActivity.class);
                    intent.putExtra("radio_info", RadioInfo);
                    RadioFragment.this.startActivity(intent);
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
            // Appending load, so the replace flag is cleared before requesting.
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
            // Hides the footer during a full reload and requests with true, where both append
            // paths pass false.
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
     * Rewrites each incoming TopicInfo's background and media names into URLs in place, then adds
     * it. For example, 8 rows plus a 4-item reply give 4 rows when mRefresh is true and 12 when it
     * is false.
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
     * An empty list shows the tip layout with its refresh button instead of the list view; the
     * adapter is only notified when rows exist.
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
            // Names containing "topic_default" go through the default topic-image conversion, all
            // others through the regular one.
            if (imgUrl.contains("topic_default")) {
                imgUrl = OSSUtil.parserDefaultTopicImageToUrl(imgUrl);
            } else {
                imgUrl = OSSUtil.parserTopicImageToUrl(imgUrl);
            }
            info.getTopicdata().setBgurl(imgUrl);
        }
    }

    public void finish() {
    }

    public void onEventMainThread(TopicsEventPkg event) {
        // The package is compared against the success and failure kinds, and each branch then
        // checks the subscriber tag.
        if (event.equals(EBEvent.EVENT_GETTOPICS_SUCCEED)) {
            if (SUBSCRIBER.equals(event.subscriber)) {
                mLogger.i("event get radios succeed...");
                GetTopicsHRsp rsp = (GetTopicsHRsp) event.getObj();
                // A zero or negative count ends paging: a "no more topics" toast and a footer told
                // there is no more.
                if (rsp.getCount() <= 0) {
                    onLoadTopicFailed(getResources().getString(R.string.noMoreTopic), false);
                } else {
                    List<TopicInfo> topicList = rsp.getTopics();
                    // Rows are shown before the user-details request is sent, so posters' details
                    // fill in later.
                    onLoadTopicSucceed(topicList);
                    if (topicList == null || topicList.isEmpty()) {
                        return;
                    }
                    // Builds a comma-separated id list without a trailing comma: topics by x, y, x
                    // give "x,y,x".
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
     * Only the user-details failure kind is acted on; any other EventPkg kind is ignored.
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
     * User-details success has its own package type, so this handler checks just the subscriber
     * tag before caching the reply.
     */
    public void onEventMainThread(SmallUserEventPkg event) {
        if (SUBSCRIBER.equals(event.subscriber)) {
            mLogger.i("event load small users succeed...");
            SmallUserInfosHRsp rsp = (SmallUserInfosHRsp) event.getObj();
            onLoadSmallUserInfosSucceed(rsp.getSmalluserinfos());
        }
    }
}
