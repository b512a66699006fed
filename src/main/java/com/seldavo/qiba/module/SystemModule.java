/*
 * Runs this app's periodic background work and its radar settings requests, and hands every result
 * to the EventBus. init registers an observer that reposts system tip notifications.
 * startHeartBeatTimer starts a 10-second heartbeat on an Android Handler; each beat posts a
 * reconnect event and then offers the beat to three tasks: wifi report, bottle fetch and bluetooth
 * scan. Each task keeps its own counter, so its network call runs only once every several beats.
 * The radar methods call HttpMsgModule and post their outcome as EventBus events or objects.
 */
package com.seldavo.qiba.module;

import android.content.Context;
import android.os.Handler;

import com.seldavo.beacon.BluetoothManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.httpmsg.RadarParamHRsp;
import com.seldavo.httpmsg.UpdateBtHReq;
import com.seldavo.httpmsg.UpdateWifiHReq;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.qiba.UserManager;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.SystemTipNotify;
import com.seldavo.util.Logger;
import com.seldavo.util.WifiFilter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 *
 * 实现系统需要的功能
 *
 */
public class SystemModule extends BaseModule {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static SystemModule sIns = null;
    private Logger mLogger = Logger.getLogger(SystemModule.class);
    private Handler mTimerHandler = null;
    /**
     * Throttle counters, one per task: 0 means run on the next call; 1 up to the task's limit
     * means skip and count up; past the limit the task runs and the counter goes back to 1.
     */
    private int mCurBottleTimes = 0;
    private int mCurWifiTimes = 0;
    private int mCurBtTimes = 0;
    /**
     * True until startHeartBeatTimer has sent its first immediate wifi report; resetWifiCfg sets
     * it back.
     */
    private boolean bFirstWifi = true;
    private UserModule mUserModule = UserModule.getInstance();

    private SystemModule() {
        mLogger.i("construct SystemModule...");
    }

