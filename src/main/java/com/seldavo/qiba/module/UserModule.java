/*
 * Handles the current user's profile operations over two transports and reports every outcome by
 * posting a shared EBEvent constant on the default EventBus. TCP requests go to the gate server
 * through sendReq, and their responses reach four observers registered with MessageObserver, keyed
 * by response message id. HTTP calls go through HttpMsgModule with inline callbacks. Cached user
 * state lives in UserManager and is written to UserDBMgr only when a response concerns the
 * signed-in account. init must run before TCP responses can be handled, because it registers the
 * observers; uninit removes them again.
 */
package com.seldavo.qiba.module;

import android.content.Context;
import android.util.Base64;

import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.BaseInfoSettingInfo;
import com.seldavo.bean.HUserInfo;
import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.UserInfo;
import com.seldavo.config.ServerManager;
import com.seldavo.db.UserDBMgr;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.httpmsg.SmallUserInfosHRsp;
import com.seldavo.httpmsg.UserInfoHRsp;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.oss.OSS;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.UserManager;
import com.seldavo.tcpmsg.BaseInfoSettingReq;
import com.seldavo.tcpmsg.BaseInfoSettingRsp;
import com.seldavo.tcpmsg.GetUinReq;
import com.seldavo.tcpmsg.GetUinRsp;
import com.seldavo.tcpmsg.ModifyPwdReq;
import com.seldavo.tcpmsg.ModifyPwdRsp;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.MsgTag;
import com.seldavo.tcpmsg.SelfInfoReq;
import com.seldavo.tcpmsg.SelfInfoRsp;
import com.seldavo.util.Logger;
import com.seldavo.util.SafeUtil;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * A process-wide singleton whose TCP request methods depend on fields set just before sending,
 * which the matching observer or timeout handler reads later.
 */
public class UserModule extends BaseModule {
	/**
	 * Created lazily by getInstance and never reset in the code shown.
	 */
	private static UserModule sIns = null;
	private Logger mLogger = Logger.getLogger(UserModule.class);
	/**
	 * The profile passed to the latest perfectBaseInfo call, kept so that a successful response
	 * can be copied into the local caches; it stays null until that method is first called.
	 */
	private BaseInfoSettingInfo mCurBaseInfo = null;
	
	/**
	 * Holds only the tag of the most recent getUin call, so if a second call arrives before the
	 * first response, both the response event and the timeout event carry the newer tag.
	 */
	private String mUidSubscriber = ""; //for mGetUinRspObserver callback
	private String mLoadUserInfoSubscriber = ""; //for mSelfInfoRspObserver callback
	
	private UserModule() {
		mLogger.i("construct UserModule...");
	}
	
	/**
	 * Takes the class lock on every call, not just the first, so all threads see the same single
	 * instance.
	 */
	public static UserModule getInstance() {
		synchronized (UserModule.class) {
			if (sIns == null) {
				sIns = new UserModule();
			} 
		}

		return sIns;
	}
		
	
	@Override
	public void init(Context context) {
		super.init(context);
		mLogger.i("UserModule init...");	
		// Observers are registered only after the base init, and the TCP response events below
		// depend on this registration.
		registerObserver();
	}
	
	@Override
	public void uninit() {
		super.uninit();
		mLogger.i("UserModule uninit...");
		// Without this step, observers stay attached to MessageObserver after uninit and keep
		// posting events.
		unregisterObserver();
	}
	
