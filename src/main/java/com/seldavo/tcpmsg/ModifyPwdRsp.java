/*
 * Decodes the reply to a password change and publishes it to observers of
 * MESSAGE_MODIFYPWD_RSP_ID. The body is a one-byte result, followed by an error string only when
 * the result is not ERROR_OK; a success reply carries nothing else.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class ModifyPwdRsp extends InMsg implements Serializable
{
	private static final String LogTag = "ModifyPwdRsp";

	private static final long serialVersionUID = 4750883238646975717L;

	public static final short ERROR_OK = 0;
	public static final short ERROR_PWDERR = 1;
	public static final short ERROR_UNKNOWN = 255;
	
	private UnsignedByte result = new UnsignedByte((short)0);
	/**
	 * Keeps the class tag as its value on success, since only a failed result overwrites it.
	 */
	private String errCode = LogTag;

	public ModifyPwdRsp()
	{
		super();
	}
	
	public ModifyPwdRsp(byte[] buf, int nBufSize)
	{
		super();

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

	@Override
	public void doNotify(byte[] buf, int nBufSize) 
	{
		// A new instance decoded from the bytes is published, not the reflectively created one
		// that received this call.
		ModifyPwdRsp msg = new ModifyPwdRsp(buf, nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.MESSAGE_MODIFYPWD_RSP_ID));
	}

	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset)
	{
		int[] nTmpOffset = new int[1];
		nTmpOffset[0] = nOffset;

		//解码result
		result = CodecEngine.decode(buf, nBufSize, nTmpOffset, result);

		if(result.getValue() != ERROR_OK)
		{
			errCode = CodecEngine.decode(buf, nBufSize, nTmpOffset, errCode);
		}		

		return nTmpOffset[0];
	}
}
