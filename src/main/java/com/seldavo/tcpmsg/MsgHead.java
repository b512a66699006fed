/*
 * Holds the five header fields of every message: size, id, sequence, source and destination. Its
 * own Encode and Decode read and write nothing and return 0.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;

public class MsgHead implements IMsgCodec
{
	public UnsignedShort mMsgSize;
	public UnsignedShort mMsgId;
	public UnsignedInt mSeq;
	public UnsignedInt mSrcId;
	public UnsignedInt mDstId;

	public MsgHead()
	{
		mMsgSize = new UnsignedShort(0);
		mMsgId = new UnsignedShort(0);
		mSeq = new UnsignedInt(0L);
		mSrcId = new UnsignedInt(0L);
		mDstId = new UnsignedInt(0L);
	}

	public MsgHead(UnsignedShort mMsgSize, UnsignedShort mMsgId, UnsignedInt mSeq, UnsignedInt mSrcId, UnsignedInt mDstId) 
	{
		super();
		this.mMsgSize = mMsgSize;
		this.mMsgId = mMsgId;
		this.mSeq = mSeq;
		this.mSrcId = mSrcId;
		this.mDstId = mDstId;
	}
	
	/**
	 * Shares the argument's field objects instead of copying them; a null argument leaves all five
	 * fields null, unlike the no-argument constructor, which sets zeros.
	 */
	public MsgHead(MsgHead msgHead)
	{
		if(msgHead != null)
		{
			this.mMsgSize = msgHead.mMsgSize;
			this.mMsgId = msgHead.mMsgId;
			this.mSeq = msgHead.mSeq;
			this.mSrcId = msgHead.mSrcId;
			this.mDstId = msgHead.mDstId;
		}	
	}	
	
	@Override
	public int Encode(byte[] buf, int nBufSize, int nOffset) 
	{
		return 0;
	}

	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset)
	{
		return 0;
	}	
}
