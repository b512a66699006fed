/*
 * Decodes the reply to a profile change and publishes a fresh instance to observers of
 * MODIFY_SELFINFO_RSP_ID. After the one-byte result, a success reply carries the new profile
 * version and a failure reply carries an error string; exactly one of the two is read.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.Serializable;

public class ModifySelfInfoRsp extends InMsg implements Serializable
{
	private static final String LogTag = "ModifySelfInfoRsp";

	private static final long serialVersionUID = 1169171320968885710L;

	//注意：错误码为UnsignedByte
	public static final short ERROR_OK = 0;
	public static final short ERROR_UNKNOWN = 255;

	//注意：结果为UnsignedByte
	private UnsignedByte result = new UnsignedByte((short)0);

	/**
	 * Stays 0 when the result is a failure, because only the success branch reads it.
	 */
	private UnsignedInt version = new UnsignedInt(0L);

	/**
	 * Holds the class tag unless a failure reply overwrote it.
	 */
	private String errCode = LogTag;

	public ModifySelfInfoRsp()
	{
		super();
	}
	
	public ModifySelfInfoRsp(byte[] buf, int nBufSize)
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

	public UnsignedInt getVersion() {
		return version;
	}

	public void setVersion(UnsignedInt version) {
		this.version = version;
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
		ModifySelfInfoRsp msg = new ModifySelfInfoRsp(buf, nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.MODIFY_SELFINFO_RSP_ID));
	}

	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset)
	{
		int[] nTmpOffset = new int[1];
		nTmpOffset[0] = nOffset;

		//解码result
		result = CodecEngine.decode(buf, nBufSize, nTmpOffset, result);
		
		// Any nonzero result, not only ERROR_UNKNOWN, takes the error branch.
		if(result.getValue() == ERROR_OK)
		{
			version = CodecEngine.decode(buf, nBufSize, nTmpOffset, version);
		}
		else
		{
			errCode = CodecEngine.decode(buf, nBufSize, nTmpOffset, errCode);
		}	
		return nTmpOffset[0];
	}
}