	/**
	 * Receives BASEINFOSETTING_RSP_ID responses to the request sent by perfectBaseInfo.
	 */
	private Observer mBaseInfoSettingObserver = new Observer() {
		@Override
		public void notifyChanged(Object object) {
			BaseInfoSettingRsp rsp = (BaseInfoSettingRsp)object;
			if(rsp.getResult().getValue() == BaseInfoSettingRsp.ERROR_OK) {
				// If perfectBaseInfo never ran, the caches are left untouched, yet the success
				// event is still posted below.
				if(mCurBaseInfo != null) {
					//更新用户数据
					SelfInfo selfInfo = UserManager.getInstance().getSelfInfo();
					String head = mCurBaseInfo.getHeadAddr();
					// The head stays stored as a bare name in BaseInfo further down, while
					// SelfInfo receives the full URL built from that name.
					String url = OSSUtil.parserHeadNameToUrl(head);
					selfInfo.setHeadimage(url);
					selfInfo.setNickname(mCurBaseInfo.getNickname());
					selfInfo.setSex(mCurBaseInfo.getSex());
					selfInfo.setBirthday(mCurBaseInfo.getBirthday());				
					// Persists the UserInfo that UserManager returns once the SelfInfo fields
					// above have been changed.
					UserDBMgr.getInstance().saveUser(UserManager.getInstance().getUserInfo());
					
					LastestLoginedUserInfo latestUser = UserManager.getInstance().getLastestLoginInfo();
					// The latest-login record gets a new BaseInfo built from the submitted head,
					// nickname and sex, plus account id, version and uid from SelfInfo; birthday
					// is not copied into it.
					BaseInfo baseInfo = new BaseInfo();
					baseInfo.setHeadAddr(mCurBaseInfo.getHeadAddr());
					baseInfo.setNickname(mCurBaseInfo.getNickname());
					baseInfo.setSex(mCurBaseInfo.getSex());
					baseInfo.setAccountId(selfInfo.getAccountid());
					baseInfo.setSelfInfoVersion(selfInfo.getVersion());
					baseInfo.setUid(selfInfo.getUid());
					latestUser.setBaseInfo(baseInfo);						
					UserDBMgr.getInstance().saveLatestLogined(latestUser);
				}
				
				EventBus.getDefault().post(EBEvent.EVENT_BASEINFOSETTING_SUCCEED);	
			}else {
				// EBEvent constants are shared instances, so the error code is written into the
				// static event just before it is posted.
				EBEvent.EVENT_BASEINFOSETTING_FAILED.setContent(rsp.getErrCode());
				EventBus.getDefault().post(EBEvent.EVENT_BASEINFOSETTING_FAILED);
			}
		}
		
		private static final long serialVersionUID = 7383569062709165198L;
	};
	
	
	/**
	 * Receives MESSAGE_GETUIN_RSP_ID responses; on success the whole GetUinRsp travels as the
	 * event object.
	 */
	private Observer mGetUinRspObserver = new Observer() {
		@Override
		public void notifyChanged(Object object) {
			GetUinRsp rsp = (GetUinRsp) object;
			if(rsp.getResult().getValue() == GetUinRsp.ERROR_OK) {
				EBEvent.EVENT_GETUID_SUCCEED.setObj(rsp);
				EBEvent.EVENT_GETUID_SUCCEED.setSubscriber(mUidSubscriber);
				EventBus.getDefault().post(EBEvent.EVENT_GETUID_SUCCEED);
			}else {
				EBEvent.EVENT_GETUID_FAILED.setContent(rsp.getErrCode());
				EBEvent.EVENT_GETUID_FAILED.setSubscriber(mUidSubscriber);
				EventBus.getDefault().post(EBEvent.EVENT_GETUID_FAILED);
			}
			
		}
		
		private static final long serialVersionUID = 5269853508213715608L;
	};
	
	/**
	 * Receives SELINFO_RSP_ID responses to the deprecated loadUserInfo call.
	 */
	private Observer mSelfInfoRspObserver = new Observer() {
		@Override
		public void notifyChanged(Object object) {
			SelfInfoRsp rsp = (SelfInfoRsp)object;
			if(rsp.getResult().getValue() == SelfInfoRsp.ERROR_OK) {
				// Only a response for the signed-in account replaces the cached SelfInfo and is
				// saved to the database; responses about other users are forwarded only.
				if(rsp.getInfo().getAccountid().equals(getSelfAccountid())) {
					UserManager.getInstance().setSelfInfo(rsp.getInfo());
					UserInfo info = UserManager.getInstance().getUserInfo();
					UserDBMgr.getInstance().saveUser(info);
				}
					
				EBEvent.EVENT_GETUSERINFO_SUCCEED.setSubscriber(mLoadUserInfoSubscriber);
				EBEvent.EVENT_GETUSERINFO_SUCCEED.setObj(rsp);
				EventBus.getDefault().post(EBEvent.EVENT_GETUSERINFO_SUCCEED);
			}else {
				EBEvent.EVENT_GETUSERINFO_FAILED.setContent(rsp.getErrCode());
				EBEvent.EVENT_GETUSERINFO_FAILED.setSubscriber(mLoadUserInfoSubscriber);
				EventBus.getDefault().post(EBEvent.EVENT_GETUSERINFO_FAILED);
			}
		}
		
		private static final long serialVersionUID = -775305587426535538L;
	};
	
