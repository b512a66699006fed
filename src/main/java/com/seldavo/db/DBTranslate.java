/*
 * Converts between the app's in-memory beans and the greenDAO row objects (TB*) stored in the
 * database. Writing reduces head-image URLs to names with OSSUtil and encrypts saved passwords
 * with SafeUtil. Reading reverses both steps and wraps numbers back into UnsignedInt and
 * UnsignedByte. The singleton holds no state, so each method depends only on its arguments.
 */
package com.seldavo.db;

import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatMsgMeta;
import com.seldavo.bean.ChatterInfo;
import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.UserInfo;
import com.seldavo.oss.OSSUtil;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.tcpmsg.SendChatMsgReq;
import com.seldavo.util.SafeUtil;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.util.ArrayList;

public class DBTranslate {
	private static DBTranslate sIns = null;
	private DBTranslate () { }
	public static DBTranslate getInstance () {
		if (sIns == null) {
			sIns = new DBTranslate ();
		}
		
		return sIns;
	}
	
	/**
	 * Reads every field from info.getSelfInfo() without a null check, so a null info or self info
	 * throws. The result is the row that translateUserInfoFromTB turns back into a UserInfo.
	 */
	public TBUserInfo translateUserInfoToTB (UserInfo info) {
		TBUserInfo tbInfo = new TBUserInfo ();
		tbInfo.setAccountid(info.getSelfInfo().getAccountid());
		// Counts pass through a decimal string into Integer.valueOf. A value above
		// Integer.MAX_VALUE, such as 3000000000, throws NumberFormatException instead of wrapping.
		tbInfo.setAge(Integer.valueOf(String.valueOf (info.getSelfInfo().getAge().getValue())));
		tbInfo.setBirthday(info.getSelfInfo().getBirthday());
		tbInfo.setCarePeopleCount(Integer.valueOf(String.valueOf (info.getSelfInfo().getCarePeopleCount().getValue())));
		tbInfo.setFansCount(Integer.valueOf(String.valueOf (info.getSelfInfo().getFansCount().getValue())));
		tbInfo.setFriendsCount(Integer.valueOf(String.valueOf (info.getSelfInfo().getFriendsCount().getValue())));
		tbInfo.setLookmeCount(Integer.valueOf(String.valueOf (info.getSelfInfo().getLookmeCount().getValue())));
		
		// Only the name part of the head-image URL is stored; the read methods rebuild the URL
		// with parserHeadNameToUrl.
		String headName = OSSUtil.parserHeadNameFromUrl(info.getSelfInfo().getHeadimage());
		tbInfo.setHeadaddr(headName);
		
		tbInfo.setHeight (info.getSelfInfo().getHeight());
		tbInfo.setHometown (info.getSelfInfo().getHometown());
		tbInfo.setInfoversion(Integer.valueOf(String.valueOf(info.getSelfInfo().getVersion().getValue())));
		tbInfo.setJob(info.getSelfInfo().getJob());
		tbInfo.setJoinedTopicCount(Integer.valueOf(String.valueOf(info.getSelfInfo().getJoinedTopicCount().getValue())));
		tbInfo.setLiveplace (info.getSelfInfo().getLiveplace());
		tbInfo.setMyTopicCount(Integer.valueOf(String.valueOf(info.getSelfInfo().getMyTopicCount().getValue())));
		tbInfo.setNickname(info.getSelfInfo().getNickname());
		tbInfo.setOneselfwords (info.getSelfInfo().getOneselfwords());
		tbInfo.setSchool(info.getSelfInfo().getSchool());
		tbInfo.setSex(Integer.valueOf(String.valueOf (info.getSelfInfo().getSex().getValue())));
		tbInfo.setUid(info.getSelfInfo().getUid().getValue());
		tbInfo.setWeight (info.getSelfInfo().getWeight());
		
		// The photo-wall list is collapsed into one string column, which translateUserInfoFromTB
		// splits back into the list.
		ArrayList<String> photoWall = info.getSelfInfo().getPhotoWall();
		String walls = OSSUtil.parserPhotoWallListFromUrl(photoWall);
		tbInfo.setPhotowall (walls);
		
		tbInfo.setCreateTime((long)info.getSelfInfo().getCreateTime());
		// Unlike the string-parsed counts above, this cast truncates silently when the value does
		// not fit in an int.
		tbInfo.setFollowbuscount((int)info.getSelfInfo().getFollowbuscount().getValue());
		tbInfo.setAccounttype(info.getSelfInfo().getAccounttype().getValue());
		tbInfo.setStatus(info.getSelfInfo().getStatus());
		return tbInfo;
	}
	
