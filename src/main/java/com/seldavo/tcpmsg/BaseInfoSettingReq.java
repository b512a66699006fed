/*
 * Builds the outgoing request that sets a head image address, sex, nickname and birthday, and
 * encodes it into the inherited mBuf as soon as it is constructed. The constructor fills the head
 * and EncodeHead writes it. Encode then appends the four fields and patches the total size at
 * offset 0.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class BaseInfoSettingReq extends OutMsg implements Serializable {

	private static final long serialVersionUID = 3160681063363171776L;

	private String headImageAddr;
	private UnsignedByte sex;
	private String nickname;
	private String birthday;

	public BaseInfoSettingReq(UnsignedInt srcId, UnsignedInt dstId,
			String headImageAddr, UnsignedByte sex, String nickname,
			String birthday) {
		// Size starts at zero as a placeholder; Encode overwrites it once the body length is
		// known.
		this.mHead.mMsgSize = new UnsignedShort(0);
		this.mHead.mMsgId = MsgId.BASEINFOSETTING_REQ_ID;
		this.mHead.mSeq = new UnsignedInt(Utility.getSeq());
		this.mHead.mSrcId = srcId;
		this.mHead.mDstId = dstId;

		this.headImageAddr = headImageAddr;
		this.sex = sex;
		this.nickname = nickname;
		this.birthday = birthday;

		int nOffset = EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset);
	}

	@Override
	public int Encode(byte[] buf, int nBufSize, int nOffset) {
		int offset = nOffset;

		// Always writes into mBuf with a BoundValues.MAX_MSG_BUFFER_SIZE-byte limit. The field order is the wire order, and
		// a null string writes nothing, not even a length.
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, headImageAddr);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, sex);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, nickname);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, birthday);

		// write the final message size back into the head
		mHead.mMsgSize = new UnsignedShort(offset);
		// The size is written at offset 0, so the size field must be the head's first field.
		// Example: with a two-byte nickname, that field alone adds 2 length bytes, 2 text bytes
		// and a zero byte to the final offset.
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);

		return offset;
	}
}