    public static SystemModule getInstance() {
        synchronized (SystemModule.class) {
            if (sIns == null) {
                sIns = new SystemModule();
            }
            return sIns;
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mLogger.i("SystemModule init...");
        registerObserver();
    }

    @Override
    public void uninit() {
        super.uninit();
        mLogger.i("SystemModule uninit...");
        unregisterObserver();
    }

    protected void registerObserver() {
        MessageObserver.getInstance().registerObserver(mSystemTipNotifyObserver, new ObserverFilter(MsgId.MESSAGE_SYSTEMTIP_NOTIFY_ID));
    }

    protected void unregisterObserver() {
        MessageObserver.getInstance().unregisterObserver(mSystemTipNotifyObserver);
    }

    /**
     * Makes the next startHeartBeatTimer report wifi at once, and clears the throttle so the
     * following beats count from a fresh report.
     */
    public void resetWifiCfg() {
        bFirstWifi = true;
        mCurWifiTimes = 0;
    }

    //------------------------------------Timer------------------------------------//
    private static final int HEART_BEAT_TIME = 10 * 1000;//每10s一次心跳
    public void startHeartBeatTimer() {
        if (null == mTimerHandler) {
            mLogger.i("start heart beat...");
            // A no-argument Handler binds to the calling thread's Looper, so the first start must
            // come from a thread that has one; later beats run on that thread.
            mTimerHandler = new Handler();
        }
        // 第一次需要立即上报wifi
        if (bFirstWifi) {
            reportWifi();
            bFirstWifi = false;
        }
        // Posts a single beat; mTimerRunnable calls this method again, and that call is what makes
        // the timer repeat.
        mTimerHandler.postDelayed(mTimerRunnable, HEART_BEAT_TIME);
    }

    public void stopHeartBeatTimer() {
        if (mTimerHandler != null) {
            // Drops the pending beat; clearing the handler makes the next start build a new one.
            mTimerHandler.removeCallbacks(mTimerRunnable);
            mTimerHandler = null;
            mLogger.i("stop heart beat...");
        }
    }

    private Observer mSystemTipNotifyObserver = new Observer() {
        private static final long serialVersionUID = -5829029065014839967L;
        @Override
        public void notifyChanged(Object object) {
            // The observer is registered only under MESSAGE_SYSTEMTIP_NOTIFY_ID, and the
            // notification is reposted unchanged to EventBus subscribers.
            SystemTipNotify notify = (SystemTipNotify) object;
            EventBus.getDefault().post(notify);
        }
    };

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // The beat's work runs before the next beat is scheduled, so each interval is measured
            // from the end of onHeartBeat.
            onHeartBeat();
            startHeartBeatTimer();
        }
    };

    /**
     * Number of beats skipped between runs. At 10 s a beat, wifi and bluetooth run once every 31
     * beats (about 310 s) and the bottle fetch once every 361 beats.
     */
    private static final int WIFI_TIMES = 30;
    private static final int BLUETOOTH_TIMES = 30;
    private static final int BOTTLE_TIMES = 360;
    protected void onHeartBeat() {
        // Unlike the other tasks, the reconnect event is posted on every beat.
        EventBus.getDefault().post(EBEvent.EVENT_RECONNECT);
        reportWifi();
        getBottle();
        scanBluetooth();
    }

    /**
     * Returns null, and nothing is sent, when there is no self info, no latest login info, an
     * empty token, or a null or empty wifi list.
     */
    protected UpdateWifiHReq getWifiReq() {
        UpdateWifiHReq req = new UpdateWifiHReq();
        if (null == com.seldavo.qiba.UserManager.getInstance().getSelfInfo()) {
            req = null;
        } else if (com.seldavo.qiba.UserManager.getInstance().getLastestLoginInfo() == null) {
            req = null;
        } else {
            req.setAccountid(mUserModule.getSelfAccountid());
            String encryptPwd = mUserModule.getReqToken();
            if (encryptPwd.isEmpty()) {
                req = null;
            } else {
                req.setToken(encryptPwd);
                ArrayList<String> wfList = WifiFilter.getInstance().getWifiList();
                if (wfList == null || wfList.isEmpty()) {
                    req = null;
                } else {
                    req.setParams(wfList);
                }
            }
        }
        return req;
    }

    protected void reportWifi() {
        // Trace: the first call sees 0 and reports, setting 1; calls 2 to 31 raise the counter to
        // 31; call 32 sees 31, which is past the limit, and reports again.
        if (mCurWifiTimes > 0 && mCurWifiTimes <= WIFI_TIMES) {
            mCurWifiTimes++;
            return;
        }
        // The slot is used up even when the request turns out null below, so a failed build is not
        // retried for another 30 beats.
        mCurWifiTimes = 1;

        mLogger.i("report wifi...");
        UpdateWifiHReq req = getWifiReq();
        if (req != null) {
            HttpMsgModule.getInstance().reportWifi(req, new HttpMsgModule.OnHttpLoad() {
                @Override
                public void onLoadFailed(String err) {
                    mLogger.i("report wifi failed for %s...", err);
                }
                @Override
                public void OnLoadSucceed(HttpBaseResponse hrsp) {
                    mLogger.i("report wifi succeed...");
                }
            });
        } else {
            mLogger.i("report wifi failed for req is null...");
        }
    }

    protected void scanBluetooth() {
        // While near notify is off the counter stays where it is, and counting resumes from there
        // once the flag is on again.
        if (SharedPreferencesManager.getInstance().getNearNotify() == 1) {
            if (mCurBtTimes > 0 && mCurBtTimes <= BLUETOOTH_TIMES) {
                mCurBtTimes++;
                return;
            }
            mLogger.i("scan bluetooth...");
            mCurBtTimes = 1;
            // The report goes out from the scan's finish callback, not on this beat.
            BluetoothManager.getInstance().startScan(new BluetoothManager.OnDiscoverBluetoothFinish() {
                @Override
                public void onFinish() {
                    reportBluetooth();
                }
            });
        }
    }

    /**
     * Needs self info, a non-empty token and a non-empty bluetooth list. Unlike getWifiReq, it
     * does not check the latest login info.
     */
    protected UpdateBtHReq getBtReq() {
        UpdateBtHReq req;
        if (null == com.seldavo.qiba.UserManager.getInstance().getSelfInfo()) {
            req = null;
        } else {
            req = new UpdateBtHReq();
            req.setAccountid(mUserModule.getSelfAccountid());
            String encryptPwd = mUserModule.getReqToken();
            if (encryptPwd.isEmpty()) {
                req = null;
            } else if (BluetoothManager.getInstance().getBtList() == null || BluetoothManager.getInstance().getBtList().isEmpty()) {
                req = null;
            } else {
                req.setToken(encryptPwd);
                req.setParams(BluetoothManager.getInstance().getBtList());
            }
        }
        return req;
    }

    protected void reportBluetooth() {
        mLogger.i("report bluetooth...");
        UpdateBtHReq req = getBtReq();
        if (req != null) {
            HttpMsgModule.getInstance().reportBluetooth(req, new HttpMsgModule.OnHttpLoad() {
                @Override
                public void onLoadFailed(String err) {
                    mLogger.i("report bluetooth failed for %s...", err);
                }
                @Override
                public void OnLoadSucceed(HttpBaseResponse hrsp) {
                    mLogger.i("report bluetooth succeed...");
                }
            });
        } else {
            mLogger.i("report bluetooth failed for req is null...");
        }
    }

    protected void getBottle() {
        if (SharedPreferencesManager.getInstance().getBottleNotify() == 1) {
            // Same throttle as reportWifi, with the test turned around: 0 or a count past 360 runs
            // the fetch, so it runs once every 361 beats while bottle notify is 1.
            if (mCurBottleTimes <= 0 || mCurBottleTimes > BOTTLE_TIMES) {
                mCurBottleTimes = 1;
                mLogger.i("get bottle...");
                HttpMsgModule.getInstance().getBottle(new HttpMsgModule.OnHttpLoad() {
                    @Override
                    public void onLoadFailed(String err) {
                        mLogger.i("get bottle failed for %s...", err);
                    }
                    @Override
                    public void OnLoadSucceed(HttpBaseResponse hrsp) {
                        mLogger.i("get bottle succeed...");
                    }
                });
            } else {
                mCurBottleTimes++;
            }
        }
    }

    //开启或关闭雷达
    public void sendRadarCtl(boolean on, String address) {
        // The outcome is only logged; no event is posted either way.
        HttpMsgModule.getInstance().sendRadarCtl(on, address, new HttpMsgModule.OnHttpLoad() {
            @Override
            public void onLoadFailed(String err) {
                mLogger.e(err);
            }

            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                String err = "update radar succeed...";
                mLogger.i(err);
            }
        });
    }

    //获取雷达配置参数
    public void loadRadarParam() {
        HttpMsgModule.getInstance().loadRadarParam(new HttpMsgModule.OnHttpLoad() {
            @Override
            public void onLoadFailed(String err) {
                // The error text is stored on the shared event constant before posting, so each
                // failure replaces the content left by the last one.
                EBEvent.EVENT_GETRADARPARAM_FAILED.setContent(err);
                EventBus.getDefault().post(EBEvent.EVENT_GETRADARPARAM_FAILED);
            }

            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                // On success the response is cast and posted as it is, so subscribers receive a
                // RadarParamHRsp object and not an EBEvent.
                RadarParamHRsp rsp = (RadarParamHRsp) hrsp;
                EventBus.getDefault().post(rsp);
            }
        });
    }

    //配置雷达参数
    public void setRadarParam(String welcomewords1, String welcomewords2, int gender) {
        HttpMsgModule.getInstance().setRadarParam(welcomewords1, welcomewords2, gender, new HttpMsgModule.OnHttpLoad() {
            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_SETRADARPARAM_FAILED.setContent(err);
                EventBus.getDefault().post(EBEvent.EVENT_SETRADARPARAM_FAILED);
            }

            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                // The success event carries no content.
                EventBus.getDefault().post(EBEvent.EVENT_SETRADARPARAM_SUCCEED);
            }
        });
    }
}
