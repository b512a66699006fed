/*
 * Decodes the server's reply to a verification-code request and publishes it to observers filtered
 * by VERIFY_CODE_RSP_ID. The body holds a result byte and, only when it is not ERROR_OK, an error
 * string. The constants name codes 1, 2 and 255 for callers to compare against.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

/**
 * 来自 SYS
 * 
 * 发送验证码返回
 *
 */
public class VerifyCodeRsp extends InMsg implements Serializable {
	/**
	 * 服务端返回结果
	 */
	public static final short ERROR_OK = 0;
	public static final short ERROR_UNKNOWN = 255;
	public static final short ERROR_TIMES_TOO_MUCH = 1;
	public static final short ERROR_ACCOUNTNAME_ALREADY_EXIST = 2;	// 账号名已经存在
	
	private static final String LogTag = "VerifyCodeRsp";
	
	private static final long serialVersionUID = -7375592179091500001L;
	
	private UnsignedByte result = new UnsignedByte((short)0);	// 发送情况
	/**
	 * Left as the log tag text on success, because only a non-zero result reads an error string.
	 */
	private String errCode = LogTag;
	
	public VerifyCodeRsp() {
	}

	public VerifyCodeRsp(byte[] buf, int nBufSize) {
		int offset = DecodeHead(buf, nBufSize);
		Decode(buf, nBufSize, offset);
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
	public int Decode(byte[] buf, int nBufSize, int nOffset) {
		int offset[] = {nOffset};

		result = CodecEngine.decode(buf, nBufSize, offset, result);
		if(result.getValue() != ERROR_OK) {
			errCode = CodecEngine.decode(buf, nBufSize, offset, errCode);
		}
		return offset[0];
	}

	@Override
	public void doNotify(byte[] buf, int nBufSize) {
		// A new instance is decoded from the bytes, header first, instead of filling this one.
		VerifyCodeRsp msg = new VerifyCodeRsp(buf, nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,
				new ObserverFilter(MsgId.VERIFY_CODE_RSP_ID));
	}
}
