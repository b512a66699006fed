/*
 * Builds a chat message packet from the sender's head image, nickname, message type, content and
 * timestamp, encoding it into mBuf inside the constructor. The sequence number comes from the seq
 * argument rather than Utility.getSeq, so the caller controls it. The head image URL is reduced to
 * a name before sending, the reverse of the conversion done when SelfInfoRsp decodes.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.oss.OSSUtil;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;

import java.io.Serializable;

public class SendChatMsgReq extends OutMsg implements Serializable{
	
	private static final long serialVersionUID = 4334371626650297923L;
	
	private String srcHeadImage;
	private String srcNickname;
	private UnsignedByte msgType;
	
	private String msgContent;
	private int curTime;
	
	public SendChatMsgReq(UnsignedInt srcId,
						  UnsignedInt dstId,
						  String srcHead,
						  String srcNickname,
						  UnsignedByte msgType,
						  String msgContent,
						  int curTime,
						  long seq)
	{	
		mHead.mMsgSize = new UnsignedShort(0);//总包长
		mHead.mMsgId = MsgId.MESSAGE_SENDCHATMSG_REQ_ID;//协议Id
		// The caller-supplied long is wrapped as the packet's sequence number.
		mHead.mSeq = new UnsignedInt(seq);//协议序列号		
		mHead.mSrcId =srcId;//源Id号
		mHead.mDstId = dstId;//目标Id号
		
		// OSSUtil converts the head image URL to a bare name, so the packet carries the name and
		// getSrcHeadImage returns the converted value, not the argument.
		String headstr = OSSUtil.parserHeadNameFromUrl(srcHead);
		this.srcHeadImage = headstr;

		this.srcNickname = srcNickname;
		// Stores a separate UnsignedByte holding the same value instead of the caller's instance;
		// a null msgType throws NullPointerException here.
		this.msgType = new UnsignedByte(msgType.getValue());

		this.msgContent = msgContent;
		this.curTime = curTime;
		
		int nOffset = EncodeHead(mBuf);
		Encode(mBuf,BoundValues.MAX_MSG_BUFFER_SIZE,nOffset);
	}

	public String getSrcHeadImage() {
		return srcHeadImage;
	}

	public void setSrcHeadImage(String srcHeadImage) {
		this.srcHeadImage = srcHeadImage;
	}

	public String getSrcNickname() {
		return srcNickname;
	}

	public void setSrcNickname(String srcNickname) {
		this.srcNickname = srcNickname;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getCurTime() {
		return curTime;
	}

	public void setCurTime(int curTime) {
		this.curTime = curTime;
	}
	
	public UnsignedByte getMsgType() {
		return msgType;
	}

	public void setMsgType(UnsignedByte msgType) {
		this.msgType = msgType;
	}

	//打包聊天消息协议
	public int Encode(byte[] buf,int nBufSize,int nOffset)
	{		
		int offset = nOffset;
		// Body order is head image name, nickname, type, content, then time, and the receiver must
		// read the fields in the same order.
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.srcHeadImage);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.srcNickname);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.msgType);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.msgContent);
		offset = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset, this.curTime);
		
		mHead.mMsgSize = new UnsignedShort(offset);
		//编码协议总长度
		CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);
		
		// Returns the total length, the same value written into the size field at offset 0.
		return offset;
	}

}
