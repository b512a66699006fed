/*
 * Drives account registration and password reset against the gate server. Public methods build
 * request messages and hand them to sendReq. Four observers, attached in init and removed in
 * uninit, receive the matching responses from MessageObserver by message id. Each observer turns a
 * response into an EventBus post, either success or failure with the server error code, and
 * onMsgTimeOut maps timed-out request ids to timeout events. register stores the account name and
 * password hash in fields that the register response handler later copies into the latest-login
 * record, so register must run before its response arrives.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.config.ServerManager;
import com.seldavo.db.UserDBMgr;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.qiba.UserManager;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.MsgTag;
import com.seldavo.tcpmsg.RegisterReq;
import com.seldavo.tcpmsg.RegisterRsp;
import com.seldavo.tcpmsg.ResetPwdReq;
import com.seldavo.tcpmsg.ResetPwdRsp;
import com.seldavo.tcpmsg.VerifyCodeForResetPwdReq;
import com.seldavo.tcpmsg.VerifyCodeForResetPwdRsp;
import com.seldavo.tcpmsg.VerifyCodeReq;
import com.seldavo.tcpmsg.VerifyCodeRsp;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;

import de.greenrobot.event.EventBus;

public class RegisterModule extends BaseModule
{
    /**
     * Lazily created by getInstance and null until the first call.
     */
    private static RegisterModule sIns = null;
    
    private Logger mLogger = Logger.getLogger(RegisterModule.class);
    
    /**
     * Set by register and read when a successful register response arrives; it stays empty until
     * register runs, so a success response with no earlier register call saves an empty account
     * name.
     */
    private String mAccountName = "";
    
    private String mPwdMd5 = "";

    /**
     * 验证码响应处理
     */
    private Observer mVerifyCodeObserver = new Observer()
    {
        private static final long serialVersionUID = -3039054805965593069L;
        
        @Override
        public void notifyChanged(Object object)
        {
            // registerObserver routes only VERIFY_CODE_RSP_ID to this observer, which is what
            // makes this cast hold.
            VerifyCodeRsp rsp = (VerifyCodeRsp)object;
            if (rsp.getResult().getValue() == VerifyCodeRsp.ERROR_OK)
            {
                // 获取验证码成功
                EventBus.getDefault().post(EBEvent.EVENT_VERIFYCODE_SUCCEED);
            }
            else
            {
                // 获取验证码失败
                EBEvent.EVENT_VERIFYCODE_FAILED.setContent(rsp.getErrCode());
                // EVENT_VERIFYCODE_FAILED is a shared constant, so the error code is written into
                // it before posting and subscribers read it back from the event; a later failure
                // overwrites it.
                EventBus.getDefault().post(EBEvent.EVENT_VERIFYCODE_FAILED);
            }
        }
    };
    
    /**
     * 注册
     */
    private Observer mRegisterObserver = new Observer()
    {
        private static final long serialVersionUID = 1004673970170550972L;
        
        @Override
        public void notifyChanged(Object object)
        {
            RegisterRsp rsp = (RegisterRsp)object;
            // Any result other than ERROR_OK goes to the failure branch, not only specific error
            // codes.
            if (rsp.getResult().getValue() == RegisterRsp.ERROR_OK)
            {
                // 把rsp保存到SelfInfo,然后保存到数据库保存最后登录信息
                UserManager.getInstance().setSelfInfo(rsp.getUid().getValue(),rsp.getAccountId());
                // Session keys and server time go into UserManager first, because the login record
                // built below reads back from the SelfInfo set just above.
                UserManager.getInstance().setTokenKey(rsp.getTokenKey());
                UserManager.getInstance().setDataKey(rsp.getDataKey());
                UserManager.getInstance().setRc4Key(rsp.getRc4Key());
                UserManager.getInstance().setServertime(rsp.getServertime().getValue());
                
                // 注册成功
                LastestLoginedUserInfo info = new LastestLoginedUserInfo();
                // These values come from the fields cached by register, not from the response.
                info.setAccountName(mAccountName);
                info.setPwdMd5(mPwdMd5);
                SelfInfo uInfo = UserManager.getInstance().getSelfInfo();
                // The current timestamp is narrowed from long to int, so only its low 32 bits are
                // kept as the creation time.
                uInfo.setCreateTime(Long.valueOf(Utility.getCurrentTS()).intValue());
                // BaseInfo is filled from SelfInfo, so any field not set from this response keeps
                // whatever SelfInfo already held.
                BaseInfo baseInfo = new BaseInfo();
                baseInfo.setHeadAddr(uInfo.getHeadimage());
                baseInfo.setNickname(uInfo.getNickname());
                baseInfo.setSex(uInfo.getSex());
                baseInfo.setAccountId(uInfo.getAccountid());
                baseInfo.setSelfInfoVersion(uInfo.getVersion());
                baseInfo.setUid(uInfo.getUid());
                info.setBaseInfo(baseInfo);
                // The clock is read again and stored as a string, so the login time can differ
                // slightly from the creation time above.
                info.setLogintime(String.valueOf(Utility.getCurrentTS()));         
                UserManager.getInstance().setLatestLoginInfo(info);

                // The record is saved before the response is posted, so a subscriber that reacts
                // to the post finds it already stored.
                UserDBMgr.getInstance().saveLatestLogined(info);
                // On success the RegisterRsp itself is posted rather than an EBEvent constant, so
                // subscribers must listen for that type.
                EventBus.getDefault().post(rsp);
            }
            else
            {
                // 注册失败
                EBEvent.EVENT_REGISTER_FAILED.setContent(rsp.getErrCode());
                EventBus.getDefault().post(EBEvent.EVENT_REGISTER_FAILED);
            }
        }
    };
    
    /**
     * 获取重置密码验证码
     */
    private Observer mResetPwdVerifyCodeObserver = new Observer()
    {
        private static final long serialVersionUID = -228750792596906499L;
        
        @Override
        public void notifyChanged(Object object)
        {
            VerifyCodeForResetPwdRsp rsp = (VerifyCodeForResetPwdRsp)object;
            if (rsp.getResult().getValue() == VerifyCodeForResetPwdRsp.ERROR_OK)
            {
                // 获取验证码成功
                EventBus.getDefault().post(EBEvent.EVENT_RESETPWD_VERIFYCODE_SUCCEED);
            }
            else
            {
                // 获取验证码失败
                EBEvent.EVENT_RESETPWD_VERIFYCODE_FAILED.setContent(rsp.getErrCode());
                // The same shared-constant pattern applies here: the error code travels on the
                // event object.
                EventBus.getDefault().post(EBEvent.EVENT_RESETPWD_VERIFYCODE_FAILED);
            }
        }
    };
    
    /**
     * 重置密码响应
     */
    private Observer mResetPwdRspObserver = new Observer()
    {
        private static final long serialVersionUID = -23762232147529491L;
        
        @Override
        public void notifyChanged(Object object)
        {
            ResetPwdRsp rsp = (ResetPwdRsp)object;
            if (rsp.getResult().getValue() == ResetPwdRsp.ERROR_OK)
            {
                // 重置密码成功
                EventBus.getDefault().post(EBEvent.EVENT_RESETPWD_SUCCEED);

            }
            else
            {
                // 重置密码失败
                EBEvent.EVENT_RESETPWD_FAILED.setContent(rsp.getErrCode());
                EventBus.getDefault().post(EBEvent.EVENT_RESETPWD_FAILED);
            }
        }
    };
    
    private RegisterModule()
    {
        mLogger.i("construct RegisterModule...");
    }
    
    public static RegisterModule getInstance()
    {
        // Locking on the class for every call keeps two threads from each creating an instance.
        synchronized (RegisterModule.class)
        {
            if (null == sIns)
            {
                sIns = new RegisterModule();
            }
            return sIns;
        }
    }
    
    /**
     * Observers are attached only here, so responses that arrive before init are not handled by
     * this module.
     */
    public void init(Context context)
    {
        super.init(context);
        mLogger.i("RegisterModule init...");
        registerObserver();
    }
    
    @Override
    public void uninit()
    {
        super.uninit();
        mLogger.i("RegisterModule uninit...");
        // Removes all four observers that registerObserver added; calling init again re-adds them.
        unregisterObserver();
    }
    
    private void registerObserver()
    {
        // Each ObserverFilter ties one observer to one response id, and the casts inside the
        // observers depend on this mapping.
        MessageObserver.getInstance().registerObserver(mVerifyCodeObserver,
            new ObserverFilter(MsgId.VERIFY_CODE_RSP_ID));
        MessageObserver.getInstance().registerObserver(mRegisterObserver,
            new ObserverFilter(MsgId.REGISTER_RSP_ID));
        MessageObserver.getInstance().registerObserver(mResetPwdVerifyCodeObserver,
            new ObserverFilter(MsgId.MESSAGE_RESETPWD_VERIFYCODE_RSP_ID));
        MessageObserver.getInstance().registerObserver(mResetPwdRspObserver,
            new ObserverFilter(MsgId.MESSAGE_RESETPWD_RSP_ID));
    }
    
    private void unregisterObserver()
    {
        MessageObserver.getInstance().unregisterObserver(mVerifyCodeObserver);
        MessageObserver.getInstance().unregisterObserver(mRegisterObserver);
        MessageObserver.getInstance().unregisterObserver(mResetPwdVerifyCodeObserver);
        MessageObserver.getInstance().unregisterObserver(mResetPwdRspObserver);

    }
    
    @Override
    public void onMsgTimeOut(MsgTag msgtag)
    {
        // The base class handles the timeout first; this override only adds the events.
        super.onMsgTimeOut(msgtag);
        // A tag without a message id cannot be matched, so it is logged and dropped.
        if (msgtag == null || msgtag.getMsgid() == null)
        {
            mLogger.i("msgtag is null or msgid is null...");
            return;
        }
        
        // Timeouts are matched on request ids, not response ids, and compared through getValue
        // rather than by reference. An id outside these four posts no event.
        if (msgtag.getMsgid().getValue() == MsgId.VERIFY_CODE_REQ_ID.getValue())
        {
            EventBus.getDefault().post(EBEvent.EVENT_VERIFYCODE_TIMEOUT);
        }
        else if (msgtag.getMsgid().getValue() == MsgId.REGISTER_REQ_ID.getValue())
        {
            EventBus.getDefault().post(EBEvent.EVENT_REGISTER_TIMEOUT);
        }        
        else if (msgtag.getMsgid().getValue() == MsgId.MESSAGE_RESETPWD_VERIFYCODE_REQ_ID.getValue())
        {
            EventBus.getDefault().post(EBEvent.EVENT_RESETPWD_VERIFYCODE_TIMEOUT);
        }         
        else if (msgtag.getMsgid().getValue() == MsgId.MESSAGE_RESETPWD_REQ_ID.getValue())
        {
            EventBus.getDefault().post(EBEvent.EVENT_RESETPWD_TIMEOUT);
        }        

    }
    
    /**
     * 发送请求给GateServer，获取验证码
     * 
     * @param accountname
     */
    public void getVerifyCode(String accountname)
    {
        // Source and destination are both zero, the same as in every request method here.
        UnsignedInt src = new UnsignedInt(0L);
        UnsignedInt dst = new UnsignedInt(0L);
        VerifyCodeReq req = new VerifyCodeReq(src, dst, accountname);
        // The request goes to whatever gate server name ServerManager returns at call time, and
        // this module is passed along with it.
        sendReq(ServerManager.getInstance().getGateServerName(), req, this);
    }
    
    /**
     * 发送请求给GateServer，注册并获取RegisterServer信息
     * @param accountname  账户名
     * @param pwdMd5  密码MD5
     * @param verifycode  验证码
     */
    public void register(String accountname, String pwdMd5, int verifycode)
    {
        UnsignedInt src = new UnsignedInt(0L);
        UnsignedInt dst = new UnsignedInt(0L);
        UnsignedByte phonetype = new UnsignedByte(Utility.getPhoneType());
        // A fresh random number from Utility is sent with each registration request.
        int randNum = Utility.getRandomNum();
        // Cached before sending so the response handler can build the latest-login record; a
        // second register call before the first response overwrites them.
        mAccountName = accountname;
        mPwdMd5 = pwdMd5;
        RegisterReq req = new RegisterReq(src,dst,accountname,pwdMd5,verifycode,phonetype,Utility.getPhoneOSVersion(),Utility.getPhoneModel(),randNum);
        
        sendReq(ServerManager.getInstance().getGateServerName(), req, this);
    }
    
    /**
     * 获取重置密码验证码 
     * 
     * @param accountname
     */ 
    public void getResetPwdVerifyCode(String accountname)
    {
        UnsignedInt src = new UnsignedInt(0L);
        UnsignedInt dst = new UnsignedInt(0L);
        // Unlike register, nothing is cached here because the reset observers use only the
        // response.
        VerifyCodeForResetPwdReq req = new VerifyCodeForResetPwdReq(src, dst, accountname);
        sendReq(ServerManager.getInstance().getGateServerName(), req, this);  
    }
    
    /**发送请求给GateServer重置密码
     * 
     * @param accName
     * @param pwd
     * @param verifycode
     */
    public void resetPwd(String accName, String pwd, int verifycode)
    {
        UnsignedInt src = new UnsignedInt(0L);
        UnsignedInt dst = new UnsignedInt(0L);
        // pwd is passed unchanged, so any hashing is the caller's responsibility.
        ResetPwdReq req = new ResetPwdReq(src, dst, accName, pwd, verifycode);
        sendReq(ServerManager.getInstance().getGateServerName(), req, this);
    }
}
