/*
 * Login screen that prefills the last logged-in account and its avatar, checks the input, hashes
 * the password with MD5 and passes it to LoginModule. The outcome arrives over EventBus: EventPkg
 * reports failure or timeout, and LoginRsp reports success. The LOGOUT and KICKOUT intent flags
 * clear the application session, the user module and the message filter before the UI is built; a
 * kick-out also shows its REASON text in a dialog. After a successful login the user goes to
 * BaseInfoSettingActivity if the nickname is empty, otherwise to HomeActivity. A touch outside the
 * focused text field also hides the soft keyboard.
 */
package com.seldavo.qiba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.LoginModule;
import com.seldavo.qiba.module.MsgTimeOutModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.LoginRsp;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Logger;
import com.seldavo.util.MD5;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity
{
	/**
	 * Intent extra keys read in onCreate; REASON is read only when KICKOUT is true.
	 */
	public static final String LOGOUT = "logout";
	public static final String KICKOUT = "kickout";
	public static final String REASON = "reason";
	
	private Button mBtnLogin = null;
	private TextView mTVRegister = null;
	private EditText mETAccountName = null;
	private EditText mETPassword = null;
	private TextView mTVForgetPwd = null;
	private CircleImageView mIVHead = null;
	
	private DisplayImageOptions mOptions = null;
	private ImageLoader mImageLoader = null;
	
	/**
	 * Result of MD5.get32MD5 on the trimmed password; only this value, never the typed text, is
	 * passed to LoginModule.
	 */
	private String mMD5Pwd = null;
	
	private boolean mLogout = false;
	private boolean mKickOut = false;
	
	private String mReason = null;
	
	private Logger mLogger = Logger.getLogger(LoginActivity.class);
	
	private LoginModule mLoginModule = LoginModule.getInstance();
	private UserModule mUserModule = UserModule.getInstance();
	private MsgTimeOutModule mMsgTimeOutModule = MsgTimeOutModule.getInstance();
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The logout and kick-out checks are independent, so an intent with both flags runs the
		// same cleanup twice.
		mLogout = getIntent().getBooleanExtra(LOGOUT, false);
		if (mLogout)
		{
			QiBaApplication.getApplication().logout();
			mUserModule.clearUser();
			
			mMsgTimeOutModule.clearFilterMsg();
		}
		
		mKickOut = getIntent().getBooleanExtra(KICKOUT, false);
		if (mKickOut)
		{
			QiBaApplication.getApplication().logout();
			mUserModule.clearUser();
			
			mMsgTimeOutModule.clearFilterMsg();
			
			mReason = getIntent().getStringExtra(REASON);
		}
		
		// Registered before init so the login events can be received; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_login);
		
		init();
	}

	protected void init()
	{
		mBtnLogin = (Button) findViewById(R.id.idBtnLogin);
		mTVRegister = (TextView) findViewById(R.id.idTVRegister);
		mETAccountName = (EditText) findViewById(R.id.idAccountName);
		mETPassword = (EditText) findViewById(R.id.idPassword);
		mTVForgetPwd = (TextView) findViewById(R.id.idTVForgetPwd);
		
		mIVHead = (CircleImageView) findViewById(R.id.idIVHead);
		
		//按鈕監听器
		mBtnLogin.setOnClickListener(mBtnLoginListener);
		mTVRegister.setOnClickListener(mLayoutChangeToRegListener);
		
		mTVForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (Utility.isFastClick())
				{
					return;
				}
				onClickForgetPwd();
			}
		});

		//设置展现的圆形头像的各项属性
		mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head);
		mImageLoader = ImageLoader.getInstance();
		
		// The dialog only informs: both buttons do nothing, and it appears only for a kick-out
		// with a non-empty reason.
		if (mKickOut && mReason != null && !mReason.isEmpty())
		{
			DialogUtil.customDialog(this, mReason, new DialogUtil.DialogListenner() {
				@Override
				public void confirm()
				{	
				}
				@Override
				public void cancel()
				{
				}
			});
		}
		
		//准备登陆操作
		prepareLogin();
	}
	
	//准备登陆信息,显示上一次登陆的头像
	protected void prepareLogin()
	{
		// Fills the form only when a non-empty account name was saved: the cursor goes to the end
		// of the name, the saved head address loads with default_head as placeholder, and the
		// password field is cleared.
		LastestLoginedUserInfo lastInfo = mLoginModule.getLatestLoginedInfo();
		if (lastInfo != null)
		{
			String accountName = lastInfo.getAccountName();
			if (accountName != null && !accountName.isEmpty())
			{
				mETAccountName.setText(accountName);
				mETAccountName.setSelection(accountName.length());
				mImageLoader.displayImage(lastInfo.getBaseInfo().getHeadAddr(), mIVHead, mOptions);
				mETAccountName.setText(accountName);
				
				mETPassword.setText("");
			}
		}
	}
	
	protected void onClickForgetPwd()
	{
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
	}
	
	protected void onClickLogin()
	{
		//获取输入的用户名和密码进行登陆操作
		String accountName = mETAccountName.getText().toString().trim();
		String plaintPwd = mETPassword.getText().toString().trim();
		
		String content = "";
		// The dialog is shown before validation, so every path must end in onLoginState or a login
		// event to hide it again; a validation failure hides it at once through onLoginState.
		showTimeOutLoadDialog("正在登录...");
		
		if (RegularUtil.isIllegalAccountName(accountName))
		{
			content = getResources().getString(R.string.errorAccountName);
			onLoginState(content);
		}
		else if (RegularUtil.isIlleagalPassword(plaintPwd))
		{
			content = getResources().getString(R.string.errorPassword);
			onLoginState(content);
		}
		else
		{
			// Re-reads and trims the field, which gives the same text as plaintPwd.
			mMD5Pwd = MD5.get32MD5(mETPassword.getText().toString().trim());
			
			//这里真正进行登陆操作
			mLoginModule.login(accountName, mMD5Pwd);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back never leaves directly: confirming finishes this screen and calls the application's
		// exit with false, and cancelling keeps the screen.
		DialogUtil.customDialog(this, getResources().getString(R.string.sureToExit), new DialogUtil.DialogListenner() {
			@Override
			public void confirm()
			{
				finishSelf();
				QiBaApplication.getApplication().exit(false);
			}
			
			@Override
			public void cancel()
			{
			}
		});
	}
	
	public void onLoginState(String content)
	{
		hideTimeOutLoadingDlg();
		
		//这里显示登陆失败的内容
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	public void onLoginSucceed()
	{
		hideTimeOutLoadingDlg();	
		gotoActivity();
	}
	
	protected void gotoActivity()
	{
		Intent intent = null;
		
		// The signed-in account id is stored in the preferences before routing; getNickname must
		// return non-null for isEmpty.
		SelfInfo info = mUserModule.getSelfInfo();
		SharedPreferencesManager.getInstance().setUserInfoConfig(mUserModule.getSelfAccountid());
		if (info.getNickname().isEmpty())
		{
			intent = new Intent(getApplicationContext(), BaseInfoSettingActivity.class);
		}
		else
		{
			intent = new Intent(getApplicationContext(), HomeActivity.class);
		}
		startActivity(intent);

		// Login is finished so Back cannot return to it from the next screen.
		finishSelf();
	}
	
	@Override
	public void finishSelf()
	{
		QiBaApplication.getApplication().removeActivity(this);
		
		finish();
		
		super.finishSelf();
	}
	
	private android.view.View.OnClickListener mBtnLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (Utility.isFastClick())
			{
				return;
			}
			onClickLogin();
		}
	};
	
	private android.view.View.OnClickListener mLayoutChangeToRegListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			if (Utility.isFastClick())
			{
				return;
			}
			
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			// Register replaces login instead of stacking on top of it.
			finishSelf();
		}
	};
	
	////////////////////////////////////////////////////////////////////////////////////
	//EventBus
	public void onEventMainThread(EventPkg event)
	{
		//登陆页面无法做的操作导致事件返回的情况：登陆失败
		if (event.equals(EBEvent.EVENT_LOGIN_FAILED))
		{
			mLogger.i("login failed...");
			onLoginState(event.content);
		}
		else if (event.equals(EBEvent.EVENT_LOGIN_TIMEOUT))
		{
			// A timeout shows the reqTimeout resource text instead of a message from the event.
			mLogger.i("login timeout...");
			onLoginState(getResources().getString(R.string.reqTimeout));
		}
	}
	
	public void onEventMainThread(LoginRsp rsp)
	{
		// Any LoginRsp counts as success; its fields are not read here.
		mLogger.i("login succeed...");
		onLoginSucceed();
	}
	

	////////////////////////////////////////////////////////////////////////////////////
	// 触摸关闭输入法
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev)
    {  
        // On ACTION_DOWN the keyboard is hidden first if needed and the event then goes through
        // the normal dispatch; other actions take the same steps Activity's default dispatch takes
        // for them: the window first, then onTouchEvent.
        boolean ret = false;  
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {  
            View v = getCurrentFocus();  
            if (isShouldHideInput(v, ev))
            {  
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                if (imm != null)
                {  
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
                }  
            }  
            ret = super.dispatchTouchEvent(ev);  
        }
        else 
        {  
            if (getWindow().superDispatchTouchEvent(ev))
            {  
                ret = true;  
            }
            else 
            {  
                ret = onTouchEvent(ev);  
            }  
        }  
        return ret;  
    }  
  
    public boolean isShouldHideInput(View v, MotionEvent event)
    {  
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // window rectangle; strict comparisons count a touch on the edge as outside. Example: a
        // field at left 40, top 300, 600 by 100 gives (100,350) inside (false) and (100,420)
        // outside (true).
        if (v != null && v instanceof EditText)
        {  
            int[] l =
            { 0, 0 };  
            v.getLocationInWindow(l);  
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();  
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
            {  
                return false;  
            }
            else 
            {  
                return true;  
            }  
        }  
        return false;  
    }  
}
