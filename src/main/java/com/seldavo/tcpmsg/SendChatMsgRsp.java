/*
 * Decodes the acknowledgement for a sent chat message and publishes it. The buffer constructor
 * decodes the head, then Decode reads a result byte and an error string only when the result is
 * non-zero. doNotify builds a fresh instance and passes it to the MessageObserver singleton under
 * MESSAGE_SENDCHATMSG_RSP_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class SendChatMsgRsp extends InMsg implements Serializable{
	
	private static final long serialVersionUID = -4936671751328431066L;
	private static final String LogTag = "SendChatMsgRsp";
	
	public static final short ERROR_OK = 0;
	public static final short ERROR_UNKNOWN = (short)255;
	
	private UnsignedByte result = new UnsignedByte((short)0);
	/**
	 * Kept unchanged when the result is ERROR_OK, because no error string is decoded then.
	 */
	private String errCode = LogTag;
	
	public SendChatMsgRsp()
	{
		
	}
	
	public SendChatMsgRsp(byte[] buf,int nBufSize)
	{
		//先调用基类函数解析协议头
		int nOffset = DecodeHead(buf,nBufSize);
		//再调用自己的函数解析协议体
		Decode(buf,nBufSize,nOffset);
	}

	public UnsignedByte getResult() {
		return result;
	}

	public void setResult(UnsignedByte result) {
		this.result = result;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	/**
	 * Publishes a newly decoded instance; this receiver's own fields are not touched.
	 */
	public void doNotify(byte[] buf,int nBufSize)
	{
		SendChatMsgRsp msg = new SendChatMsgRsp(buf,nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.MESSAGE_SENDCHATMSG_RSP_ID));
	}

	public int Decode(byte[] buf,int nBufSize,int nOffset)
	{
		int[] nDecodeOffset = new int[1];
		nDecodeOffset[0] = nOffset;
		
		//解码协议体
		result = CodecEngine.decode(buf, nBufSize, nDecodeOffset, result);
		// For example, result 255 reads the error string, while result 0 stops after the one
		// result byte.
		if(result.getValue() != ERROR_OK)
		{
			//出错编码
			errCode = CodecEngine.decode(buf, nBufSize, nDecodeOffset, errCode);
		}
		
		return nDecodeOffset[0];
	}

}
