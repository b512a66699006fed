/*
 * Decodes the reply to an account-id lookup, where the result byte decides the rest of the body.
 * On ERROR_OK the body holds uid and infoversion; otherwise it holds only an error string.
 * doNotify decodes the frame into a new instance and publishes it under MESSAGE_GETUIN_RSP_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.Serializable;

public class GetUinRsp extends InMsg implements Serializable {

	private static final long serialVersionUID = -6910640506098112366L;

	public static final short ERROR_OK = 0;
	public static final short ERROR_NOEXIST = 1;
	public static final short ERROR_UNKNOWN = 255;

	/** Log tag */
	private static final String LogTag = "GetUinRsp";

	/**
	 * The fields start with defaults so that whichever branch Decode skips still returns a value.
	 * uid and infoversion stay 0 on an error reply, and errCode keeps the log tag on success.
	 */
	private UnsignedByte result = new UnsignedByte(ERROR_OK);
	private String errCode = LogTag;
	private UnsignedInt uid = new UnsignedInt(0);
	private UnsignedInt infoversion = new UnsignedInt(0);

	public GetUinRsp() {
		super();
	}

	public GetUinRsp(byte[] buf, int bufSize) {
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

	public UnsignedInt getUid() {
		return uid;
	}

	public void setUid(UnsignedInt uid) {
		this.uid = uid;
	}

	public UnsignedInt getInfoversion() {
		return infoversion;
	}

	public void setInfoversion(UnsignedInt infoversion) {
		this.infoversion = infoversion;
	}

	@Override
	public void doNotify(byte[] buf, int bufSize) {
		GetUinRsp msg = new GetUinRsp(buf, bufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,
				new ObserverFilter(MsgId.MESSAGE_GETUIN_RSP_ID));
	}

	@Override
	public int Decode(byte[] buf, int bufSize, int offset) {
		int[] index = { offset };
		result = CodecEngine.decode(buf, bufSize, index, result);
		// Result 0 reads two unsigned ints. Any other value, such as ERROR_NOEXIST (1) or
		// ERROR_UNKNOWN (255), reads one string instead, so the two layouts never mix.
		if (result.getValue() == ERROR_OK) {
			uid = CodecEngine.decode(buf, bufSize, index, uid);
			infoversion = CodecEngine.decode(buf, bufSize, index, infoversion);
		} else {
			errCode = CodecEngine.decode(buf, bufSize, index, errCode);
		}
		// The returned offset is past infoversion on success, or past the error string otherwise.
		return index[0];
	}
}
