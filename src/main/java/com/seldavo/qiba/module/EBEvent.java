/*
 * Declares the app-wide event objects that modules post on EventBus and subscribers receive.
 * Interface fields are implicitly public static final, so each is one shared instance. They are
 * created in declaration order when the interface is initialized, and each takes its id from
 * Utility.getEvtId(). Posting code sets mutable parts such as type, content or obj just before
 * posting, so a subscriber sees whatever the last poster set. Plain outcomes use EventPkg;
 * outcomes that may carry a result use subclasses built with two empty strings and a null.
 */
package com.seldavo.qiba.module;

import com.seldavo.util.Utility;

public interface EBEvent
{
  // 配置更新完毕
  EventPkg EVENT_UPDATE_CONFIG_FINISH = new EventPkg(Utility.getEvtId(), "");
  
  // 网络状态改变
  EventPkg EVENT_NETSTATE_CHANGE = new EventPkg(Utility.getEvtId(), "");

  // 版本更新
  EventPkg EVENT_FINISH_CHECKUPDATE = new EventPkg(Utility.getEvtId(), "");

  // 自动登陆最新消息拉不到
  EventPkg EVENT_AUTOLOGIN_NOLATESTINFO = new EventPkg(Utility.getEvtId(), "");

  // 登陆事件
  EventPkg EVENT_LOGIN_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  /**
   * Login declares both a timeout and a failure, so a subscriber can handle the two separately.
   */
  EventPkg EVENT_LOGIN_FAILED = new EventPkg(Utility.getEvtId(), "");
  
  // 注册事件
  EventPkg EVENT_VERIFYCODE_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_VERIFYCODE_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_VERIFYCODE_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_REGISTER_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_REGISTER_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  
  // 重置密码事件
  EventPkg EVENT_RESETPWD_VERIFYCODE_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_RESETPWD_VERIFYCODE_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  /**
   * Reset-password, like registration above, has a separate timeout beside its failure and
   * success.
   */
  EventPkg EVENT_RESETPWD_VERIFYCODE_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_RESETPWD_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_RESETPWD_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_RESETPWD_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  
  // 上传头像
  EventPkg EVENT_UPLOADHEAD_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_UPLOADHEAD_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_BASEINFOSETTING_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_BASEINFOSETTING_FAILED = new EventPkg(Utility.getEvtId(), "");
  /**
   * Profile settings use the same success, failure and timeout split.
   */
  EventPkg EVENT_BASEINFOSETTING_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  
  // 查询uid相关事件
  GetUinEventPkg EVENT_GETUID_SUCCEED = new GetUinEventPkg(Utility.getEvtId(), "", "", null);
  EventPkg EVENT_GETUID_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_GETUID_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  
  //  查询简单用户信息
  EventPkg EVENT_GETSMALLUSERS_FAILED = new EventPkg(Utility.getEvtId(), "");
  /**
   * A typed subclass, unlike the plain failure above it, so the success event can hold a result
   * object.
   */
  SmallUserEventPkg EVENT_GETSMALLUSERS_SUCCEED = new SmallUserEventPkg(Utility.getEvtId(), "", "", null);

  // 查询用户信息
  EventPkg EVENT_GETUSERINFO_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_GETUSERINFO_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  /**
   * User info follows the same pattern: plain failure and timeout, and a typed success.
   */
  GetUserInfoEventPkg EVENT_GETUSERINFO_SUCCEED = new GetUserInfoEventPkg(Utility.getEvtId(), "", "", null);

  // 编辑用户信息事件
  EventPkg EVENT_ADDPHOTOWALL_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_ADDPHOTOWALL_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_DELETEPHOTOWALL_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_DELETEPHOTOWALL_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_MODIFYUSERINFO_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_MODIFYUSERINFO_FAILED = new EventPkg(Utility.getEvtId(), "");
  /**
   * Only modify-info and modify-password in this group declare a timeout; photo-wall and
   * head-image changes have just the two outcomes.
   */
  EventPkg EVENT_MODIFYUSERINFO_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_MODIFYPWD_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_MODIFYPWD_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_MODIFYPWD_TIMEOUT = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_DELETEHEAD_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_DELETEHEAD_FAILED = new EventPkg(Utility.getEvtId(), "");
  
  // 获取gps位置完毕
  EventPkg EVENT_LOCATION_FINISH = new EventPkg(Utility.getEvtId(), "");
  
  // 获取附近的人
  EventPkg EVENT_NEARPEOPLE_FAILED = new EventPkg(Utility.getEvtId(), "");
  
  // 获取关注的线路
  EventPkg EVENT_GETFOLLOWEDLINES_FAILED = new EventPkg(Utility.getEvtId(), "");
  