	/**
	 * There is no null check here, unlike the read direction, so a null info throws.
	 */
	public TBLastestLogined translateLatestLoginedToTB (LastestLoginedUserInfo info) {
		TBLastestLogined tbInfo = new TBLastestLogined ();
		tbInfo.setAccountid(info.getBaseInfo().getAccountId());
		tbInfo.setAccountname(info.getAccountName());
		
		String headName = OSSUtil.parserHeadNameFromUrl(info.getBaseInfo().getHeadAddr());
		tbInfo.setHeadaddr(headName);
		
		tbInfo.setInfoversion(Integer.valueOf(String.valueOf(info.getBaseInfo().getSelfInfoVersion().getValue())));
		tbInfo.setLogintime(info.getLogintime());
		tbInfo.setNickname(info.getBaseInfo().getNickname());
		String pwd = info.getPwdMd5();
		// A null or empty password is stored as it is. Only a real value is encrypted, and
		// translateLatestLoginFromTB decrypts it on the way back.
		if (pwd != null && pwd.isEmpty() == false) {
			pwd = SafeUtil.getInstance().encryptPwd(pwd);
		}
		tbInfo.setPassword(pwd);
		tbInfo.setSex((int)info.getBaseInfo().getSex().getValue());
		tbInfo.setUid(info.getBaseInfo().getUid().getValue());
		
		return tbInfo;
	}
	
	/**
	 * Returns null for a null row. Otherwise it mirrors translateLatestLoginedToTB, turning the
	 * stored head name back into a URL and decrypting the password.
	 */
	public LastestLoginedUserInfo translateLatestLoginFromTB (TBLastestLogined tbInfo) {
		if (tbInfo == null) {
			return null;
		}
		
		LastestLoginedUserInfo info = new LastestLoginedUserInfo ();
		info.setAccountName(tbInfo.getAccountname());
		info.setLogintime(tbInfo.getLogintime());
		String pwd = tbInfo.getPassword();
		if (pwd != null && pwd.isEmpty() == false) {
			pwd = SafeUtil.getInstance().decryptPwd(pwd);
		}
		info.setPwdMd5(pwd);
		info.getBaseInfo().setAccountId(tbInfo.getAccountid());
		
		String headUrl = OSSUtil.parserHeadNameToUrl(tbInfo.getHeadaddr());
		info.getBaseInfo().setHeadAddr(headUrl);
		
		info.getBaseInfo().setNickname(tbInfo.getNickname());
		// The boxed column values are unboxed here, so a row with a null infoversion, sex or uid
		// throws NullPointerException.
		info.getBaseInfo().setSelfInfoVersion(new UnsignedInt (tbInfo.getInfoversion().longValue()));
		info.getBaseInfo().setSex(new UnsignedByte (tbInfo.getSex().shortValue()));
		info.getBaseInfo().setUid(new UnsignedInt (tbInfo.getUid()));
		return info;
	}
	
