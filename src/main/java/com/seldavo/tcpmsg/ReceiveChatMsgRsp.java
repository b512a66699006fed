/*
 * Decodes a chat message pushed from the server and passes it to the MessageObserver singleton.
 * The byte constructor decodes the shared header, then the body through Decode. doNotify builds
 * such an instance and notifies observers under MESSAGE_RECEIVECHATMSG_RSP_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.oss.OSSUtil;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class ReceiveChatMsgRsp extends InMsg implements Serializable {
	private static final long serialVersionUID = -1009375914785268996L;
	private String srcHeadImage = "";  	//对方的头像
	private String srcNickname = "";  //对方的昵称
	private String msgContent = "";  	//消息正文
	/**
	 * These defaults give a no-arg instance empty strings and zeros instead of nulls.
	 */
	private int curTime = 0;
	private UnsignedByte msgType = new UnsignedByte((short)0); //消息类型
	
	
	public ReceiveChatMsgRsp() {}
	
	public ReceiveChatMsgRsp(byte[] buf,int nBufSize) {
		int offset = DecodeHead(buf,nBufSize);
		Decode(buf,nBufSize,offset);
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
	
	/***
	 * 通知观察者
	 * @param buf
	 * @param nBufSize
	 */
	@Override
	public void doNotify(byte[] buf,int nBufSize) {
		// Decodes into a new instance rather than this one, so the receiving object is left
		// unchanged.
		ReceiveChatMsgRsp msg = new ReceiveChatMsgRsp(buf,nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,new ObserverFilter(MsgId.MESSAGE_RECEIVECHATMSG_RSP_ID));
	}
	
	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset) {
		// The offset lives in a one-element array so each CodecEngine.decode call can advance it
		// past the field it read.
		int[] offset = new int[1];
		offset[0] = nOffset;
		//头像直接转换成带前缀的url返回给界面
		String decHead = "";
		// The fourth argument only selects the String overload. The decoded head image name
		// becomes a URL through OSSUtil before it is stored.
		String head =  OSSUtil.parserHeadNameToUrl(CodecEngine.decode(buf,nBufSize,offset,decHead));
		this.srcHeadImage = head;
		// Fields must be read in wire order: head image, nickname, type, content, time. Any other
		// order would misread every later field.
		this.srcNickname = CodecEngine.decode(buf,nBufSize,offset,this.srcNickname);
		this.msgType = CodecEngine.decode(buf,nBufSize,offset,this.msgType);
		this.msgContent = CodecEngine.decode(buf,nBufSize,offset,this.msgContent);
		this.curTime = CodecEngine.decode(buf, nBufSize,offset, this.curTime);
		return offset[0];
	}
}
