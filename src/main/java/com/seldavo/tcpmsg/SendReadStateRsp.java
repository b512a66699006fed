/*
 * Decodes the acknowledgement for a read-state report and publishes it. Its body is a single
 * result byte with no error string for any value. doNotify builds a fresh instance from the bytes
 * and passes it to the MessageObserver singleton under MESSAGE_SENDREADSTATE_RSP_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class SendReadStateRsp extends InMsg implements Serializable{

	private static final long serialVersionUID = 7443587920157580317L;
	
	/**
	 * The only named code; Decode does not branch on the result, so any value is stored as it is.
	 */
	public static final short ERROR_OK = 0;

	private UnsignedByte result = new UnsignedByte((short)0);
		
	public SendReadStateRsp()
	{
		
	}
	
	public SendReadStateRsp(byte[] buf,int nBufSize)
	{
		//调用基类函数解析协议头
		int nOffset = DecodeHead(buf,nBufSize);
		//调用自己的函数解析协议体
		Decode(buf,nBufSize,nOffset);
	}

	public UnsignedByte getResult() {
		return result;
	}

	public void setResult(UnsignedByte result) {
		this.result = result;
	}


	public void doNotify(byte[] buf,int nBufSize)
	{
		SendReadStateRsp msg = new SendReadStateRsp(buf,nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.MESSAGE_SENDREADSTATE_RSP_ID));
	}

	public int Decode(byte[] buf,int nBufSize,int nOffset)
	{
		int[] nDecodeOffset = new int[1];
		nDecodeOffset[0] = nOffset;
		
		//解码协议体
		result = CodecEngine.decode(buf, nBufSize, nDecodeOffset, result);
		
		// Returns the offset just past the result byte, the only body field.
		return nDecodeOffset[0];
	}

}
