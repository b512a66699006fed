/*
 * Builds an outgoing coordinate-update request. The constructor fills the header with the message
 * id, a sequence number from Utility.getSeq and the given source and destination ids, then encodes
 * the header and both coordinates into mBuf at once.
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
 * 更新坐标
 *
 */
public class UpdatePosReq extends OutMsg implements Serializable {
	private static final long serialVersionUID = -86996110220066249L;

	private long longitude;
	private long latitude;

	public UpdatePosReq(UnsignedInt srcId, UnsignedInt dstId, long longitude, long latitude) {
		// Size starts at zero because the real length is known only after Encode, which writes it
		// back over this value.
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.BUSER_UPDATEPOS_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = srcId;
		mHead.mDstId = dstId;

		this.longitude = longitude;
		this.latitude = latitude;

		int nOffset = EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset);
	}

	@Override
	public int Encode(byte[] buf, int nBufSize, int nOffset) {
		int offset = nOffset;

		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset,
				longitude);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset,
				latitude);

		// The final offset is the whole message length including the header, so it is re-encoded
		// at position 0 into the header's size field.
		mHead.mMsgSize = new UnsignedShort(offset);
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);

		return offset;
	}
}