	/**
	 * Receives MESSAGE_MODIFYPWD_RSP_ID responses; neither outcome carries a subscriber tag.
	 */
	private Observer mModifyPwdRspObserver = new Observer() {
		@Override
		public void notifyChanged(Object object) {
			ModifyPwdRsp rsp = (ModifyPwdRsp)object;
			if(rsp.getResult().getValue() == ModifyPwdRsp.ERROR_OK) {
				EventBus.getDefault().post(EBEvent.EVENT_MODIFYPWD_SUCCEED);
			}else {
				EBEvent.EVENT_MODIFYPWD_FAILED.setContent(rsp.getErrCode());
				EventBus.getDefault().post(EBEvent.EVENT_MODIFYPWD_FAILED);
			}
		}
		
		private static final long serialVersionUID = -340682987690243294L;
	};
	
	
	/**
	 * Each observer is bound to one response message id through an ObserverFilter, so every
	 * observer casts its argument to the matching response type.
	 */
	protected void registerObserver() {
		MessageObserver.getInstance().registerObserver(mBaseInfoSettingObserver,
				new ObserverFilter(MsgId.BASEINFOSETTING_RSP_ID));
		
		MessageObserver.getInstance().registerObserver(mGetUinRspObserver,
				new ObserverFilter(MsgId.MESSAGE_GETUIN_RSP_ID));	
		
		MessageObserver.getInstance().registerObserver(mSelfInfoRspObserver,
				new ObserverFilter(MsgId.SELINFO_RSP_ID));	
		
		MessageObserver.getInstance().registerObserver(mModifyPwdRspObserver,
				new ObserverFilter(MsgId.MESSAGE_MODIFYPWD_RSP_ID));
	}
	
	protected void unregisterObserver() {
		MessageObserver.getInstance().unregisterObserver(mBaseInfoSettingObserver);
		MessageObserver.getInstance().unregisterObserver(mGetUinRspObserver);
		MessageObserver.getInstance().unregisterObserver(mSelfInfoRspObserver);
		MessageObserver.getInstance().unregisterObserver(mModifyPwdRspObserver);
	}
	
	public String getSelfAccountid() {
		return UserManager.getInstance().getSelfInfo().getAccountid();
	}
	
	/**
	 * Returns an empty string when there is no latest-login record or its password hash is null or
	 * empty. Otherwise it builds hash:timestamp, where the timestamp is the local time plus the
	 * server time offset, and returns that string as encrypted by SafeUtil. The parentheses make
	 * the two numbers add before concatenation: a local time of 1000 with an offset of 5 gives
	 * hash:1005, whereas without them it would give hash:10005.
	 */
	public String getReqToken() {
		String encryptToken = "";
		if(getLatestLoginedUserInfo() == null) {
			encryptToken = "";
		}else {
			if(getLatestLoginedUserInfo().getPwdMd5() == null || getLatestLoginedUserInfo().getPwdMd5().isEmpty()) {
				encryptToken = "";
			} else {
				
				String token = getLatestLoginedUserInfo().getPwdMd5() + ":" + 
						(Utility.getCurrentTS() + UserManager.getInstance().getDeltaServerTime());
				 encryptToken = SafeUtil.getInstance().encryptToken(token);
			}
		}
		return encryptToken;
	}
	
	/**
	 * Widens the unsigned uid held in SelfInfo to a long.
	 */
	public long getSelfUid() {
		return UserManager.getInstance().getSelfInfo().getUid().getValue();
	}
	
	public short getSelfSex() {
		return UserManager.getInstance().getSelfInfo().getSex().getValue();
	}
	
	public SelfInfo getSelfInfo() {
		return UserManager.getInstance().getSelfInfo();
	}
	
	public UserInfo getUserInfo() {
		return UserManager.getInstance().getUserInfo();
	}
	
	/**
	 * Reads only the local database; no request is sent for a user who is missing there.
	 */
	public UserInfo getOthersInfo(long uid) {
		UserInfo info = UserDBMgr.getInstance().getUserInfo(uid);
		return info;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		UserManager.getInstance().setUserInfo(userInfo);
	}
	
	/**
	 * Returns UserManager's deep copy, so changes to the result do not touch the cached user.
	 */
	public UserInfo getDeepCloneUserInfo() {
		return UserManager.getInstance().deepClone();
	}
	
	public void saveUserToDB(UserInfo userinfo) {
		UserDBMgr.getInstance().saveUser(userinfo);
	}
	
