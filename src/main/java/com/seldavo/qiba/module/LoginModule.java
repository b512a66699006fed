/*
 * Drives login over the gate server connection and keeps the logged-in user's state afterwards.
 * login sends a LoginReq and remembers the account name and password hash. The LOGIN_RSP_ID
 * observer then fills UserManager with keys and user data, saves the user and the latest-login
 * record through UserDBMgr, and posts the response on EventBus. Failures, kick-out notices and
 * login timeouts also become EventBus posts. autoLogin replays the stored latest credentials
 * through login, and init must run first so that both observers are registered.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.UserInfo;
import com.seldavo.config.ServerManager;
import com.seldavo.db.UserDBMgr;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.qiba.UserManager;
import com.seldavo.tcpmsg.KickOutNotify;
import com.seldavo.tcpmsg.LoginReq;
import com.seldavo.tcpmsg.LoginRsp;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.MsgTag;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LoginModule extends BaseModule{
	private static LoginModule sIns = null;
	private Logger mLogger = Logger.getLogger(LoginModule.class);
	
	/**
	 * Credentials of the login in flight; the response observer reads them to fill the
	 * latest-login record.
	 */
	private String mCurAccountName;
	private String mCurPwdMd5;
	
	private LoginModule() {
		mLogger.i("construct LoginModule...");
		mCurAccountName = null;
		mCurPwdMd5 = null;
	}
	
	public static LoginModule getInstance(){
		synchronized (LoginModule.class) {
			if (sIns == null){
				sIns = new LoginModule();
			}
			
			return sIns;
		}
	}
	
	@Override
	public void init(Context ctx){
		super.init(ctx);
		mLogger.i("LoginModule init...");
		
		registerObserver();
	}
	
	@Override
	public void uninit(){
		super.uninit();
		mLogger.i("LoginModule uninit...");
		
		unregisterObserver();
	}
	
	private void registerObserver(){
		MessageObserver.getInstance().registerObserver(mLoginRspObserver, new ObserverFilter(MsgId.LOGIN_RSP_ID));
		MessageObserver.getInstance().registerObserver(mKickOutNotifyObserver, new ObserverFilter(MsgId.MESSAGE_KICKOUT_NOTIFY_ID));
	}
	
	private void unregisterObserver(){
		MessageObserver.getInstance().unregisterObserver(mLoginRspObserver);
		MessageObserver.getInstance().unregisterObserver(mKickOutNotifyObserver);
	}
	
	/**
	 * Uses UserManager's cached record, loading it once with initLatestUser when it is absent. A
	 * missing record, or an empty account name or password hash, posts
	 * EVENT_AUTOLOGIN_NOLATESTINFO instead of logging in.
	 */
	public void autoLogin(){
		LastestLoginedUserInfo latestInfo = UserManager.getInstance().getLastestLoginInfo();
		if (latestInfo == null){
			UserManager.getInstance().initLatestUser();
		}
		
		latestInfo = UserManager.getInstance().getLastestLoginInfo();
		if (latestInfo == null ||
			latestInfo.getAccountName() == null || latestInfo.getAccountName().isEmpty() ||
			latestInfo.getPwdMd5() == null || latestInfo.getPwdMd5().isEmpty()){
			EventBus.getDefault().post(EBEvent.EVENT_AUTOLOGIN_NOLATESTINFO);
		}else{
			mCurAccountName = latestInfo.getAccountName();
			mCurPwdMd5 = latestInfo.getPwdMd5();
			login(latestInfo.getAccountName(), latestInfo.getPwdMd5());
		}
	}
	
	public void login(String accountname, String pwdMd5){
		// Source and destination ids are zero, and the timestamp from getCurrentTS is narrowed to
		// int, so only its low 32 bits reach the request.
		UnsignedInt srcId = new UnsignedInt(0), dstId = new UnsignedInt(0);
		UnsignedByte phonetype = new UnsignedByte(Utility.getPhoneType());
		int randNum = Utility.getRandomNum();
		int currentSecond = Long.valueOf(Utility.getCurrentTS()).intValue();
		LoginReq req = new LoginReq(srcId, dstId, accountname, pwdMd5, 
									randNum, currentSecond, phonetype, Utility.getPhoneOSVersion(), Utility.getPhoneModel());
		// Stored before sending, so they are in place by the time the response observer runs.
		mCurAccountName = accountname;
		mCurPwdMd5 = pwdMd5;
		sendReq(ServerManager.getInstance().getGateServerName(), req, this);
	}
	
	/**
	 * Picks the record with the largest logintime, parsed as a long; for times 100, 300 and 200 it
	 * returns the 300 entry. Ties keep the earlier entry, times of zero or less are never chosen,
	 * and a null or empty list gives null.
	 */
	public LastestLoginedUserInfo getLatestLoginedInfo(){
		LastestLoginedUserInfo info = null;
		ArrayList<LastestLoginedUserInfo> infoList = UserDBMgr.getInstance().getLatestLoginUserInfo();
		if (infoList != null && !infoList.isEmpty()){
			long latesttime = 0;
			for (int i = 0; i < infoList.size(); i++){
				LastestLoginedUserInfo temp = infoList.get(i);
				if (Long.valueOf(temp.getLogintime()) > latesttime){
					info = temp;
					latesttime = Long.valueOf(temp.getLogintime());
				}
			}
		}else{
			info = null;
		}
		
		return info;
	}
	
	private Observer mLoginRspObserver = new Observer() {
		
		private static final long serialVersionUID = 8944217261604018951L;

		@Override
		public void notifyChanged(Object object) {
			LoginRsp rsp = (LoginRsp)object;

			// Only LOGIN_ERROR_OK counts as success; any other result posts EVENT_LOGIN_FAILED
			// carrying the error code.
			if (rsp.getResult().getValue() == LoginRsp.LOGIN_ERROR_OK){
				SelfInfo info = rsp.getInfo();
				SelfInfo temp = null;
				UserManager.getInstance().setSelfInfo(temp);
				UserManager.getInstance().setTokenKey(rsp.getTokenKey());
				UserManager.getInstance().setDataKey(rsp.getDataKey());
				UserManager.getInstance().setRc4Key(rsp.getRc4key());
				UserManager.getInstance().setServertime(rsp.getServertime().getValue());
				UserManager.getInstance().setUserInfo(UserDBMgr.getInstance().getUserInfo(info.getUid().getValue()));
				
				// newVer is the server's version and is kept for the latest-login record. localVer
				// is read from the self info loaded from the database, before the server data is
				// copied in.
				long newVer = info.getVersion().getValue();
				long localVer = UserManager.getInstance().getSelfInfo().getVersion().getValue();
				String birthday = UserManager.getInstance().getSelfInfo().getBirthday();
				UserManager.getInstance().setSelfInfoFromLoginRsp(info);
				// keep the local version when local data is incomplete or outdated
				if (birthday.isEmpty() || localVer < info.getVersion().getValue() ){
					// For a local version of 3 and a server version of 5, the self info is set
					// back to 3, while baseInfo below records 5.
					UserManager.getInstance().getSelfInfo().getVersion().setValue(localVer);
				}
				
				UserInfo userInfo = UserManager.getInstance().getUserInfo();
				UserDBMgr.getInstance().saveUser(userInfo);
				
				// The record is created when none is cached. It then gets this login's account
				// name and password hash when they are known, a base info summary, and the current
				// time as logintime, and is kept both in UserManager and in the database.
				LastestLoginedUserInfo latestUser = UserManager.getInstance().getLastestLoginInfo();
				if (latestUser == null){
					latestUser = new LastestLoginedUserInfo();
				}
				SelfInfo selfInfo = userInfo.getSelfInfo();
				BaseInfo baseInfo = new BaseInfo();
				baseInfo.setHeadAddr(selfInfo.getHeadimage());
				baseInfo.setNickname(selfInfo.getNickname());
				baseInfo.setSex(selfInfo.getSex());
				baseInfo.setAccountId(selfInfo.getAccountid());
				baseInfo.setSelfInfoVersion(new UnsignedInt(newVer));
				baseInfo.setUid(selfInfo.getUid());
				
				if (null != mCurAccountName){
					latestUser.setAccountName(mCurAccountName);
				}
				if (null != mCurPwdMd5){
					latestUser.setPwdMd5(mCurPwdMd5);
				}
				latestUser.setBaseInfo(baseInfo);
				latestUser.setLogintime(String.valueOf(Utility.getCurrentTS()));
				UserManager.getInstance().setLatestLoginInfo(latestUser);
				UserDBMgr.getInstance().saveLatestLogined(latestUser);
				EventBus.getDefault().post(rsp);
			}else{
				// EVENT_LOGIN_FAILED is a shared instance, so each post overwrites the content
				// left by the previous one.
				EBEvent.EVENT_LOGIN_FAILED.setContent(rsp.getErrCode());
				EventBus.getDefault().post(EBEvent.EVENT_LOGIN_FAILED);
			}
		}
	};
	
	private Observer mKickOutNotifyObserver = new Observer() {
		
		private static final long serialVersionUID = 881264977879374295L;

		@Override
		public void notifyChanged(Object object) {
			// Kick-out notices are passed on unchanged for subscribers to handle.
			KickOutNotify notify = (KickOutNotify)object;
			
			EventBus.getDefault().post(notify);
		}
	};
	
	@Override
	public void onMsgTimeOut(MsgTag msgtag){
		super.onMsgTimeOut(msgtag);
		mLogger.i("onMsgTimeOut...");
		// Only a timed-out login request is acted on; other message ids get nothing beyond the
		// base class handler.
		if (msgtag == null || msgtag.getMsgid() == null){
			mLogger.i("msgtag is null or msgid is null...");
		}else if (msgtag.getMsgid().getValue() == MsgId.LOGIN_REQ_ID.getValue()){
			mLogger.i("login timeout...");
			// Without a stored non-empty account name and password hash, the timeout counts as a
			// failed login with empty content. With them, the stored user's data is loaded by uid
			// and EVENT_LOGIN_TIMEOUT is posted instead.
			LastestLoginedUserInfo info = UserManager.getInstance().getLastestLoginInfo();
			if (info == null){
				EBEvent.EVENT_LOGIN_FAILED.setContent("");
				EventBus.getDefault().post(EBEvent.EVENT_LOGIN_FAILED);
			}else if (info.getAccountName() == null || info.getPwdMd5() == null){
				EBEvent.EVENT_LOGIN_FAILED.setContent("");
				EventBus.getDefault().post(EBEvent.EVENT_LOGIN_FAILED);
			}else if (info.getAccountName().isEmpty() || info.getPwdMd5().isEmpty()){
				EBEvent.EVENT_LOGIN_FAILED.setContent("");
				EventBus.getDefault().post(EBEvent.EVENT_LOGIN_FAILED);
			}else{
				UserManager.getInstance().initUserInfo(info.getBaseInfo().getUid().getValue());
				EventBus.getDefault().post(EBEvent.EVENT_LOGIN_TIMEOUT);
			}
		}
	}
	
}