	/**
	 * Returns null for a null row. The stored message type is narrowed to short, and the stored
	 * head name becomes a full URL again.
	 */
	public ChatterInfo translateChatterInfoFromTB (TBChatterInfo tbInfo) {
		if (tbInfo == null) {
			return null;
		}
		
		ChatterInfo info = new ChatterInfo ();
		
		String headImageUrl = OSSUtil.parserHeadNameToUrl(tbInfo.getHeadimage());
		info.setHeadImageAddr(headImageUrl);
		
		info.setMsgCount(tbInfo.getMsgCount());
		info.setMsgTime(tbInfo.getMsgTime());
		info.setMsgTip(tbInfo.getMsgTip());
		info.setNickname(tbInfo.getNickname());
		info.setUid(new UnsignedInt (tbInfo.getUid()));
		info.setMsgType(tbInfo.getMsgtype().shortValue());
		
		info.setLoginuid(new UnsignedInt (tbInfo.getLoginuid()));
		
		return info;
	}
	
	/**
	 * Fills the SelfInfo object that the new UserInfo already holds, field by field, reversing
	 * translateUserInfoToTB.
	 */
	public UserInfo translateUserInfoFromTB (TBUserInfo tbInfo) {
		if (tbInfo == null) {
			return null;
		}
		
		UserInfo info = new UserInfo ();
		SelfInfo user = info.getSelfInfo();
		user.setAccountid(tbInfo.getAccountid());
		
		String headImageUrl = OSSUtil.parserHeadNameToUrl(tbInfo.getHeadaddr());
		user.setHeadimage(headImageUrl);
		
		user.setNickname(tbInfo.getNickname());
		user.setSex(new UnsignedByte (tbInfo.getSex().shortValue()));
		user.setUid(new UnsignedInt (tbInfo.getUid()));
		user.setAge(new UnsignedByte (tbInfo.getAge().shortValue()));
		user.setBirthday(tbInfo.getBirthday());
		user.setCarePeopleCount(new UnsignedInt (tbInfo.getCarePeopleCount().longValue()));
		user.setFansCount(new UnsignedInt (tbInfo.getFansCount().longValue()));
		user.setFriendsCount(new UnsignedInt (tbInfo.getFriendsCount().longValue()));
		user.setLookmeCount(new UnsignedInt (tbInfo.getLookmeCount().longValue()));;
		user.setHeight(tbInfo.getHeight());
		user.setHometown(tbInfo.getHometown());
		user.setJob(tbInfo.getJob());
		user.setJoinedTopicCount(new UnsignedInt (tbInfo.getJoinedTopicCount().longValue()));
		user.setLiveplace(tbInfo.getLiveplace());
		user.setMyTopicCount(new UnsignedInt (tbInfo.getMyTopicCount().longValue()));
		user.setOneselfwords(tbInfo.getOneselfwords());
		user.setSchool(tbInfo.getSchool());
		user.setVersion(new UnsignedInt (tbInfo.getInfoversion().longValue()));
		user.setWeight(tbInfo.getWeight());
		
		String photoWall = tbInfo.getPhotowall();
		// The stored photo-wall string is parsed into the list that the new SelfInfo already owns,
		// instead of a new list being set.
		OSSUtil.parserPhotoWallListToUrl(photoWall, user.getPhotoWall());
		
		// Create time is stored as a long but narrowed back to int here, the reverse of the
		// widening in translateUserInfoToTB.
		user.setCreateTime(tbInfo.getCreateTime().intValue());
		user.setFollowbuscount(new UnsignedByte (tbInfo.getFollowbuscount().shortValue()));
		user.setAccounttype(new UnsignedInt (tbInfo.getAccounttype()));
		user.setStatus(tbInfo.getStatus());
		
		return info;
	}
	
	/**
	 * Builds a row for a message this user is sending. Sequence, source and destination come from
	 * the request header, and the head image is reduced to its name.
	 */
	public TBChatInfo translateSendChatInfoToTB (SendChatMsgReq req) {
		if (req == null) {
			return null;
		}
		
		TBChatInfo info = new TBChatInfo ();
		info.setSeq(req.mHead.mSeq.getValue());
		info.setSrcid(req.mHead.mSrcId.getValue());
		info.setDstid(req.mHead.mDstId.getValue());
		
		String headImage = OSSUtil.parserHeadNameFromUrl(req.getSrcHeadImage());
		info.setHeadimage(headImage);
		info.setMsgcontent(req.getMsgContent());
		info.setMsgtime(Long.valueOf(req.getCurTime()).longValue());
		// message state of an outgoing message
		info.setMsgstate(ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDING);
		info.setMsgtype((int)req.getMsgType().getValue());
		return info;
	}
	