	public LastestLoginedUserInfo getLatestLoginedUserInfo() {
		return UserManager.getInstance().getLastestLoginInfo();
	}
	
	public void saveLatestLoginedToDB(LastestLoginedUserInfo lastestinfo) {
		UserDBMgr.getInstance().saveLatestLogined(lastestinfo);
	}
	
	public void clearUser() {
		UserManager.getInstance().clear();
	}
	
	public String getTokenKey() {
		return UserManager.getInstance().getTokenKey();
	}
	
	public String getDataKey() {
		return UserManager.getInstance().getDataKey();
	}
	
	public String getRC4Key() {
		return UserManager.getInstance().getRc4Key();
	}
	
	/**
	 * On success the event carries only the head name taken from the OSS head URL, not the full
	 * URL; failure carries no detail.
	 */
	public void uploadHead(String localpath) {
		HttpMsgModule.getInstance().uploadHead(localpath, new HttpMsgModule.OnUploadHead() {
			@Override
			public void onUploadHead(boolean bSucceed) {
				if(bSucceed) {		
					String wholeUrl = OSS.getInstance().getHeadUrl();
					String partUrl = OSSUtil.parserHeadNameFromUrl(wholeUrl);
					EBEvent.EVENT_UPLOADHEAD_SUCCEED.setContent(partUrl);
					EventBus.getDefault().post(EBEvent.EVENT_UPLOADHEAD_SUCCEED);
				}else {
					EventBus.getDefault().post(EBEvent.EVENT_UPLOADHEAD_FAILED);
				}
			}		
		});
	}

