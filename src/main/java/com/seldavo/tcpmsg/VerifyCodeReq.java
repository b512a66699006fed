/*
 * Builds the outgoing request for an SMS verification code. The constructor sets the header with
 * VERIFY_CODE_REQ_ID and a fresh sequence number, encodes it into mBuf, and appends the phone
 * number.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

/**
 * 来自 U
 * 
 * 发送短信验证码
 *
 */
public class VerifyCodeReq extends OutMsg implements Serializable {
	private static final long serialVersionUID = 1906685755949248856L;
	
	private String phoneNumber;	// 电话号码

	public VerifyCodeReq(UnsignedInt srcId, UnsignedInt dstId, String phoneNumber) {
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.VERIFY_CODE_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = srcId;
		mHead.mDstId = dstId;
		
		this.phoneNumber = phoneNumber;

		int nOffset = EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset);
	}

	@Override
	public int Encode(byte[] buf, int nBufSize, int nOffset) {
		int offset = nOffset;

		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, phoneNumber);
		
		// Overwrites the zero placeholder size at offset 0 with the final offset, which covers
		// both the header and the phone number.
		mHead.mMsgSize = new UnsignedShort(offset);
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);

		return offset;
	}
}
