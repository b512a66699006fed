/*
 * Builds a request carrying a version number, encoding head and body into mBuf inside the
 * constructor. The head gets SELINFO_REQ_ID, a fresh sequence number and the given ids. Encode
 * then writes the version and patches the total length into the size field at offset 0.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class SelfInfoReq extends OutMsg implements Serializable{

	private static final long serialVersionUID = 4585371777888636351L;
	
	private UnsignedInt version;
	
	public SelfInfoReq(UnsignedInt srcId,
					   UnsignedInt dstId,
					   UnsignedInt version)
	{
		// Placeholder size; Encode replaces it after the body is written.
		mHead.mMsgSize = new UnsignedShort(0);//总包长
		mHead.mMsgId = MsgId.SELINFO_REQ_ID;//协议Id
		mHead.mSeq = new UnsignedInt(Utility.getSeq());//协议序列号		
		mHead.mSrcId = srcId;//源Id号
		mHead.mDstId = dstId;//目标Id号		
		this.version = version;
		
		int nOffset = EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset);
	}

	public int Encode(byte[] buf, int nBufSize, int nOffset) 
	{
		int offset = nOffset;
		//编码协议体		
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.version);
		//重新计算包的总长度
		mHead.mMsgSize = new UnsignedShort(offset);
		//编码协议总长度
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);
		// Returns the total encoded length, which is also the value written as the size field.
		return offset;
	}

}
