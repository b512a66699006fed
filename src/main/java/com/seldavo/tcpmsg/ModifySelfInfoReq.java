/*
 * Builds a request that changes selected profile fields, each sent as a key/value string pair
 * using the key constants below. The constructor fills the header, writes it into mBuf and calls
 * Encode. Encode writes the entry count, then every pair, then patches the total size into the
 * header.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModifySelfInfoReq extends OutMsg implements Serializable
{
	private static final long serialVersionUID = -8795090258374426866L;

	public static final String NICKNAME = "nickname";
	public static final String BIRTHDAY = "birthday";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String HEADIMAGEADDR = "headimage";
	public static final String LIVEPLACE = "liveplace";
	public static final String HOMETOWN = "hometown";
	public static final String SCHOOL = "school";
	public static final String JOB = "job";
	public static final String PHOTOWALL = "photowall";
	public static final String ONESELFWORDS = "oneselfwords";
	
	/**
	 * Written as-is ahead of the pairs and not taken from mapInfo, so a count that differs from
	 * mapInfo.size() no longer describes the pairs that follow.
	 */
	private UnsignedShort count;

	private HashMap<String, String> mapInfo;
	
	public ModifySelfInfoReq(UnsignedInt srcId, UnsignedInt dstId, UnsignedShort count,HashMap<String, String> mapInfo)
	{
		super();
	
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.MODIFY_SELFINFO_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = srcId;
		mHead.mDstId = dstId;

		long mapCnt = count.getValue();
		int flag = mapInfo.size();
		
		this.count = count;
		this.mapInfo = mapInfo;
		
		int nOffset = EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset);
	}	
			
	@Override
	public int Encode(byte[] buf, int nBufSize, int nOffset) 
	{
		int nTmpOffset = nOffset;
		
		nTmpOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nTmpOffset, count);
		
		// HashMap iteration order is unspecified, so pairs go out in no fixed order; each value
		// directly follows its key.
		Iterator iter = mapInfo.entrySet().iterator();	
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String)entry.getKey();
			String val = (String)entry.getValue();
			nTmpOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nTmpOffset, key);	
			nTmpOffset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nTmpOffset, val);		
		}
		
		//编码包头
		mHead.mMsgSize = new UnsignedShort(nTmpOffset);
		// The total size, including the header, overwrites the zero placeholder at offset 0 once
		// the body length is known.
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);

		return nTmpOffset;
	}	

	
}
