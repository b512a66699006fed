/*
 * Builds the change-password request entirely in its constructor. The header is filled with a new
 * sequence number and written into mBuf, then Encode appends the old and new password strings and
 * patches the total size into the header. Nothing re-encodes afterwards, so the setters do not
 * change bytes already in mBuf.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class ModifyPwdReq extends OutMsg implements Serializable
{
	private static final long serialVersionUID = -2722814042549108472L;

	private String oldPassword;
	private String newPassword;
	
	public ModifyPwdReq(UnsignedInt srcId, UnsignedInt dstId, String oldPwd, String newPwd)
	{
		super();
	
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.MESSAGE_MODIFYPWD_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = srcId;
		mHead.mDstId = dstId;

		oldPassword = oldPwd;
		newPassword = newPwd;

		int nOffset = EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset);
	}	
				

	public String getOldPassword() {
		return oldPassword;
	}


	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}


	public String getNewPassword() {
		return newPassword;
	}


	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}


	@Override
	public int Encode(byte[] buf, int nBufSize, int nOffset) 
	{
		int nTmpOffset = nOffset;
		nTmpOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nTmpOffset, oldPassword);
		nTmpOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nTmpOffset, newPassword);

		//编码包头
		mHead.mMsgSize = new UnsignedShort(nTmpOffset);
		// The size counts header plus body and is known only now, so it overwrites the zero
		// placeholder at offset 0; for example, a header ending at 20 plus 30 body bytes gives 50.
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);

		return nTmpOffset;
	}

}
