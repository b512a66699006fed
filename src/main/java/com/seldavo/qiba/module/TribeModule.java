/*
 * Singleton that pages two tribe lists through HttpMsgModule and posts each reply, or a shared
 * failure event, on the default EventBus. Each list keeps an HReqTag whose pos is the next offset
 * and whose wantcount is sent with every request. bFromBegin resets pos to 0, and a successful
 * reply with a positive count moves it forward.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.httpmsg.GetNearTribeListHRsp;
import com.seldavo.httpmsg.GetTribeUserListHRsp;
import com.seldavo.httpmsg.HReqTag;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.qiba.module.HttpMsgModule.OnHttpLoad;
import com.seldavo.util.Logger;

import de.greenrobot.event.EventBus;

public class TribeModule extends BaseModule {

    /// 单例
    private static TribeModule sIns = null;

    private Logger mLogger = Logger.getLogger(TribeModule.class);

    /**
     * Both tags are built with their fields, so paging works even before init. The user-list tag
     * is shared by every tribeid passed to loadTribeUserList.
     */
    private HReqTag mNearTribeListReqTag = new HReqTag(0, 20); ///< 附近部落列表分页
    private HReqTag mTribeUserListReqTag = new HReqTag(0, 20); ///< 部落成员列表分页

    private TribeModule() {
        super();
        mLogger.i("construct TribeModule...");
    }

    /**
     * @return 单例
     */
    public static TribeModule getInstance() {
        // Creates the single instance lazily under the class lock; construction only logs.
        synchronized (TribeModule.class) {
            if (sIns == null) {
                sIns = new TribeModule();
            }
        }
        return sIns;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mLogger.i("TribeModule init...");
    }

    @Override
    public void uninit() {
        super.uninit();
        mLogger.i("TribeModule uninit...");
    }

    /**
     * @return 附近部落列表每页数量
     */
    public int getNearTribeWantCount() {
        // Returns the wantcount sent with each near-list request, or 0 only if the tag is null.
        return mNearTribeListReqTag != null ? mNearTribeListReqTag.wantcount : 0;
    }

    /**
     * @return 部落成员列表每页数量
     */
    public int getTribeUserWantCount() {
        return mTribeUserListReqTag != null ? mTribeUserListReqTag.wantcount : 0;
    }
    
    /**
     * 加载附近部落列表
     * @param bFromBegin 
     */
    public void loadNearTribeList(boolean bFromBegin) {
        if (bFromBegin) {
            mNearTribeListReqTag.pos = 0; // 从头开始取
        }
        // pos and wantcount are read when the request is sent; a failure leaves pos unchanged, so
        // a retry repeats the same page.
        HttpMsgModule.getInstance().loadNearTribeList(
                mNearTribeListReqTag.pos, mNearTribeListReqTag.wantcount, new OnHttpLoad() {

                    @Override
                    public void onLoadFailed(String err) {
                        mLogger.i("load near tribe list failed...");
                        EBEvent.EVENT_GETNEARTRIBELIST_FAILED.setContent(err);
                        EventBus.getDefault().post(EBEvent.EVENT_GETNEARTRIBELIST_FAILED);
                    }

                    @Override
                    public void OnLoadSucceed(HttpBaseResponse hrsp) {
                        mLogger.i("load near tribe list succeed...");
                        GetNearTribeListHRsp rsp = (GetNearTribeListHRsp) hrsp;
                        // Advances only on a non-empty reply, e.g. pos 20 and 20 items gives 40;
                        // zero items keeps pos at 20, so the next call asks from there again.
                        if (rsp.getCount() > 0 && mNearTribeListReqTag != null) {
                            mNearTribeListReqTag.pos += rsp.getCount();
                        }
                        EventBus.getDefault().post(rsp);
                    }
                });
    }

    /**
     * 加载同部落成员列表
     * @param bFromBegin
     * @param tribeid
     */
    public void loadTribeUserList(boolean bFromBegin, String tribeid) {
        if (bFromBegin) {
            mTribeUserListReqTag.pos = 0; // 从头开始取
        }
        // Sends the tribeid with the current user-list position; switching tribes needs bFromBegin
        // true to start at 0.
        HttpMsgModule.getInstance().loadTribeUserList(
                tribeid, mTribeUserListReqTag.pos, mTribeUserListReqTag.wantcount, new OnHttpLoad() {

                    @Override
                    public void onLoadFailed(String err) {
                        mLogger.i("load tribe user list failed...");
                        EBEvent.EVENT_GETTRIBEUSERLIST_FAILED.setContent(err);
                        EventBus.getDefault().post(EBEvent.EVENT_GETTRIBEUSERLIST_FAILED);
                    }

                    @Override
                    public void OnLoadSucceed(HttpBaseResponse hrsp) {
                        mLogger.i("load tribe user list succeed...");
                        GetTribeUserListHRsp rsp = (GetTribeUserListHRsp) hrsp;
                        // Same rule as the near list: a reply with zero items leaves pos
                        // unchanged.
                        if (rsp.getCount() > 0 && mTribeUserListReqTag != null) {
                            mTribeUserListReqTag.pos += rsp.getCount();
                        }
                        EventBus.getDefault().post(rsp);
                    }
                });
    }

}
