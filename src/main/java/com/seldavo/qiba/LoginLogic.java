package com.seldavo.qiba;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.LoginReq;
import com.seldavo.tcpmsg.LoginRsp;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.RegisterRsp;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;

public class LoginLogic
{
	public class LoginState
	{
		public static final int STATE_LOGINED = 0;
		public static final int STATE_LOGINING = 1;
		public static final int STATE_UNLOGIN = 2;	
	}
	
	private static LoginLogic sIns = null;
	
	private int mLoginState = LoginState.STATE_UNLOGIN;
	
	private Logger mLogger = Logger.getLogger(LoginLogic.class);
	
	private UserModule mUserModule = UserModule.getInstance();
	
	private LoginLogic()
	{
		init();
	}
	
	protected void init()
	{
		MessageObserver.getInstance().registerObserver(mLoginRsp, new ObserverFilter(MsgId.LOGIN_RSP_ID));
		MessageObserver.getInstance().registerObserver(mRegisterObserver, new ObserverFilter(MsgId.REGISTER_RSP_ID));
	}
	
	public static LoginLogic getInstance()
	{
		if(null == sIns)
			sIns = new LoginLogic();
		sIns.init();
		return sIns;
	}
	
	public void setLoginState(int state)
	{
		mLoginState = state;
	}
	
	public int getLoginState()
	{
		return mLoginState;
	}
	
	public LoginReq getLoginReq()
	{
		LoginReq req = null;
		UnsignedInt srcId = new UnsignedInt(0L);
		UnsignedInt dstId = new UnsignedInt(0L);
		UnsignedByte phonetype = new UnsignedByte(Utility.getPhoneType());
		int randNum = Utility.getRandomNum();
		int currentSecond = Long.valueOf(Utility.getCurrentTS()).intValue();
		
		if(null == mUserModule.getLatestLoginedUserInfo())
			return req;
		
		String pwd = mUserModule.getLatestLoginedUserInfo().getPwdMd5();
		String accountname = mUserModule.getLatestLoginedUserInfo().getAccountName();
		if(null == pwd || pwd.isEmpty())
			return req;
		
		if(null == accountname || accountname.isEmpty())
			return req;
		
		req = new LoginReq(srcId, dstId, accountname, pwd, randNum, currentSecond, phonetype, Utility.getPhoneOSVersion(), Utility.getPhoneModel());
		return req;
	}
	
	private Observer mLoginRsp = new Observer()
	{	
		private static final long serialVersionUID = -4727724747630533431L;
	
		@Override
		public void notifyChanged(Object object)
		{
			LoginRsp rsp = (LoginRsp)object;
			if(rsp.getResult().getValue() == LoginRsp.LOGIN_ERROR_OK)
			{
				mLogger.i("login rsp to set login state to logined...");
				setLoginState(LoginState.STATE_LOGINED);
			}
			else
			{
				mLogger.i("login rsp set login state to unlogin...");
				setLoginState(LoginState.STATE_UNLOGIN);
			}
		}
	};
	
	private Observer mRegisterObserver = new Observer()
	{				
		private static final long serialVersionUID = -7063038924613917185L;

		@Override
		public void notifyChanged(Object object)
		{	
			RegisterRsp rsp = (RegisterRsp)object;	
			if(rsp.getResult().getValue() == RegisterRsp.ERROR_OK)
			{
				mLogger.i("register rsp to set login state to logined...");
				setLoginState(LoginState.STATE_LOGINED);
			}
			else
			{
				mLogger.i("register rsp set login state to unlogin...");
				setLoginState(LoginState.STATE_UNLOGIN);
			}
		}
	};
}
