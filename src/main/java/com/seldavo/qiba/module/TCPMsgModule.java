/*
 * Singleton module that owns one MsgCenter: init creates it and starts its message loop, and
 * uninit stops that loop.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.tcpmsg.MsgCenter;
import com.seldavo.util.Logger;

public class TCPMsgModule extends BaseModule {

    private static TCPMsgModule sIns = null;
    private Logger mLogger = Logger.getLogger(TCPMsgModule.class);
    private MsgCenter mMsgCenter = null;

    private TCPMsgModule() {
        mLogger.i("construct TCPMsgModule...");
    }

    public static TCPMsgModule getInstance() {
        synchronized (TCPMsgModule.class) {
            if (sIns == null) {
                sIns = new TCPMsgModule();
            }
            return sIns;
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Only the first init creates and starts the center, so a repeated init does not start a
        // second loop.
        if (mMsgCenter == null) {
            mMsgCenter =  new MsgCenter();
            mMsgCenter.StartMsgLoop();
        }
        mLogger.i("TCPMsgModule init...");
    }

    @Override
    public void uninit() {
        super.uninit();
        // The check lets uninit without a prior init do nothing beyond the base class.
        if (mMsgCenter != null) {
            mMsgCenter.StopMsgLoop();
        }
    }
}
