/*
 * Builds a registration request and encodes it fully in its constructor, so the buffer is ready
 * once the object exists. The header gets a placeholder size of 0 and is encoded first. Encode
 * then appends the body and rewrites the size at the front.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class RegisterReq extends OutMsg implements Serializable {
	private static final long serialVersionUID = 1737108394212308120L;

	/*
	 *  设备类型
	 */
	private UnsignedByte phonetype;
	
	/*
	 *  账户名
	 */
	private String accountName;
	
	private String password;
	
	private int verifyCode;
	
	private String osversion;
	private String phonestyle;
	
	private int randNum;

	public RegisterReq(UnsignedInt srcId, UnsignedInt dstId, String accountName, String password, int verifyCode,
			UnsignedByte phonetype,String osversion,String phonestyle,int randnum) {
		
		// Size 0 is only a placeholder, since the real length is known only after the body is
		// encoded.
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.REGISTER_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = srcId;
		mHead.mDstId = dstId;
		
		this.accountName = accountName;
		this.password = password;
		this.verifyCode = verifyCode;
		this.phonetype = phonetype;
		this.osversion = osversion;
		this.phonestyle = phonestyle;
		this.randNum = randnum;
		
		// The header goes first because Encode needs the offset where the header ends to place the
		// body.
		int nOffset = EncodeHead(mBuf);
		Encode(mBuf,BoundValues.MAX_MSG_BUFFER_SIZE,nOffset);
	}
	
	@Override
	public int Encode(byte[] buf,int nBufSize,int nOffset)
	{
		int offset = nOffset;
		// Body field order is fixed: phone type, account, password, verify code, OS version, phone
		// style, random number.
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.phonetype);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.accountName);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.password);	
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.verifyCode);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.osversion);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.phonestyle);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.randNum);
		
		// 写回消息总长度
		mHead.mMsgSize = new UnsignedShort(offset);
		// The offset now counts header plus body. A header of H bytes and a body of B bytes give H
		// plus B at position 0, which GetBufferLen returns.
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);
		return offset;
	}
}
