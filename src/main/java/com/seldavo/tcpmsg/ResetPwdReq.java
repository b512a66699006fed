/*
 * Builds and serializes a password-reset request carrying an account name, a password and a
 * verification code. The constructor fills the head with the message id, a new sequence number
 * from Utility.getSeq and the given source and destination ids, stores the body fields, then
 * encodes head and body into the inherited mBuf right away. Because encoding happens only in the
 * constructor, the setters change the fields but not the bytes already in mBuf unless Encode runs
 * again.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class ResetPwdReq extends OutMsg implements Serializable{
	

	private static final long serialVersionUID = -2109047103248056416L;
	
	private String accountname;
	private String password;
	private int verifycode;

	public ResetPwdReq(UnsignedInt srcId,
					   UnsignedInt dstId,
					   String accName,
					   String pwd,
					   int verifycode)
	{	
		// Zero is a placeholder; Encode overwrites it with the real total once the body length is
		// known.
		mHead.mMsgSize = new UnsignedShort(0);//总包长
		mHead.mMsgId = MsgId.MESSAGE_RESETPWD_REQ_ID;//协议Id
		mHead.mSeq = new UnsignedInt(Utility.getSeq());//协议序列号		
		mHead.mSrcId = srcId;//源Id号
		mHead.mDstId = dstId;//目标Id号
		
		this.accountname = accName;
		this.password = pwd;
		this.verifycode = verifycode;
		// The head must be encoded first, because its end offset is where the body begins.
		int nOffset = EncodeHead(mBuf);
		Encode(mBuf,BoundValues.MAX_MSG_BUFFER_SIZE,nOffset);

	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(int verifycode) {
		this.verifycode = verifycode;
	}

	public int Encode(byte[] buf,int nBufSize,int nOffset)
	{
		//编码协议体
		int offset = nOffset;
		// Body order is account name, password, then verification code, and the receiver must read
		// the fields in the same order.
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.accountname);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.password);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.verifycode);

		//重新计算包的总长度
		mHead.mMsgSize = new UnsignedShort(offset);
		//编码协议总长度
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);

		// The returned offset is the total packet length, the same value just written into the
		// size field at offset 0. For example, a head ending at offset 20 plus a 15-byte body
		// gives 35.
		return offset;
	}

}
