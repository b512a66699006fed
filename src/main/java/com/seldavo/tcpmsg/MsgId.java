/*
 * Defines the numeric IDs of the messages exchanged over the TCP link, along with two static
 * tables keyed by them. Most requests and responses take adjacent numbers, such as login 10 and
 * 11. Connection events use 60002 to 60005, and the INNER_ notifications count down from 99999.
 * s_mapMsg ties an incoming ID to the fully qualified name of the class built for it, read through
 * getMsgClassName. sMapUnloginedReq lists the requests that may go out before login, read through
 * isUnLoginedReq. Both tables are filled once in their initializer blocks, and nothing here
 * changes them later.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.UnsignedShort;

import java.util.HashMap;

public class MsgId {
	/**********************内部消息ID定义***************************/
	public static final UnsignedShort CONNECT_RSP_ID = new UnsignedShort(60002);
	public static final UnsignedShort CONNECT_TIMEOUT_ID = new UnsignedShort(60003);
	public static final UnsignedShort CONNECT_CLOSED_ID = new UnsignedShort(60004);
	public static final UnsignedShort CONNECT_ERROR_ID = new UnsignedShort(60005);
	
	/**
	 * Only the net state, POS location, POI location, POS upload, bus station, bus line and
	 * Bluetooth state IDs of this group have entries in s_mapMsg. The chat and read-state INNER_
	 * IDs have none, so getMsgClassName gives null for them.
	 */
	public static final UnsignedShort INNER_NETSTATE_NOTIFY_ID = new UnsignedShort(99999);
	public static final UnsignedShort INNER_POS_LOCATION_NOTIFY_ID = new UnsignedShort(99998);
	public static final UnsignedShort INNER_POI_LOCATION_NOTIFY_ID = new UnsignedShort(99997);
	public static final UnsignedShort INNER_BUS_STATION_NOTIFY_ID = new UnsignedShort(99996);
	public static final UnsignedShort INNER_BUS_LINE_NOTIFY_ID = new UnsignedShort(99995);
	public static final UnsignedShort INNER_POS_UPSERVER_NOTIFY_ID = new UnsignedShort(99994);
	public static final UnsignedShort INNER_RECEIVE_CHATMSG_NOTIFY_ID = new UnsignedShort(99993);
	public static final UnsignedShort INNER_SENDCHATMSG_RSP_ID = new UnsignedShort(99992);
	public static final UnsignedShort INNER_SENDREADSTATE_RSP_ID = new UnsignedShort(99991);
	public static final UnsignedShort INNER_RECEIVEREADSTATE_RSP_ID = new UnsignedShort(99990);
	public static final UnsignedShort INNER_BLUETOOTH_STATE_NOTIFY_ID = new UnsignedShort(99989);
	
	
	
	/*********************************注册模块**********************************************/
	public static final UnsignedShort VERIFY_CODE_REQ_ID = new UnsignedShort(1); 
	/**
	 * None of the _REQ_ID constants is a key in s_mapMsg, which holds incoming messages. The five
	 * requests that may be sent before login are listed in sMapUnloginedReq instead.
	 */
	public static final UnsignedShort VERIFY_CODE_RSP_ID = new UnsignedShort(2);

	public static final UnsignedShort REGISTER_REQ_ID = new UnsignedShort(4); 
	public static final UnsignedShort REGISTER_RSP_ID = new UnsignedShort(5);
	
	public static final UnsignedShort BASEINFOSETTING_REQ_ID = new UnsignedShort(7); 
	public static final UnsignedShort BASEINFOSETTING_RSP_ID = new UnsignedShort(8);
	
	public static final UnsignedShort LOGIN_REQ_ID = new UnsignedShort(10); 
	public static final UnsignedShort LOGIN_RSP_ID = new UnsignedShort(11);
	
	
	/**********************************个人模块*****************************************/
	public static final UnsignedShort MODIFY_SELFINFO_REQ_ID = new UnsignedShort(104);
	public static final UnsignedShort MODIFY_SELFINFO_RSP_ID = new UnsignedShort(105);   
	
	public static final UnsignedShort SELINFO_REQ_ID = new UnsignedShort(107);
	public static final UnsignedShort SELINFO_RSP_ID = new UnsignedShort(108); 
	
	/**********************************公共交通模块******************************************/
	/*
	 * 附近的线路与车站
	 */
	public static final UnsignedShort BUSER_STATIONNEAR_REQ_ID = new UnsignedShort(404);
	public static final UnsignedShort BUSER_STATIONNEAR_RSP_ID = new UnsignedShort(405);
	/**
	 * Position upload has a request ID only, with no response ID or s_mapMsg entry to go with it.
	 */
	public static final UnsignedShort BUSER_UPDATEPOS_REQ_ID = new UnsignedShort(416); //上传位置
	
	
	/**********************************IM模块******************************************/
	public static final UnsignedShort MESSAGE_SENDCHATMSG_REQ_ID = new UnsignedShort(601);
	public static final UnsignedShort MESSAGE_SENDCHATMSG_RSP_ID = new UnsignedShort(602);
	/**
	 * Shares the number 601 with MESSAGE_SENDCHATMSG_REQ_ID, so one value names both an outgoing
	 * chat request and an incoming chat message. Only this receive constant is mapped in s_mapMsg,
	 * to ReceiveChatMsgRsp.
	 */
	public static final UnsignedShort MESSAGE_RECEIVECHATMSG_RSP_ID = new UnsignedShort(601);
	public static final UnsignedShort MESSAGE_SENDREADSTATE_REQ_ID = new UnsignedShort(604);
	public static final UnsignedShort MESSAGE_SENDREADSTATE_RSP_ID = new UnsignedShort(605);
	/**
	 * Likewise shares 604 with MESSAGE_SENDREADSTATE_REQ_ID, and only this constant is in
	 * s_mapMsg.
	 */
	public static final UnsignedShort MESSAGE_RECEIVEREADSTATE_RSP_ID = new UnsignedShort(604);
	public static final UnsignedShort MESSAGE_TOPIC_INTERACTION_NOTIFY_ID = new UnsignedShort(221);
	public static final UnsignedShort MESSAGE_KICKOUT_NOTIFY_ID = new UnsignedShort(21);
	
	public static final UnsignedShort MESSAGE_GETUIN_REQ_ID = new UnsignedShort(126);
	public static final UnsignedShort MESSAGE_GETUIN_RSP_ID = new UnsignedShort(127);
	public static final UnsignedShort MESSAGE_FOLLOW_REQ_ID = new UnsignedShort(113);
	public static final UnsignedShort MESSAGE_FOLLOW_RSP_ID = new UnsignedShort(114);
	/**
	 * Shares 113 with MESSAGE_FOLLOW_REQ_ID and is mapped to FollowNotify.
	 */
	public static final UnsignedShort MESSAGE_BEFOLLOWED_NOTIFY_ID = new UnsignedShort(113);
	
	//修改密码接口
	public static final UnsignedShort MESSAGE_MODIFYPWD_REQ_ID = new UnsignedShort(25);
	public static final UnsignedShort MESSAGE_MODIFYPWD_RSP_ID = new UnsignedShort(26);
	
	/*
	 * 重置密码
	 */
	public static final UnsignedShort MESSAGE_RESETPWD_REQ_ID = new UnsignedShort(16);
	public static final UnsignedShort MESSAGE_RESETPWD_RSP_ID = new UnsignedShort(17);
	
	/*
	 * 为重置密码获取验证码
	 */
	public static final UnsignedShort MESSAGE_RESETPWD_VERIFYCODE_REQ_ID = new UnsignedShort(13);
	public static final UnsignedShort MESSAGE_RESETPWD_VERIFYCODE_RSP_ID = new UnsignedShort(14);
	
	/*
	 * 系统通知
	 */
	public static final UnsignedShort MESSAGE_SYSTEMTIP_NOTIFY_ID = new UnsignedShort(501);
	
	/***************************************定义消息ID的返回消息对应类有哪些***********************************************/
	
	private static HashMap<UnsignedShort,String>  s_mapMsg = new HashMap<UnsignedShort,String>(){
		// Needed because HashMap is Serializable, so this anonymous subclass is too.
		private static final long serialVersionUID = 7364866984731539411L;
		{
			put(CONNECT_RSP_ID,"com.seldavo.tcpmsg.ConnectRsp");
			put(CONNECT_TIMEOUT_ID,"com.seldavo.tcpmsg.ConnectTimeOutRsp");
			put(CONNECT_CLOSED_ID,"com.seldavo.tcpmsg.ConnectClosedRsp");
			put(CONNECT_ERROR_ID,"com.seldavo.tcpmsg.ConnectErrorRsp");
			
			put(INNER_NETSTATE_NOTIFY_ID,"com.seldavo.tcpmsg.NetStateNotify");
			put(INNER_POS_LOCATION_NOTIFY_ID,"com.seldavo.tcpmsg.PosLocationNotify");
			put(INNER_POI_LOCATION_NOTIFY_ID,"com.seldavo.tcpmsg.PoiLocationNotify");
			// The POS upload notification reuses the PosLocationNotify class, so two IDs resolve
			// to one class name.
			put(INNER_POS_UPSERVER_NOTIFY_ID,"com.seldavo.tcpmsg.PosLocationNotify");
			put(INNER_BUS_STATION_NOTIFY_ID,"com.seldavo.tcpmsg.BusStationNotify");
			put(INNER_BUS_LINE_NOTIFY_ID,"com.seldavo.tcpmsg.BusLineNotify");
			
			
			put(VERIFY_CODE_RSP_ID,"com.seldavo.tcpmsg.VerifyCodeRsp");
			put(REGISTER_RSP_ID,"com.seldavo.tcpmsg.RegisterRsp");
			put(BASEINFOSETTING_RSP_ID,"com.seldavo.tcpmsg.BaseInfoSettingRsp");
			put(LOGIN_RSP_ID,"com.seldavo.tcpmsg.LoginRsp");
			
			put(MODIFY_SELFINFO_RSP_ID,"com.seldavo.tcpmsg.ModifySelfInfoRsp");
			put(SELINFO_RSP_ID,"com.seldavo.tcpmsg.SelfInfoRsp");
			
			put(BUSER_STATIONNEAR_RSP_ID,"com.seldavo.tcpmsg.StationNearRsp");
			
			put(MESSAGE_SENDCHATMSG_RSP_ID,"com.seldavo.tcpmsg.SendChatMsgRsp");
			put(MESSAGE_RECEIVECHATMSG_RSP_ID,"com.seldavo.tcpmsg.ReceiveChatMsgRsp");
			put(MESSAGE_SENDREADSTATE_RSP_ID,"com.seldavo.tcpmsg.SendReadStateRsp");
			put(MESSAGE_RECEIVEREADSTATE_RSP_ID,"com.seldavo.tcpmsg.ReceiveReadStateRsp");
			put(MESSAGE_TOPIC_INTERACTION_NOTIFY_ID,"com.seldavo.tcpmsg.InteractionNotify");
			put(MESSAGE_KICKOUT_NOTIFY_ID,"com.seldavo.tcpmsg.KickOutNotify");
			
			put(MESSAGE_GETUIN_RSP_ID,"com.seldavo.tcpmsg.GetUinRsp");
			put(MESSAGE_FOLLOW_RSP_ID,"com.seldavo.tcpmsg.FollowRsp");
			put(MESSAGE_BEFOLLOWED_NOTIFY_ID,"com.seldavo.tcpmsg.FollowNotify");
			
			put(MESSAGE_MODIFYPWD_RSP_ID,"com.seldavo.tcpmsg.ModifyPwdRsp");
			put(MESSAGE_RESETPWD_RSP_ID,"com.seldavo.tcpmsg.ResetPwdRsp");
			put(MESSAGE_RESETPWD_VERIFYCODE_RSP_ID,"com.seldavo.tcpmsg.VerifyCodeForResetPwdRsp");
			put(MESSAGE_SYSTEMTIP_NOTIFY_ID,"com.seldavo.tcpmsg.SystemTipNotify");
			
			put(INNER_BLUETOOTH_STATE_NOTIFY_ID,"com.seldavo.tcpmsg.BtStateNotify");
		}
	};
	
	/**
	 * A plain map lookup: it returns the class name for an ID with an entry and null otherwise,
	 * for example for INNER_SENDCHATMSG_RSP_ID.
	 */
	public static String getMsgClassName(UnsignedShort msgId)
	{
		return s_mapMsg.get(msgId);
	}
	
	
	/***********************************定义哪些消息需要在没有登录的情况下也可以发送*******************************************/
	private static HashMap<UnsignedShort,UnsignedShort> sMapUnloginedReq = new HashMap<UnsignedShort,UnsignedShort>() {

		// Keys and values are the same constants, so the table serves only to test membership.
		private static final long serialVersionUID = -2628681069509115507L;
		{
			put(MsgId.VERIFY_CODE_REQ_ID,MsgId.VERIFY_CODE_REQ_ID); 
			put(MsgId.REGISTER_REQ_ID,MsgId.REGISTER_REQ_ID); 
			put(MsgId.LOGIN_REQ_ID,MsgId.LOGIN_REQ_ID); 
			put(MsgId.MESSAGE_RESETPWD_REQ_ID,MsgId.MESSAGE_RESETPWD_REQ_ID); 
			put(MsgId.MESSAGE_RESETPWD_VERIFYCODE_REQ_ID,MsgId.MESSAGE_RESETPWD_VERIFYCODE_REQ_ID); 
		}
	};
	public static boolean isUnLoginedReq(UnsignedShort msgId)
	{
		// True only when the ID has an entry here: verify code, register, login, reset password
		// and reset-password verify code. Any other ID, including null, gives false.
		return null == sMapUnloginedReq.get(msgId) ? false:true;
	}
}
