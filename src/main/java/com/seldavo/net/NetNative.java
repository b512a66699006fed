/*
 * Wraps a native networking library: public methods log and forward to private native calls,
 * narrowing session ids and ports to the native types, while private callbacks log events and
 * store the connected session in mSessionID. initNet is the only path to the native init call.
 */
package com.seldavo.net;

import com.seldavo.util.Logger;
import com.seldavo.util.PathManager;

public class NetNative {

	/**
	 * Written only by onConnected, so it stays 0 until a connection event arrives.
	 */
	public int mSessionID = 0;
	private Logger mLogger = null;
	
	
	public NetNative() {
		mLogger = Logger.getLogger(NetNative.class);
	}

	/**
	 * init native
	 * 
	 * 初始化网络
	 */
	public void initNet() {
		String strLogPath = PathManager.getLogDir();
		// The path is only logged; init receives null for both of its arguments.
		mLogger.i("jni log path: " + strLogPath + "jni_");
		init(null, null);
	}
	

	public int send(long nSessionID, byte[] arrData, int nDataSize) {
		// intValue keeps the low 32 bits, so 4294967297L is sent as session 1; the native byte
		// count is returned unchanged.
		int nRet = write(Long.valueOf(nSessionID).intValue(), arrData,
				nDataSize);
		mLogger.i("sessionID : " + nSessionID + ", send bytes : " + nRet);

		return nRet;
	}

	public int connectServer(String strAddr, int nPort) {
		// shortValue keeps the low 16 bits, so ports above 32767 arrive negative; for example,
		// 65535 becomes -1.
		return connect(strAddr, Integer.valueOf(nPort).shortValue());
	}

	
	public int close(long nSessionID) {
		int nId = Long.valueOf(nSessionID).intValue();
		mLogger.i("close session id: " + nId);
		// Both forms are logged because narrowing can change the id.
		mLogger.i("long session id: " + nSessionID);
		return close(nId);
	}

	// Native Callback
	@SuppressWarnings("unused") 
	private int onParser(byte[] arrBuf, int nBufSize) {
		mLogger.i("onParser " + nBufSize);
		return 0;
	}

	@SuppressWarnings("unused") 
	private int onAccepted(int nSessionID, String strAddr, short nPort) {
		mLogger.i("onAccepted " + strAddr);
		return 0;
	}

	@SuppressWarnings("unused") 
	private int onConnected(int nSessionID, String strAddr, short nPort) {
		mLogger.i("onConnected nSessionID :" + nSessionID + "addr: " + strAddr +"port:"+nPort);
		// This is the only callback with a side effect; the rest log and return 0.
		mSessionID = (int)nSessionID;
		return 0;
	}

	@SuppressWarnings("unused") 
	private int onTimeOut(int nSessionID, String strAddr, short nPort) {
		mLogger.i("onTimeOut " + strAddr);
		return 0;
	}

	@SuppressWarnings("unused") 
	private int onRead(int nSessionID, byte[] arrBuf, int nBufSize) {
		mLogger.i("onRead " + nBufSize);
		return 0;
	}

	@SuppressWarnings("unused") 
	private int onWritten(int nSessionID, byte[] arrBuf, int nBufSize) {
		mLogger.i("onWritten " + nBufSize);
		return 0;
	}

	@SuppressWarnings("unused") 
	private int onClosed(int nSessionID, String strAddr, short nPort) {
		mLogger.i("onClosed " + strAddr);
		return 0;
	}

	@SuppressWarnings("unused") 
	private int onError(int nSessionID, int nError) {
		mLogger.i("onError " + nError);
		return 0;
	}

	/**
	 * Native Interface
	 */
	private native int init(String strLogPath, String strLogConf);

	private native int write(int nSessionID, byte[] arrData, int nDataSize);

	private native int connect(String strAddr, short nPort);

	private native int close(int nSessionID);
}
