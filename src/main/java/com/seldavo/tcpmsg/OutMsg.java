/*
 * Base for outgoing messages: each owns a buffer of MAX_MSG_BUFFER_SIZE bytes into which the
 * header and then the body are encoded.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;

public class OutMsg extends BaseMsg {
	public byte[] mBuf = new byte[BoundValues.MAX_MSG_BUFFER_SIZE];
	
	/**
	 * Writes size, ID, sequence, source and destination into mBuf from offset 0 in that order, and
	 * returns the offset where the body starts.
	 */
	public int EncodeHead(byte[] headBuf) {
		int nOffset = 0;

		nOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset, mHead.mMsgSize);
		nOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset, mHead.mMsgId);
		nOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset, mHead.mSeq);
		nOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset, mHead.mSrcId);
		nOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset, mHead.mDstId);

		return nOffset;
	}
	
	/**
	 * Reports whatever the size field holds, which is the true length only after a subclass writes
	 * the final size back, as RegisterReq.Encode does.
	 */
	public int GetBufferLen()
	{
		return mHead.mMsgSize.getValue();
	}
}
