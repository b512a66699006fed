/*
 * Decodes a password-reset reply and publishes it. The buffer constructor decodes the head, then
 * Decode reads a result byte and, only for a non-zero result, an error string. doNotify builds a
 * fresh instance from the received bytes and passes it to the MessageObserver singleton under
 * MESSAGE_RESETPWD_RSP_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class ResetPwdRsp extends InMsg implements Serializable{
	
	private static final String LogTag = "ResetPwdRsp";
	private static final long serialVersionUID = 4308201601294302851L;
	
	public static final short ERROR_OK = 0;//成功
	public static final short ERROR_UNKNOWN = (short)255;//未知错误
	public static final short ERROR_VCERR = 1;//验证码错误
	public static final short ERROR_VCTIMEOUT = 2;//验证码超时
	
	private UnsignedByte result = new UnsignedByte((short)0);
	/**
	 * On success errCode is never decoded, so it keeps this initial value.
	 */
	private String errCode = LogTag;
	
	public ResetPwdRsp()
	{
		
	}
	
	public ResetPwdRsp(byte[] buf, int nBufSize)
	{
		int nOffset = DecodeHead(buf, nBufSize);
		Decode(buf, nBufSize, nOffset);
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
	
	public void doNotify(byte[] buf, int nBufSize)
	{
		ResetPwdRsp msg = new ResetPwdRsp(buf, nBufSize); 
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.MESSAGE_RESETPWD_RSP_ID));
	}

	public int Decode(byte[] buf,int nBufSize,int nOffset)
	{
		int[] nDecodeOffset = new int[1];
		nDecodeOffset[0] = nOffset;
		
		//解码业务体
		result = CodecEngine.decode(buf, nBufSize, nDecodeOffset, result);
		// Any result other than ERROR_OK, including codes not listed here, is followed by an error
		// string. For example, result 2 reads one more string, while result 0 stops after the
		// byte.
		if(result.getValue() != ERROR_OK)
		{
			//出错时附带错误编码
			errCode = CodecEngine.decode(buf, nBufSize, nDecodeOffset, errCode);
		}
		// Returns the offset just past the last field read.
		return nDecodeOffset[0];
	}

}
