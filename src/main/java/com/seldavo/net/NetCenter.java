/*
 * Starts the native library once, hands it to NetManager, registers one observer for the four
 * connect events, then starts the thread that runs run(). The thread and the observer share
 * mSessionID under this object's monitor. The thread connects whenever mSessionID is not positive
 * and then waits. The observer clears the id when that session ends, and calls notify() only for a
 * close. An error or a time-out therefore waits out the rest of RECONNECT_INTERVAL before the next
 * try.
 */
package com.seldavo.net;

import com.seldavo.config.ServerManager;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.tcpmsg.ConnectClosedRsp;
import com.seldavo.tcpmsg.ConnectErrorRsp;
import com.seldavo.tcpmsg.ConnectRsp;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.NetStateNotify.ConnectionState;
import com.seldavo.util.Logger;

/**
 * Keeps the connection to the gate server: starts the native network library, connects, and
 * connects again when the connection closes (at once) or can't be made (after a pause). The
 * connection events come back through MsgCenter as CONNECT_* messages.
 */
public class NetCenter implements Runnable {

	/**
	 * Milliseconds the loop waits between checks; only a notify from onSessionEnd ends a wait
	 * early.
	 */
	private static final long RECONNECT_INTERVAL = 3000;

	private NetNative mNetNative = null;
	private Thread mNetThread = null;
	private boolean mNetThreadRunning = false;
	// the gate session being connected or up; 0 when there is none
	private int mSessionID = 0;
	private Logger mLogger = Logger.getLogger(NetCenter.class);

	/**
	 * Call this once: the thread is started here.
	 */
	public void startNetLoop() {
		mLogger.i("start net loop");
		// The library is created and initialized only on the first call; NetManager must have it
		// before the thread's first connect, or connect returns -1.
		if (mNetNative == null) {
			mNetNative = new NetNative();
			mNetNative.initNet();
		}
		NetManager.getInstance().setNetNative(mNetNative);
		// Registered before the thread starts, because MessageObserver hands an event only to
		// observers already registered, and the first connect's events must find this one.
		registerObserver();

		if (mNetThread == null) {
			mNetThread = new Thread(this, "NetThread");
		}
		mNetThreadRunning = true;
		mNetThread.start();
	}

	protected void registerObserver() {
		MessageObserver.getInstance().registerObserver(mConnectObserver, new ObserverFilter(MsgId.CONNECT_RSP_ID));
		MessageObserver.getInstance().registerObserver(mConnectObserver, new ObserverFilter(MsgId.CONNECT_TIMEOUT_ID));
		MessageObserver.getInstance().registerObserver(mConnectObserver, new ObserverFilter(MsgId.CONNECT_CLOSED_ID));
		MessageObserver.getInstance().registerObserver(mConnectObserver, new ObserverFilter(MsgId.CONNECT_ERROR_ID));
	}

	@Override
	public void run() {
		while (mNetThreadRunning) {
			synchronized (this) {
				// Not positive covers both no session (0) and a failed connect (-1), e.g. a gate
				// missing from the config is tried again each interval.
				if (mSessionID <= 0) {
					mSessionID = NetManager.getInstance().connect(ServerManager.getInstance().getGateServerName());
				}
				try {
					// wait releases the monitor, so onSessionEnd can clear mSessionID and notify
					// while this thread sleeps.
					wait(RECONNECT_INTERVAL);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * The session is over; a closed one is connected again at once.
	 */
	protected void onSessionEnd(long nSessionID, ConnectionState state) {
		// NetManager updates its maps, the login state and the modules before this class clears
		// its own session id.
		NetManager.getInstance().onDisconnected(nSessionID, state);
		synchronized (this) {
			// An event of an older session leaves the current one alone, e.g. a late close of
			// session 3 after session 4 has started.
			if (nSessionID == mSessionID) {
				mSessionID = 0;
				if (state == ConnectionState.CONNECT_CLOSED) {
					notify();
				}
			}
		}
	}

	private Observer mConnectObserver = new Observer() {
		private static final long serialVersionUID = 5163083125461392114L;

		@Override
		public void notifyChanged(Object object) {
			if (object instanceof ConnectRsp) {
				// Only NetManager records the connection; mSessionID already holds this id from
				// connect.
				NetManager.getInstance().onConnected(((ConnectRsp) object).getSessionId().getValue());
			} else if (object instanceof ConnectClosedRsp) {
				onSessionEnd(((ConnectClosedRsp) object).getSessionId().getValue(), ConnectionState.CONNECT_CLOSED);
			} else if (object instanceof ConnectErrorRsp) {
				onSessionEnd(((ConnectErrorRsp) object).getSessionId().getValue(), ConnectionState.CONNECT_ERROR);
			} else {
				// a time-out carries no session id: it is the one being connected
				onSessionEnd(mSessionID, ConnectionState.CONNECT_TIMEOUT);
			}
		}
	};
}
