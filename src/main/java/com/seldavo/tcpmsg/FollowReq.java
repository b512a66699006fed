/*
 * Builds an outbound follow or cancel-follow request into mBuf while it is being constructed. The
 * constructor fills the head with a zero size placeholder, a fresh sequence number from
 * Utility.getSeq and the given ids. It then writes the head with EncodeHead, after which Encode
 * appends the type byte and patches the real size into offset 0.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class FollowReq extends OutMsg implements Serializable {
	public static final short ADD_FOLLOW = 0;
	public static final short CANCEL_FOLLOW = 1;

	private static final long serialVersionUID = 5681687531908520291L;
	private UnsignedByte type;

	public FollowReq(UnsignedInt src_id, UnsignedInt dst_id, UnsignedByte type) {
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.MESSAGE_FOLLOW_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = src_id;
		mHead.mDstId = dst_id;
		this.type = type;

		// The type must be set before this point because Encode reads it. A later setType does not
		// rewrite mBuf unless Encode runs again.
		int offset = this.EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset);
	}

	public UnsignedByte getType() {
		return type;
	}

	public void setType(UnsignedByte type) {
		this.type = type;
	}

	@Override
	public int Encode(byte[] buf, int bufSize, int offset) {
		int index = offset;
		index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, type);
		// index now covers head plus body, so the size is the whole frame length. For example, if
		// the head ended at 16 and the type took one byte, 17 is written over the placeholder at
		// offset 0.
		mHead.mMsgSize = new UnsignedShort(index);
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);
		return index;

	}

}
