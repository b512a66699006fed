/*
 * Decodes a registration reply from a received byte buffer and publishes it to observers. The
 * buffer constructor first lets the base class decode the message head, then Decode reads the body
 * from the offset where the head ended. doNotify builds such an instance and hands it to the
 * MessageObserver singleton, filtered by REGISTER_RSP_ID. The body layout depends on the leading
 * result byte: success carries uid, account id, three key strings and a server time, while any
 * other value carries only an error string.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.Serializable;

public class RegisterRsp extends InMsg implements Serializable
{
	private static final long serialVersionUID = -5231180704175587726L;
	private static final String LogTag = "RegisterRsp";
	
	/**
	 * Result codes compared against the decoded result byte; only ERROR_OK selects the long body
	 * layout in Decode.
	 */
	public  static final short ERROR_OK = 0;
	public  static final short ERROR_VERIFY_CODE = 1;
	public  static final short ERROR_UNKNOWN = (short)255;
	
	/**
	 * Body fields start at zero or empty values and Decode overwrites only those present for the
	 * received result. After a failure uid, accountId, the key fields and servertime keep these
	 * defaults, and after a success errCode keeps its initial value.
	 */
	private UnsignedByte result = new UnsignedByte((short)0);
	private UnsignedInt uid = new UnsignedInt(0);
	private String accountId = "";
	private String errCode = LogTag;
	
	//扩展
	private String tokenKey = "";
	private String dataKey = "";
	private String rc4Key = "";
	private UnsignedInt servertime = new UnsignedInt(0);
	
	public RegisterRsp()
	{		
	}
	
	/**
	 * Order matters: DecodeHead returns the offset where the head ends, and Decode starts reading
	 * the body there.
	 */
	public RegisterRsp(byte[] buf,int nBufSize)
	{
		int nOffset = DecodeHead(buf,nBufSize);
		Decode(buf,nBufSize,nOffset);
	}
	
	public UnsignedByte getResult() {
		return result;
	}

	public void setResult(UnsignedByte result) {
		this.result = result;
	}

	public UnsignedInt getUid() {
		return uid;
	}

	public void setUid(UnsignedInt uid) {
		this.uid = uid;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getRc4Key() {
		return rc4Key;
	}

	public void setRc4Key(String rc4Key) {
		this.rc4Key = rc4Key;
	}

	public UnsignedInt getServertime() {
		return servertime;
	}

	public void setServertime(UnsignedInt servertime) {
		this.servertime = servertime;
	}

	/**
	 * Decodes a fresh instance from the buffer instead of filling this one, so this receiver's
	 * fields stay unchanged, and publishes that instance to observers registered for
	 * REGISTER_RSP_ID.
	 */
	public void doNotify(byte[] buf,int nBufSize)
	{
		RegisterRsp msg = new RegisterRsp(buf,nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.REGISTER_RSP_ID));
	}

	public int Decode(byte[] buf,int nBufSize,int nOffset)
	{
		
		// A one-element array lets each CodecEngine.decode call advance a shared read position;
		// its final value is returned as the end of the body.
		int[] offset = new int[1];
		offset[0] = nOffset;
		
		//解码协议体
		result = CodecEngine.decode(buf, nBufSize, offset, result);
		// Fields are read in this fixed order, which must match the sender's layout. For example,
		// result 1 (ERROR_VERIFY_CODE) or 255 reads only the errCode string after the result byte.
		if(result.getValue() == ERROR_OK)
		{
			uid = CodecEngine.decode(buf, nBufSize, offset, uid);
			accountId = CodecEngine.decode(buf, nBufSize, offset, accountId);
			tokenKey = CodecEngine.decode(buf, nBufSize, offset, tokenKey);
			dataKey = CodecEngine.decode(buf, nBufSize, offset, dataKey);
			rc4Key = CodecEngine.decode(buf, nBufSize, offset, rc4Key);
			servertime = CodecEngine.decode(buf, nBufSize, offset, servertime);
		}
		else
		{
			errCode = CodecEngine.decode(buf, nBufSize, offset, errCode);
		}
		return offset[0];
	}	
}
