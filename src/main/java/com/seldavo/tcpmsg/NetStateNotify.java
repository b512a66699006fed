/*
 * Serializable carrier for a ConnectionState value describing the TCP link.
 */
package com.seldavo.tcpmsg;

import java.io.Serializable;

public class NetStateNotify implements Serializable {
	private static final long serialVersionUID = 105988966755841283L;
	
	/**
	 * The outcomes a connection can report: open, closed, failed or timed out.
	 */
	public static enum ConnectionState{
		CONNECT_OK,
		CONNECT_CLOSED,
		CONNECT_ERROR,
		CONNECT_TIMEOUT
	};
	
	private ConnectionState mState;
	
	public NetStateNotify(ConnectionState state) {
		mState = state;
	}

	public ConnectionState getmState() {
		return mState;
	}

	public void setmState(ConnectionState mState) {
		this.mState = mState;
	}
}
