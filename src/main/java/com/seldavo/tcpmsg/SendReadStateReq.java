/*
 * Builds a packet reporting a read count to the given destination. The constructor sets
 * MESSAGE_SENDREADSTATE_REQ_ID, a fresh sequence number and the ids, then encodes the head into
 * mBuf. Encode writes readCount as the only body field and patches the total length at offset 0.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class SendReadStateReq extends OutMsg implements Serializable{

	private static final long serialVersionUID = -4055034091438508898L;
		
	/**
	 * Has no access modifier, so other classes in this package can reach it directly as well as
	 * through the accessors.
	 */
	UnsignedShort readCount;
	
	public SendReadStateReq(UnsignedInt srcId,
							UnsignedInt dstId,
							UnsignedShort count)
	{
		// Placeholder size; Encode overwrites it once readCount is written.
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.MESSAGE_SENDREADSTATE_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = srcId;
		mHead.mDstId = dstId;
		
		this.readCount = count;

		//编码头部协议体
		int nOffset = EncodeHead(mBuf);
		Encode(mBuf,BoundValues.MAX_MSG_BUFFER_SIZE,nOffset);
	}

	
	public UnsignedShort getReadCount() {
		return readCount;
	}


	public void setReadCount(UnsignedShort readCount) {
		this.readCount = readCount;
	}


	public int Encode(byte[] buf,int nBufSize,int nOffset)
	{

		int offset = nOffset;
		
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.readCount);

		mHead.mMsgSize = new UnsignedShort(offset);
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);

		// Returns the total length, which equals the head length plus the encoded readCount.
		return offset;
	}

}