	/**
	 * Deletes through the same HttpMsgModule.deletePhoto call that modifyPhotoWall uses, but posts
	 * the head-specific events.
	 */
	public void deleteHead(String path) {
		HttpMsgModule.getInstance().deletePhoto(path, new HttpMsgModule.OnHttpLoad() {
			@Override
			public void onLoadFailed(String err) {
				EBEvent.EVENT_DELETEHEAD_FAILED.setContent(err);
				EventBus.getDefault().post(EBEvent.EVENT_DELETEHEAD_FAILED);				
			}
			
			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				EventBus.getDefault().post(EBEvent.EVENT_DELETEHEAD_SUCCEED);
			}			
		});
	}
	
	/**
	 * mCurBaseInfo is set before sending, because the response observer reads it; a second call
	 * before the response arrives replaces it.
	 */
	public void perfectBaseInfo(BaseInfoSettingInfo baseinfo) {
		mCurBaseInfo = baseinfo;
		// The uid goes through a String and Long.valueOf back to the same long, then is wrapped as
		// the request's source id; the destination id is 0.
		String selfUid = String.valueOf(UserManager.getInstance().getSelfInfo().getUid().getValue());
		long uidValue = Long.valueOf(selfUid);
		UnsignedInt srcid = new UnsignedInt(uidValue);
		UnsignedInt dstid = new UnsignedInt(0L);
		BaseInfoSettingReq req = new BaseInfoSettingReq(srcid, dstid, baseinfo.getHeadAddr(),
				baseinfo.getSex(), baseinfo.getNickname(), baseinfo.getBirthday());
		sendReq(ServerManager.getInstance().getGateServerName(),req, this);
	}
	
	public void getUin(String accountId, String... subscriber) {
		// Only the first varargs element is used as the tag; an empty or null array gives an empty
		// tag.
		mUidSubscriber = (subscriber == null || subscriber.length <= 0) ? "" : subscriber[0];
		UnsignedInt srcid = UserManager.getInstance().getSelfInfo().getUid();;		
		UnsignedInt dstid = new UnsignedInt(0L);
		GetUinReq req = new GetUinReq(srcid, dstid, accountId);
						
		sendReq(ServerManager.getInstance().getGateServerName(), req, this);		
	}
	
	public void getSmallUsers(String accountids, String... subscriber) {
		// The tag is captured per call in a final local, so unlike getUin, overlapping calls keep
		// their own tags.
		final String sub =  (subscriber == null || subscriber.length <= 0) ? "" : subscriber[0];
		HttpMsgModule.getInstance().loadSmallUserInfos(accountids, new HttpMsgModule.OnHttpLoad() {
			@Override
			public void onLoadFailed(String err) {
				EBEvent.EVENT_GETSMALLUSERS_FAILED.setContent(err);
				EBEvent.EVENT_GETSMALLUSERS_FAILED.setSubscriber(sub);
				EventBus.getDefault().post(EBEvent.EVENT_GETSMALLUSERS_FAILED);	
			}

			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				SmallUserInfosHRsp smallusers = (SmallUserInfosHRsp)hrsp;
				EBEvent.EVENT_GETSMALLUSERS_SUCCEED.setObj(smallusers);
				EBEvent.EVENT_GETSMALLUSERS_SUCCEED.setSubscriber(sub);
				EventBus.getDefault().post(EBEvent.EVENT_GETSMALLUSERS_SUCCEED);
			}
			
		});
	}
	
	/**
	 * The TCP form of loadUserInfo; its result arrives through mSelfInfoRspObserver, and a timeout
	 * arrives through onMsgTimeOut.
	 */
	@Deprecated
	public void loadUserInfo(long dstid, long infoversion, String... subscriber) {
		mLoadUserInfoSubscriber = (subscriber == null || subscriber.length <= 0) ? "" : subscriber[0];
		UnsignedInt srcid = UserManager.getInstance().getSelfInfo().getUid();;
		UnsignedInt dst = new UnsignedInt(dstid);
		UnsignedInt infoVersion = new UnsignedInt(infoversion);
		SelfInfoReq req = new SelfInfoReq(srcid, dst, infoVersion);
		sendReq(ServerManager.getInstance().getGateServerName(), req, this);
	}
	
	/**
	 * The HTTP form; on success it posts the same EVENT_GETUSERINFO_SUCCEED with a SelfInfoRsp
	 * object, so listeners handle both forms alike.
	 */
	public void loadUserInfo(String targetId, String mine, final String... subscriber) {
		final String sub =  (subscriber == null || subscriber.length <= 0) ? "" : subscriber[0];
		HttpMsgModule.getInstance().loadUserInfo(targetId, mine, new HttpMsgModule.OnHttpLoad() {
			@Override
			public void onLoadFailed(String err) {
				EBEvent.EVENT_GETUSERINFO_FAILED.setContent(err);
				EBEvent.EVENT_GETUSERINFO_FAILED.setSubscriber(sub);
				EventBus.getDefault().post(EBEvent.EVENT_GETUSERINFO_FAILED);	
			}

			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				UserInfoHRsp userHR = (UserInfoHRsp)hrsp;
				HUserInfo hInfo = userHR.getUserinfo();
				
				//decrypt uin
				mLogger.i("uin before rc4: %s", hInfo.getUin());
				// The uin arrives Base64 encoded, so it is decoded to bytes and decrypted by
				// SafeUtil, and the result replaces the field before any caching.
				byte[] encodeData = Base64.decode(hInfo.getUin(), Base64.DEFAULT);
				String uin = SafeUtil.getInstance().decryptUin(encodeData);
				hInfo.setUin(uin);
				mLogger.i("uin after  rc4: %s", hInfo.getUin());
				
				// As in the TCP path, only data for the signed-in account updates UserManager and
				// the database.
				if(hInfo.getAccountid().equals(getSelfAccountid())) {
					UserManager.getInstance().setSelfInfo(hInfo);
					UserInfo info = UserManager.getInstance().getUserInfo();
					UserDBMgr.getInstance().saveUser(info);
				}
				
				// The event object is built by hand: the info comes from translateToSelfInfo, the
				// follow flag is narrowed to an UnsignedByte, and the result is set to 0.
				SelfInfoRsp evtObj = new SelfInfoRsp();
				evtObj.setInfo(UserManager.getInstance().translateToSelfInfo(hInfo));
				evtObj.setIsFollow(new UnsignedByte((short)hInfo.getIsfollow()));
				evtObj.setResult(new UnsignedByte((short)0));
				EBEvent.EVENT_GETUSERINFO_SUCCEED.setSubscriber(sub);
				EBEvent.EVENT_GETUSERINFO_SUCCEED.setObj(evtObj);
				EventBus.getDefault().post(EBEvent.EVENT_GETUSERINFO_SUCCEED);
			}
			
		});
	}
	
	/**
	 * bAdd picks between adding and deleting a photo-wall entry; only a successful add carries
	 * data, namely the entry name taken from the OSS photo-wall URL.
	 */
	public void modifyPhotoWall(String path, boolean bAdd) {
		if(bAdd) {
			HttpMsgModule.getInstance().addPhotoWall(path, new HttpMsgModule.OnHttpLoad() {
				@Override
				public void onLoadFailed(String err) {
					EBEvent.EVENT_ADDPHOTOWALL_FAILED.setContent(err);
					EventBus.getDefault().post(EBEvent.EVENT_ADDPHOTOWALL_FAILED);
				}
				
				@Override
				public void OnLoadSucceed(HttpBaseResponse hrsp) {
					String pwurl = OSS.getInstance().getPhotoWallUrl();
					pwurl = OSSUtil.parserPhotoWallNameFromUrl(pwurl);
					EBEvent.EVENT_ADDPHOTOWALL_SUCCEED.setContent(pwurl);
					EventBus.getDefault().post(EBEvent.EVENT_ADDPHOTOWALL_SUCCEED);
				}			
			});
		}else {
			HttpMsgModule.getInstance().deletePhoto(path, new HttpMsgModule.OnHttpLoad() {
				@Override
				public void onLoadFailed(String err) {
					EBEvent.EVENT_DELETEPHOTOWALL_FAILED.setContent(err);
					EventBus.getDefault().post(EBEvent.EVENT_DELETEPHOTOWALL_FAILED);
				}
				
				@Override
				public void OnLoadSucceed(HttpBaseResponse hrsp) {
					EventBus.getDefault().post(EBEvent.EVENT_DELETEPHOTOWALL_SUCCEED);
				}			
			});
		}
	}
	
	/**
	 * Passes params through unchanged; success posts only the tagged event and does not update
	 * UserManager or the database.
	 */
	public void modifyUserInfo(HashMap<String, String> params, String... subscriber) {
		final String sub = (subscriber == null || subscriber.length <= 0) ? "" : subscriber[0];
		HttpMsgModule.getInstance().modifyUserInfo(params, new HttpMsgModule.OnHttpLoad() {
			@Override
			public void onLoadFailed(String err) {
				EBEvent.EVENT_MODIFYUSERINFO_FAILED.setContent(err);
				EBEvent.EVENT_MODIFYUSERINFO_FAILED.setSubscriber(sub);
				EventBus.getDefault().post(EBEvent.EVENT_MODIFYUSERINFO_FAILED);
			}

			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				EBEvent.EVENT_MODIFYUSERINFO_SUCCEED.setSubscriber(sub);
				EventBus.getDefault().post(EBEvent.EVENT_MODIFYUSERINFO_SUCCEED);
			}			
		});
	}
	
	/**
	 * Sends both passwords as given, with the user's uid as source and 0 as destination; the
	 * outcome arrives through mModifyPwdRspObserver or a timeout.
	 */
	public void modifyPwd(String oldPwd, String newPwd) {
		UnsignedInt srcid = UserManager.getInstance().getSelfInfo().getUid();;
		UnsignedInt dstid = new UnsignedInt(0L);
		ModifyPwdReq req = new ModifyPwdReq(srcid, dstid, oldPwd, newPwd);		
		sendReq(ServerManager.getInstance().getGateServerName(), req, this);
	}
	
	@Override
	public void onMsgTimeOut(MsgTag msgtag) {
		super.onMsgTimeOut(msgtag);
		if(msgtag!=null && msgtag.getMsgid()!=null) {
			if(msgtag.getMsgid().getValue() == MsgId.BASEINFOSETTING_REQ_ID.getValue()) {
				EventBus.getDefault().post(EBEvent.EVENT_BASEINFOSETTING_TIMEOUT);
			}else if (msgtag.getMsgid().getValue() == MsgId.MESSAGE_GETUIN_REQ_ID.getValue()) {
				EBEvent.EVENT_GETUID_TIMEOUT.setSubscriber(mUidSubscriber);
				EventBus.getDefault().post(EBEvent.EVENT_GETUID_TIMEOUT);
			}else if (msgtag.getMsgid().getValue() == MsgId.SELINFO_REQ_ID.getValue()) {
				EBEvent.EVENT_GETUSERINFO_TIMEOUT.setSubscriber(mLoadUserInfoSubscriber);
				EventBus.getDefault().post(EBEvent.EVENT_GETUSERINFO_TIMEOUT);
			}else if(msgtag.getMsgid().getValue() == MsgId.MODIFY_SELFINFO_REQ_ID.getValue()) {
				
			}else if(msgtag.getMsgid().getValue() == MsgId.MESSAGE_MODIFYPWD_REQ_ID.getValue()) {
				EventBus.getDefault().post(EBEvent.EVENT_MODIFYPWD_TIMEOUT);
			}
		} else {
			this.mLogger.i("msgtag is null or msgid is null...");
		}		
	}

}
