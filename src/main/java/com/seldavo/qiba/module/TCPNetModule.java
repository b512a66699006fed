/*
 * Singleton module that owns one NetCenter and reports network state changes. init creates the
 * center and starts its network loop, and registers an observer for inner net state notifications
 * that posts EVENT_NETSTATE_CHANGE. isConnected reads the state from NetManager, and close shuts
 * the connection named after the gate server.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.config.ServerManager;
import com.seldavo.net.NetCenter;
import com.seldavo.net.NetManager;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.util.Logger;

import de.greenrobot.event.EventBus;

public class TCPNetModule extends BaseModule {

    private static TCPNetModule sIns = null;
    private Logger mLogger = Logger.getLogger(TCPNetModule.class);
    private NetCenter mNetCenter = null;

    private TCPNetModule() {
        mLogger.i("construct TCPNetModule...");
    }

    public static TCPNetModule getInstance() {
        synchronized (TCPNetModule.class) {
            if (sIns == null) {
                sIns = new TCPNetModule();
            }
            return sIns;
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The center is created and started only once, but registerObserver runs on every init
        // call.
        if (mNetCenter == null) {
            mNetCenter =  new NetCenter();
            mNetCenter.startNetLoop();
        }
        registerObserver();
        mLogger.i("TCPNetModule init...");
    }

    protected void registerObserver() {
        MessageObserver.getInstance().registerObserver(mNetStateObserver, new ObserverFilter(MsgId.INNER_NETSTATE_NOTIFY_ID));
    }

    protected void unregisterObserver() {
        MessageObserver.getInstance().unregisterObserver(mNetStateObserver);
    }

    /**
     * Returns null until init has run.
     */
    public NetCenter getNetCenter() {
        return mNetCenter;
    }

    public boolean isConnected() {
        return NetManager.getInstance().getNetState();
    }

    private Observer mNetStateObserver = new Observer() {
        private static final long serialVersionUID = -1579576864666883991L;
        @Override
        public void notifyChanged(Object object) {
            // The notification object is ignored; subscribers read the new state through
            // isConnected.
            EventBus.getDefault().post(EBEvent.EVENT_NETSTATE_CHANGE);
        }
    };

    public void close() {
        // The connection is looked up by the gate server name that ServerManager gives.
        String name = ServerManager.getInstance().getGateServerName();
        NetManager.getInstance().close(name);
    }
}
