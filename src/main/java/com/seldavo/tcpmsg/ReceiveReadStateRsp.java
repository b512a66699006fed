/*
 * Decodes a read-state notice from the server, whose body is one unsigned short count, and hands
 * it to MessageObserver under MESSAGE_RECEIVEREADSTATE_RSP_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedShort;

import java.io.Serializable;

public class ReceiveReadStateRsp extends InMsg implements Serializable {
	private static final long serialVersionUID = -8389013879441088771L;


	UnsignedShort readCount = new UnsignedShort(0);

	public ReceiveReadStateRsp(){}
	
	public ReceiveReadStateRsp(byte[] buf,int nBufSize) {
		int offset = DecodeHead(buf,nBufSize);
		Decode(buf,nBufSize,offset);
	}
	
	public UnsignedShort getReadCount() {
		return readCount;
	}
	public void setReadCount(UnsignedShort readCount) {
		this.readCount = readCount;
	}
	
	/***
	 * 通知观察者
	 * @param buf
	 * @param nBufSize
	 */
	@Override
	public void doNotify(byte[] buf,int nBufSize) {
		// A fresh instance is decoded from the buffer, and this object's own readCount is not
		// touched.
		ReceiveReadStateRsp msg = new ReceiveReadStateRsp(buf,nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,new ObserverFilter(MsgId.MESSAGE_RECEIVEREADSTATE_RSP_ID));
	}
	
	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset) {
		int[] offset = new int[1];
		offset[0] = nOffset;
		// The one-element array lets decode advance the offset. The returned value is the position
		// just past readCount.
		this.readCount = CodecEngine.decode(buf,nBufSize,offset,this.readCount);
		return offset[0];
	}
	
}
