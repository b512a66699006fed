package com.seldavo.net;

/**
 * Takes the frames that the native network library has queued: server messages and connection
 * events (CONNECT_RSP_ID ... CONNECT_ERROR_ID). The library is loaded by QBService.
 */
public class MsgNative {

	/**
	 * Returns the oldest queued frame, or null when none is queued.
	 */
	public native ReceiveBuffer Receive(int nMaxSize);
}