  // 修改关注的线路
  EventPkg EVENT_MODIFYFOLLOWEDLINE_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  /**
   * Both outcomes here are plain EventPkg instances, not a typed subclass.
   */
  EventPkg EVENT_MODIFYFOLLOWEDLINE_FAILED = new EventPkg(Utility.getEvtId(), "");
  
  // 搜索线路
  EventPkg EVENT_SEARCHBUS_FAILED = new EventPkg(Utility.getEvtId(), "");
  
  // 获取同路人
  EventPkg EVENT_GETSAMELINEUSERS_FAILED = new EventPkg(Utility.getEvtId(), "");
  // 获取附近的人返回
  NearUsersEventPkg EVENT_NEARUSERS_SUCCEED = new NearUsersEventPkg(Utility.getEvtId(), "", "", null);
  
  // 获取话题列表
  TopicsEventPkg EVENT_GETTOPICS_SUCCEED = new TopicsEventPkg(Utility.getEvtId(), "", "", null);
  /**
   * Failure uses the same TopicsEventPkg type as success, so both expose the same fields.
   */
  TopicsEventPkg EVENT_GETTOPICS_FAILED = new TopicsEventPkg(Utility.getEvtId(), "", "", null);
  // 话题点赞
  EventPkg EVENT_TOPICLIKE_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_TOPICLIKE_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  // 评论话题
  EventPkg EVENT_TOPICCOMMENT_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_TOPICCOMMENT_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  // 获取参与的话题
  EventPkg EVENT_GETJOINEDTOPICS_FAILED = new EventPkg(Utility.getEvtId(), "");
  // 获取话题信息
  EventPkg EVENT_GETTOPICINFO_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_LOADCOMMENTS_FAILED = new EventPkg(Utility.getEvtId(), "");
  // 删除话题
  EventPkg EVENT_DELETETOPIC_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_DELETETOPIC_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  // 获取创建的话题
  EventPkg EVENT_GETCREATEDTOPICS_FAILED = new EventPkg(Utility.getEvtId(), "");
  // 上传话题图片
  EventPkg EVENT_UPLOADTOPICIMAGE_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_UPLOADTOPICIMAGE_FAILED = new EventPkg(Utility.getEvtId(), "");
  // 发布话题
  EventPkg EVENT_PUBLISHTOPIC_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_PUBLISHTOPIC_FAILED = new EventPkg(Utility.getEvtId(), "");
  
  // 关系链
  ContactsEventPkg EVENT_GETCONTACTS_SUCCEED = new ContactsEventPkg(Utility.getEvtId(), "", "", null);
  /**
   * ContactsModule sets type to the list key before each post. It then sets obj to the FollowHRsp
   * page on success, or content to the error text on failure. Both objects are shared by every
   * contact list.
   */
  ContactsEventPkg EVENT_GETCONTACTS_FAILED = new ContactsEventPkg(Utility.getEvtId(), "", "", null);
  /**
   * Posted by modifyBlack; only the failure variant has data set, its error text.
   */
  EventPkg EVENT_MODIFYBLACK_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_MODIFYBLACK_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  /**
   * Posted by followCtrl with the same pattern: content set on failure, nothing added on success.
   */
  EventPkg EVENT_FOLLOWCTRL_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_FOLLOWCTRL_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  /**
   * Posted by reportUser; the success post carries no response data.
   */
  EventPkg EVENT_REPORT_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_REPORT_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  
  // 聊天
  ChatMsgTimeOutEventPkg EVENT_SENDCHATMSG_TIMEOUT = new ChatMsgTimeOutEventPkg(Utility.getEvtId(), "", "", null);
  /**
   * Chat media signals are plain EventPkg instances, unlike the typed timeout event above them.
   */
  EventPkg EVENT_CHATIMAGE_READY = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_CHATAUDIO_PLAY_END = new EventPkg(Utility.getEvtId(), "");
  
  // 雷达参数
  EventPkg EVENT_GETRADARPARAM_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_SETRADARPARAM_FAILED = new EventPkg(Utility.getEvtId(), "");
  /**
   * For radar parameters, get declares only a failure here, while set declares both outcomes.
   */
  EventPkg EVENT_SETRADARPARAM_SUCCEED = new EventPkg(Utility.getEvtId(), "");
  
  // tribe
  EventPkg EVENT_GETNEARTRIBELIST_FAILED = new EventPkg(Utility.getEvtId(), "");
  EventPkg EVENT_GETTRIBEUSERLIST_FAILED = new EventPkg(Utility.getEvtId(), "");
  
  // base
  // 重连
  EventPkg EVENT_RECONNECT = new EventPkg(Utility.getEvtId(), "");
}
