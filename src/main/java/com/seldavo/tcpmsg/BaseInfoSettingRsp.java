/*
 * Parses the response to the base-info setting request: a result byte, plus an error string when
 * the result is not OK. Each parsed copy is passed to MessageObserver under the
 * BASEINFOSETTING_RSP_ID filter.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class BaseInfoSettingRsp extends InMsg implements Serializable {

	private static final long serialVersionUID = 8068505185417578071L;

	public static final short ERROR_UNKNOWN	= 0xFF;
	public static final short ERROR_OK		= 0x00;
	public static final short ERROR_VERIFY_CODE	= 0x01;
	
	/**
	 * These defaults mean a no-argument instance reads as success with an empty error code.
	 */
	private UnsignedByte result = new UnsignedByte(ERROR_OK);
	private String errCode = "";
	
	public BaseInfoSettingRsp() {
	}
	
	public BaseInfoSettingRsp(byte[] buf, int nBufSize) {
		int offset = DecodeHead(buf , nBufSize);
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
	public void doNotify(byte[] buf, int nBufSize) {
		// Parses a fresh object from the raw bytes instead of filling this one, so the receiving
		// instance stays unchanged.
		BaseInfoSettingRsp msg = new BaseInfoSettingRsp(buf, nBufSize);
		
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.BASEINFOSETTING_RSP_ID));
	}
	
	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset) {
	// A one-element array lets each decode call advance the shared read position.
	int offset[] = {nOffset};
	result = CodecEngine.decode(buf, nBufSize, offset, result);
	// an error code follows only when the result is not OK
	if (result.getValue() != ERROR_OK)
		errCode = CodecEngine.decode(buf, nBufSize, offset, errCode);
	return offset[0];
	}
}
