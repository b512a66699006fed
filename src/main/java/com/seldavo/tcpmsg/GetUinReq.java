/*
 * Builds an outbound request whose body is one account id string, encoded into mBuf in the
 * constructor. The head gets a zero size placeholder, a new sequence number and the given ids.
 * EncodeHead writes the head, then Encode appends the account id and overwrites offset 0 with the
 * full frame length.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class GetUinReq extends OutMsg implements Serializable {

	private static final long serialVersionUID = -6939185443363016792L;
	private String accountid;

	public GetUinReq(UnsignedInt src_id, UnsignedInt dst_id, String accid) {
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.MESSAGE_GETUIN_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = src_id;
		mHead.mDstId = dst_id;
		// Must be set before Encode runs, since Encode reads this field.
		accountid = accid;

		int offset = this.EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset);
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	@Override
	public int Encode(byte[] buf, int bufSize, int offset) {
		int index = offset;
		// The account id is the whole body, so the index after it is the frame length stored in
		// mMsgSize.
		index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, accountid);
		mHead.mMsgSize = new UnsignedShort(index);
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);
		return index;

	}

}
