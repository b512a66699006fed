/*
 * Holds one frame's byte array and its length as passed, without copying; the length is kept apart
 * from the array itself.
 */
package com.seldavo.net;

/**
 * One whole frame taken off the native queue, a server message or a connection event, as
 * MsgNative.Receive hands it to MsgCenter.
 */
public class ReceiveBuffer {

	private byte[] mData = null;
	private int mBufLen = 0;

	/**
	 * Made by the native library.
	 */
	public ReceiveBuffer(byte[] arrData, int nBufLen) {
		mData = arrData;
		mBufLen = nBufLen;
	}

	public int getBufLen() {
		return mBufLen;
	}

	public byte[] getData() {
		return mData;
	}
}
