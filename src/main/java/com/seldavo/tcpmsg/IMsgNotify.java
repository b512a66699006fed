/*
 * Receives a raw frame and its size so the message can be dispatched.
 */
package com.seldavo.tcpmsg;

public interface IMsgNotify {
	void doNotify(byte[] buf, int bufSize);
}
