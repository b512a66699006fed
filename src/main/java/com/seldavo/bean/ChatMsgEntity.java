/*
 * Represents one chat message: direction, type, delivery state, peer uid, sequence number, peer
 * display data, time, text content and optional metadata. The inner classes only group the int and
 * short codes that chatMsgType, chatMsgState and direction values use. hashCode mixes content,
 * type and time.
 */
package com.seldavo.bean;

import com.seldavo.util.UnsignedInt;

/**
 * 聊天信息实体
 */
public class ChatMsgEntity {
	/**
	 * Used only as constant namespaces; compile-time constants are allowed in inner classes and
	 * are read through the class name, so no enclosing instance is needed.
	 */
	public class ChatMsgType {
		public final static short CHATMSG_TYPE_TEXT = 0; //文本
		public final static short CHATMSG_TYPE_BOTTLE = 1; //瓶子
		public final static short CHATMSG_TYPE_AUDIO = 2; //语音
		public final static short CHATMSG_TYPE_IMAGE = 3; //图片消息
		public final static short CHATMSG_TYPE_RADAR = 4; //雷达消息
		public final static short CHATMSG_TYPE_SAMELINE = 5; //同线消息
		public final static short CHATMSG_TYPE_OFFICIALASSIT = 6; //官方小通知
	}
	public class ChatMsgState {
		public final static int CHATMSG_STATE_SENDING = 1; //正在发送
		public final static int CHATMSG_STATE_SENDED = 2; //已发送
		public final static int CHATMSG_STATE_UNSEND = 3; //未发送
		public final static int CHATMSG_STATE_READ = 4; //已读
		public final static int CHATMSG_STATE_UNREAD = 5; //未读
	}
	public class ChatMsgWay {
		public final static int CHATMSG_WAY_SEND = 1; //发出去
		public final static int CHATMSG_WAY_RECEIVE = 2; //接收
		public final static int CHATMSG_WAY_BOTH = 3; //发出去，并且接收
	}

	private boolean self = true;  //是否是自己发出的
	/**
	 * Held as an int although the ChatMsgType constants are short; they widen on assignment.
	 */
	private int chatMsgType = ChatMsgType.CHATMSG_TYPE_TEXT;  // 取值见ChatMsgType
	private int chatMsgState = ChatMsgState.CHATMSG_STATE_SENDING;  //1正在发送...，2已发送，3未发出..., 4已读消息, 5未读消息
	private UnsignedInt uid = new UnsignedInt(0L);  //对方id
	private long seq = 0; //SID
	private String nickname = "";
	private String headImageAddr = "";
	private long time = 0;  //记录时间
	private String msgContent = "";
	/**
	 * The only reference field left null by default, so callers must check it before use.
	 */
	private ChatMsgMeta meta = null;
	
	public boolean isSelf() {
		return self;
	}
	public void setSelf(boolean self) {
		this.self = self;
	}
	public int getChatMsgType() {
		return chatMsgType;
	}
	public void setChatMsgType(int chatMsgType) {
		this.chatMsgType = chatMsgType;
	}
	public int getChatMsgState() {
		return chatMsgState;
	}
	public void setChatMsgState(int chatMsgState) {
		this.chatMsgState = chatMsgState;
	}
	public UnsignedInt getUid() {
		return uid;
	}
	public void setUid(UnsignedInt uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadImageAddr() {
		return headImageAddr;
	}
	public void setHeadImageAddr(String headImageAddr) {
		this.headImageAddr = headImageAddr;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public long getSeq() {
		return seq;
	}
	public void setSeq(long seq) {
		this.seq = seq;
	}
	public ChatMsgMeta getMeta() {
		return meta;
	}
	public void setMeta(ChatMsgMeta meta) {
		this.meta = meta;
	}
	
	/**
	 * Folds content hash, type and time with multiplier 31; (int) time keeps only the low 32 bits.
	 * Example: content "a" hashes to 97, type 0 gives 97*31+0 = 3007, time 10 gives 3007*31+10 =
	 * 93227. A null msgContent would throw here.
	 */
	@Override
	public int hashCode() {
		int hash = msgContent.hashCode();
		hash = hash * 31 + chatMsgType;
		hash = hash * 31 + (int) time;
		return hash;
	}
}
