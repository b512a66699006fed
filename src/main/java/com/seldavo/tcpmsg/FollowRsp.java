/*
 * Decodes the reply to a follow request: a result byte, followed by an error string only when the
 * result is not ERROR_OK. doNotify decodes the frame into a new instance and publishes it under
 * MESSAGE_FOLLOW_RSP_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class FollowRsp extends InMsg implements Serializable {

	private static final long serialVersionUID = 3398153933954164955L;

	public static final short ERROR_OK = 0;
	public static final short ERROR_UNKNOWN = 255;
	

	/** Log tag */
	private static final String LogTag = "FollowRsp";

	private UnsignedByte result = new UnsignedByte(ERROR_OK);
	/**
	 * Starts as the log tag text. On a successful result nothing is decoded into it, so getErrCode
	 * then returns this initial value.
	 */
	private String errCode = LogTag;

	public FollowRsp() {
		super();
	}

	public FollowRsp(byte[] buf, int bufSize) {
		int offset = DecodeHead(buf, bufSize);
		Decode(buf, bufSize, offset);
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
	public void doNotify(byte[] buf, int bufSize) {
		FollowRsp msg = new FollowRsp(buf, bufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,
				new ObserverFilter(MsgId.MESSAGE_FOLLOW_RSP_ID));
	}

	@Override
	public int Decode(byte[] buf, int bufSize, int offset) {
		int[] index = { offset };
		result = CodecEngine.decode(buf, bufSize, index, result);
		// Any nonzero result, ERROR_UNKNOWN (255) among them, means an error string follows. With
		// result 0 the body ends after the result byte and index stops there.
		if (result.getValue() != ERROR_OK) {
			errCode =CodecEngine.decode(buf, bufSize, index, errCode);
		}
		return index[0];
	}
}