	public TBChatterInfo translateChatterInfoToTB (ChatterInfo info) {
		if (info == null) {
			return null;
		}
		
		TBChatterInfo tbInfo = new TBChatterInfo ();
		
		String headimage = OSSUtil.parserHeadNameFromUrl(info.getHeadImageAddr());
		tbInfo.setHeadimage(headimage);
		tbInfo.setMsgCount(info.getMsgCount());
		tbInfo.setMsgTime(info.getMsgTime());
		tbInfo.setMsgTip(info.getMsgTip());
		tbInfo.setNickname(info.getNickname());
		tbInfo.setUid(info.getUid().getValue());
		tbInfo.setMsgtype((int)info.getMsgType());
		tbInfo.setLoginuid(info.getLoginuid().getValue());
		
		return tbInfo;
	}
	
	/**
	 * Same mapping as translateSendChatInfoToTB, but for an incoming response. The state differs,
	 * and the current time is cast to long.
	 */
	public TBChatInfo translateReceiveChatInfoToTB (ReceiveChatMsgRsp rsp) {
		if (rsp == null) {
			return null;
		}
		
		TBChatInfo info = new TBChatInfo ();
		info.setSeq(rsp.mHead.mSeq.getValue());
		info.setSrcid(rsp.mHead.mSrcId.getValue());
		info.setDstid(rsp.mHead.mDstId.getValue());
		String headImage = OSSUtil.parserHeadNameFromUrl(rsp.getSrcHeadImage());
		info.setHeadimage(headImage);
		info.setMsgcontent(rsp.getMsgContent());
		info.setMsgtime((long)rsp.getCurTime());
		// message state of a received message
		info.setMsgstate(ChatMsgEntity.ChatMsgState.CHATMSG_STATE_UNREAD);
		info.setMsgtype((int)rsp.getMsgType().getValue());
		
		return info;
	}
	
	/**
	 * Returns null for a null row. The head name becomes a URL again, and the raw content is kept
	 * even when meta data is parsed from it.
	 */
	public ChatMsgEntity translateChatInfoFromTB (TBChatInfo tbInfo, long myUid) {
		if (tbInfo == null) {
			return null;
		}
		
		ChatMsgEntity info = new ChatMsgEntity ();
		
		info.setChatMsgState(tbInfo.getMsgstate());
		
		String headImage = OSSUtil.parserHeadNameToUrl(tbInfo.getHeadimage());
		info.setHeadImageAddr(headImage);
		info.setMsgContent(tbInfo.getMsgcontent());
		// Ownership comes from comparing the sender with the caller's uid. With myUid 1001, a row
		// with srcid 1001 is marked self; a row with srcid 2002 is not, and its uid is 2002.
		info.setSelf(tbInfo.getSrcid() == myUid);
		info.setUid(new UnsignedInt(tbInfo.getSrcid()));
		info.setSeq(tbInfo.getSeq());
		
		info.setTime(tbInfo.getMsgtime());
		info.setChatMsgType(Integer.valueOf(tbInfo.getMsgtype().intValue()));
		
		// message types 3 and 2 carry JSON meta data in their content
		if (tbInfo.getMsgtype().shortValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE
				|| tbInfo.getMsgtype().shortValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
			// The same content string is also kept as msgContent, so the entity carries both the
			// raw JSON and the parsed meta.
			ChatMsgMeta meta = ChatMsgMeta.fromJson(tbInfo.getMsgcontent());
			info.setMeta(meta);
		}
		
		return info;
	}
}
