/*
 * Decodes the server's reply to the password-reset code request and publishes it to observers
 * filtered by its response id. The body is a result byte, followed by an error string only when
 * that byte is not ERROR_OK. ERROR_TIMES_TOO_MUCH and ERROR_UNKNOWN name two such non-zero codes.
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
public class VerifyCodeForResetPwdRsp extends InMsg implements Serializable {
	/**
	 * 服务端返回结果： 0 - 成功 ； 其他 - 错误码
	 */
	public static final short ERROR_OK = 0;
	/**
	 * 服务端返回结果： 未知错误
	 */
	public static final short ERROR_UNKNOWN = 255;
	/**
	 * 服务端返回结果： 超过频次
	 */
	public static final short ERROR_TIMES_TOO_MUCH = 1;
	
	private static final String LogTag = "VerifyCodeRsp";
	
	private static final long serialVersionUID = 1231872151319777753L;
	
	private UnsignedByte result = new UnsignedByte((short)0);	// 发送情况
	/**
	 * Keeps the log tag text when the result is ERROR_OK, because Decode then reads no error
	 * string.
	 */
	private String errCode = LogTag;
	
	public VerifyCodeForResetPwdRsp() {
	}

	public VerifyCodeForResetPwdRsp(byte[] buf, int nBufSize) {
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
		// A result of 1, for example, reads the trailing error string, while a result of 0 ends
		// decoding after the result field; the returned offset reflects whichever path was taken.
		if(result.getValue() != ERROR_OK) {
			errCode = CodecEngine.decode(buf, nBufSize, offset, errCode);
		}
		return offset[0];
	}

	@Override
	public void doNotify(byte[] buf, int nBufSize) {
		// A new instance is decoded from the bytes, header first, rather than filling this one.
		VerifyCodeForResetPwdRsp msg = new VerifyCodeForResetPwdRsp(buf, nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,
				new ObserverFilter(MsgId.MESSAGE_RESETPWD_VERIFYCODE_RSP_ID));
	}
}
