/*
 * Builds a request for buses near a station on a given line, encoding it into mBuf inside the
 * constructor. The head gets BUSER_STATIONNEAR_REQ_ID, a fresh sequence number and the given ids.
 * Encode writes the line id, station name, last distance and count, then patches the total length
 * at offset 0.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

/**
 * 请求某公交站台周围距离一定范围内的车辆
 *
 */
public class StationNearReq extends OutMsg implements Serializable {

	private static final long serialVersionUID = 7514000947848855845L;
	
	private String buslineid;//站台关联的公交线路id
	private String stationName;//站台名称
	private UnsignedInt lastDistance;//上次获取的公交车距离站台距离
	private UnsignedByte count;//查询距离当前站台的公交车个数
	
	public StationNearReq(UnsignedInt srcId,
						  UnsignedInt dstId,
						  String lineid,
						  String stationName,
						  UnsignedInt distance,
						  UnsignedByte count)
	{
		// Placeholder size; Encode replaces it with the real total.
		mHead.mMsgSize = new UnsignedShort(0);
		mHead.mMsgId = MsgId.BUSER_STATIONNEAR_REQ_ID;
		mHead.mSeq = new UnsignedInt(Utility.getSeq());
		mHead.mSrcId = srcId;
		mHead.mDstId = dstId;
		
		buslineid = lineid;
		this.stationName = stationName;
		lastDistance = distance;
		this.count = count;
		
		int nOffset = EncodeHead(mBuf);
		Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, nOffset);
		
	}
	@Override
	public int Encode(byte[] buf, int nBufSize, int nOffset) {
		// The field order must match the reader's order; reordering or inserting a field shifts
		// every later field in the wire layout.
		int offset = nOffset;

		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.buslineid);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.stationName);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.lastDistance);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.count);
		//编码协议长度
		mHead.mMsgSize = new UnsignedShort(offset);
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);

		// Returns the total length, the same value written into the size field.
		return offset;
	}

}
