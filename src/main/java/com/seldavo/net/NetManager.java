/*
 * Singleton that tracks sessions by server name. connect records the name of each session id that
 * the native library returns. onConnected copies that session into mConnected, and onDisconnected
 * removes it from both maps. sendReq and close look the session up in mConnected, so a server can
 * be reached only after its connect response has come. The maps are guarded by the instance
 * monitor; login state and notifications are handled outside it. mRelogin carries "was logged in"
 * from a gate drop to the next gate connect.
 */
package com.seldavo.net;

import com.seldavo.bean.ServerInfo;
import com.seldavo.config.ServerManager;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.qiba.LoginLogic;
import com.seldavo.tcpmsg.LoginReq;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.NetStateNotify;
import com.seldavo.tcpmsg.NetStateNotify.ConnectionState;
import com.seldavo.tcpmsg.OutMsg;
import com.seldavo.util.Logger;

import java.util.HashMap;

/**
 * Sends requests over the connections that NetCenter keeps, by server name (server_config.xml),
 * and tells the modules the gate's state by NetStateNotify under INNER_NETSTATE_NOTIFY_ID. Only
 * the requests of MsgId.isUnLoginedReq go out before login. A gate connection that drops while
 * logged in logs in again once it is back.
 */
public class NetManager {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static NetManager sIns = null;
	private Logger mLogger = Logger.getLogger(NetManager.class);
	private NetNative mNetNative = null;

	// server name of each session started; session id of each server whose connection is up
	private HashMap<Integer, String> mSessionNames = new HashMap<Integer, String>();
	/**
	 * Holds only servers whose connect response came; a session still being connected is only in
	 * mSessionNames.
	 */
	private HashMap<String, Integer> mConnected = new HashMap<String, Integer>();
	private boolean mRelogin = false;

	private NetManager() {
		// its observers keep the login state that sendReq checks
		LoginLogic.getInstance();
	}

	public static NetManager getInstance() {
		synchronized (NetManager.class) {
			if (sIns == null) {
				sIns = new NetManager();
			}
			return sIns;
		}
	}

	/**
	 * Until this is set, connect, sendReq and close return -1.
	 */
	protected void setNetNative(NetNative netNative) {
		mNetNative = netNative;
	}

	/**
	 * Starts connecting to the named server; the outcome comes back as a CONNECT_* message.
	 * Returns the session id, or -1.
	 */
	protected synchronized int connect(String serverName) {
		ServerInfo info = ServerManager.getInstance().getServerInfoByName(serverName);
		if (mNetNative == null || info == null) {
			mLogger.i("can't connect to %s...", serverName);
			return -1;
		}
		int nSessionID = mNetNative.connectServer(info.getServerAddress(), info.getServerPort());
		// Only positive ids are recorded; NetCenter treats any id of 0 or less as no session and
		// tries again.
		if (nSessionID > 0) {
			mSessionNames.put(nSessionID, serverName);
		}
		return nSessionID;
	}

	protected void onConnected(long nSessionID) {
		String name = null;
		synchronized (this) {
			// Event ids arrive as long and are cast back to the int keys; a session not started by
			// connect gives a null name, and nothing is recorded.
			name = mSessionNames.get((int) nSessionID);
			if (name != null) {
				mConnected.put(name, (int) nSessionID);
			}
		}
		// equals with a null name is false, so only a known gate session reports its state.
		if (ServerManager.getInstance().getGateServerName().equals(name)) {
			mLogger.i("gate connected, session %d", nSessionID);
			notifyNetState(ConnectionState.CONNECT_OK);
			// A saved LoginReq is sent again only when a drop happened while logged in; the flag
			// is cleared either way, so it is used at most once.
			LoginReq req = mRelogin ? LoginLogic.getInstance().getLoginReq() : null;
			mRelogin = false;
			if (req != null) {
				mLogger.i("login again...");
				LoginLogic.getInstance().setLoginState(LoginLogic.LoginState.STATE_LOGINING);
				sendReq(name, req);
			}
		}
	}

	protected void onDisconnected(long nSessionID, ConnectionState state) {
		String name = null;
		synchronized (this) {
			name = mSessionNames.remove((int) nSessionID);
			// The entry is removed only while it still maps to this session, so the end of an old
			// session keeps a newer connection of the same server.
			if (name != null && Integer.valueOf((int) nSessionID).equals(mConnected.get(name))) {
				mConnected.remove(name);
			}
		}
		if (ServerManager.getInstance().getGateServerName().equals(name)) {
			mLogger.i("gate session %d ended: %s", nSessionID, state);
			// Only a drop while STATE_LOGINED asks for a new login; a drop during logging in does
			// not.
			if (LoginLogic.getInstance().getLoginState() == LoginLogic.LoginState.STATE_LOGINED) {
				mRelogin = true;
			}
			// The state is set before the notification, so observers of the net state already see
			// STATE_UNLOGIN.
			LoginLogic.getInstance().setLoginState(LoginLogic.LoginState.STATE_UNLOGIN);
			notifyNetState(state);
		}
	}

	protected void notifyNetState(ConnectionState state) {
		MessageObserver.getInstance().notifyDataChanged(new NetStateNotify(state),
				new ObserverFilter(MsgId.INNER_NETSTATE_NOTIFY_ID));
	}

	/**
	 * Returns the bytes sent, or -1 when the server isn't connected or the request needs a login.
	 */
	public int sendReq(String serverName, OutMsg msg) {
		Integer nSessionID = null;
		synchronized (this) {
			nSessionID = mConnected.get(serverName);
		}
		// Connection is checked before login, so an unconnected server always gives -1 whatever
		// the message.
		if (nSessionID == null || mNetNative == null) {
			mLogger.i("%s not connected, msg %d not sent", serverName, msg.mHead.mMsgId.getValue());
			return -1;
		}
		if (LoginLogic.getInstance().getLoginState() != LoginLogic.LoginState.STATE_LOGINED
				&& !MsgId.isUnLoginedReq(msg.mHead.mMsgId)) {
			mLogger.i("not logined, msg %d not sent", msg.mHead.mMsgId.getValue());
			return -1;
		}
		return mNetNative.send(nSessionID, msg.mBuf, msg.GetBufferLen());
	}

	/**
	 * Closes the server's connection (log out); NetCenter connects again, not logged in.
	 */
	public int close(String serverName) {
		Integer nSessionID = null;
		synchronized (this) {
			nSessionID = mConnected.get(serverName);
		}
		if (ServerManager.getInstance().getGateServerName().equals(serverName)) {
			mRelogin = false;
			LoginLogic.getInstance().setLoginState(LoginLogic.LoginState.STATE_UNLOGIN);
		}
		if (nSessionID == null || mNetNative == null) {
			return -1;
		}
		return mNetNative.close(nSessionID);
	}

	/**
	 * Whether the gate is connected.
	 */
	public synchronized boolean getNetState() {
		// True only after the gate's connect response; a gate session still being connected gives
		// false.
		return mConnected.containsKey(ServerManager.getInstance().getGateServerName());
	}
}
