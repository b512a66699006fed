/*
 * Runs the password-reset screen, where the user enters an account name, a new password and a
 * verification code. Requesting a code first validates the account name and asks for confirmation.
 * It then disables the button, shows a loading dialog, starts a 60-second countdown and asks
 * RegisterModule for the code. Submitting validates all three fields, then sends the account, the
 * MD5 of the password and the numeric code. Results come back as EventBus events handled in
 * onEventMainThread, so registration in onCreate must precede any request.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.RegisterModule;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.Logger;
import com.seldavo.util.MD5;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class ResetPasswordActivity extends BaseActivity{

	
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private TextView mTVSure = null;
	private EditText mETAccountName = null;
	private EditText mETNewPwd = null;
	private EditText mETVerifyCode = null;
	private Button mBtnGetVerifyCode = null;
	
	/**
	 * Length of the resend countdown in seconds; stopVerifyCodeTimer also uses it to reset
	 * mVerifyCodeCountDownTime for the next request.
	 */
	private static final int VERIFY_CODE_CD_TIME = 60;//60s
	private int mVerifyCodeCountDownTime = VERIFY_CODE_CD_TIME;//初始CD seconds
	/**
	 * Message ids that mUiHandler uses to tell a countdown-label update from the end of the
	 * countdown.
	 */
	private final int VERIFY_CODE_CD_UI = Utility.getMsgId();//UI更新CD 
	private final int VERIFY_CODE_CDEND_UI = Utility.getMsgId();//UI更新CD结束
	/**
	 * Created lazily by startVerifyCodeTimer and set back to null by stopVerifyCodeTimer, so each
	 * countdown gets a fresh task.
	 */
	private TheTimerTask mVerifyCodeTimerTask = null;//CD计时任务
	private final int VERIFY_CODE_TASKID = Utility.getTimerId();
	/**
	 * First tick after one second, then one tick per second, so the counter drops by one each
	 * second.
	 */
	private final long VERIFY_CODE_DELAY = 1000;
	private final long VERIFY_CODE_PERIOD = 1000;
	
	private RegisterModule mRegModule = RegisterModule.getInstance();
	
	private Logger mLogger = Logger.getLogger(ResetPasswordActivity.class);
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));//统计页面跳转
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));//统计页面跳转
		MobclickAgent.onResume(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        QiBaApplication.getApplication().addActivity(this);
        
        setContentView(R.layout.activity_resetpwd);
        
        setStatusBar();

        // Registers before init so that no reset or verify-code event can arrive before the
        // handlers are wired; onDestroy undoes this.
        EventBus.getDefault().register(this);//register
        
        init();
    }
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);//unregister
	}
    
    protected void init()
    {
    	mTVTitle = (TextView) findViewById(R.id.idTitle);
    	mIVBack = (ImageView) findViewById(R.id.idBack);
    	mETAccountName = (EditText) findViewById(R.id.idETAccountNum);
    	mETNewPwd = (EditText) findViewById(R.id.idETPwd);
    	mETVerifyCode = (EditText) findViewById(R.id.idETVerifyCode);
    	mBtnGetVerifyCode = (Button) findViewById(R.id.idBtnGetVerifyCode);
    	mTVSure = (TextView) findViewById(R.id.idTVSureToReset);
    	
    	mTVTitle.setText(getResources().getString(R.string.resetPwdTitle));
    	
    	//listener
    	mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks rejected by Utility.isFastClick are ignored, which keeps double taps from
				// issuing duplicate requests.
				if(!Utility.isFastClick())
					onBackPressed();
			}
		});
    	
    	mBtnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick())
					onClickGetVerifyCode();
			}
		});
    	
    	mTVSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.isFastClick())
					onClickSure();
			}
		});
    }
    
    protected void onClickGetVerifyCode()
    {
    	final String accountName = mETAccountName.getText().toString();
    	// An illegal name stops here with a toast, before any dialog or network request.
    	if(RegularUtil.isIllegalAccountName(accountName))
    	{
    		Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.errorAccountName), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	final String strHint = new StringBuilder(getResources().getString(R.string.sendVerifyCodeTo)).append(accountName).toString();
    	DialogUtil.customDialog(ResetPasswordActivity.this, strHint, new DialogUtil.DialogListenner() {
			
			@Override
			public void confirm() {//发送验证码
				doGetVerifyCode(accountName);
			}
			
			@Override
			public void cancel() {//取消
				
			}
		}); 
    }
    
    /**
     * Disabling the button and starting the countdown happen before the request, so a repeat
     * request is blocked even while this one is pending.
     */
    protected void doGetVerifyCode(String accountName)
    {
    	mBtnGetVerifyCode.setEnabled(false);//disable button to getVerifyCode
    	
    	showTimeOutLoadDialog("获取验证码中...");
    	
    	startVerifyCodeTimer();//开始计时
    	
    	// The outcome arrives later as an EVENT_RESETPWD_VERIFYCODE_* event. A failure or timeout
    	// does not stop the countdown, so the button stays disabled until the countdown runs out.
    	mRegModule.getResetPwdVerifyCode(accountName);
    }
    
    public void onGetVerifyCodeSucceed(String err)
    {
    	hideTimeOutLoadingDlg();
    	
    	Toast.makeText(ResetPasswordActivity.this, err, Toast.LENGTH_SHORT).show();
    }
    
    public void onGetVerifyCodeFailed(String err)
    {
    	hideTimeOutLoadingDlg();
    	
    	Toast.makeText(ResetPasswordActivity.this, err, Toast.LENGTH_SHORT).show();
    }
    
    protected void onClickSure()
    {
    	String accountName = mETAccountName.getText().toString();
    	String newPwd = mETNewPwd.getText().toString();
    	String verifycode = mETVerifyCode.getText().toString();
    	// Checks run in order account name, password, verification code, and only the first
    	// failure is reported.
    	if(RegularUtil.isIllegalAccountName(accountName))
    	{
    		Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.errorAccountName), Toast.LENGTH_SHORT).show();
    	}
    	else if(RegularUtil.isIlleagalPassword(newPwd))
    	{
    		Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.errorPassword), Toast.LENGTH_SHORT).show();
    	}
    	else if(RegularUtil.isIlleagalVerifyCode(verifycode))
    	{
    		Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.errorVerifyCode), Toast.LENGTH_SHORT).show();
    	}
    	else//通过检查，发送请求
    	{
    		int code = 0;
    		try
    		{
    			// On NumberFormatException the code stays 0 and the request is still sent. Leading
    			// zeros are lost, so "0123" is sent as 123.
    			code = Integer.valueOf(verifycode);
    		}
    		catch(NumberFormatException e)
    		{
    			e.printStackTrace();
    		}
    		
    		showTimeOutLoadDialog("重置密码中...");
    		
    		// Only the 32-character MD5 of the new password leaves the device, never the plain
    		// text.
    		mRegModule.resetPwd(accountName, MD5.get32MD5(newPwd), code);
    	}
    }

    public void onResetSucceed()
    {
    	hideTimeOutLoadingDlg();
    	
		Toast.makeText(ResetPasswordActivity.this, getResources().getString(R.string.resetSucceed), Toast.LENGTH_SHORT).show();
    	
    	// Success closes the screen through onBackPressed, which also runs finishSelf.
    	onBackPressed();//关闭页面
    }
    
    public void onResetFailed(String err)
    {
    	hideTimeOutLoadingDlg();
		
		Toast.makeText(ResetPasswordActivity.this, err, Toast.LENGTH_SHORT).show();
    }
    
	protected void startVerifyCodeTimer() {
		
		// Reuses a running task if one exists; after stopVerifyCodeTimer has cleared it, a new
		// task is built with the same id.
		if(mVerifyCodeTimerTask == null)
			mVerifyCodeTimerTask = new TheTimerTask(VERIFY_CODE_TASKID, null, VERIFY_CODE_DELAY, VERIFY_CODE_PERIOD);
		
		startTimer(mVerifyCodeTimerTask);
	}
	
	protected void stopVerifyCodeTimer() {
		
		stopTimer(VERIFY_CODE_TASKID);
		
		// Resetting here means the next countdown starts again from 60.
		mVerifyCodeCountDownTime = VERIFY_CODE_CD_TIME;
		mVerifyCodeTimerTask = null;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mUiHandler  = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == VERIFY_CODE_CD_UI)
			{
				// Kept disabled on every tick, so the button cannot be re-enabled while the
				// countdown is still showing.
				mBtnGetVerifyCode.setEnabled(false);//倒计时中不能进行点击
				mBtnGetVerifyCode.setText((String)msg.obj);
			}
			else if(msg.what == VERIFY_CODE_CDEND_UI)
			{
				mBtnGetVerifyCode.setEnabled(true);
				mBtnGetVerifyCode.setText(getResources().getString(R.string.btnGetVerifyCode));
			}

			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onTimer(Message msg) {
	
		if(msg.what == VERIFY_CODE_TASKID)
		{
			// Decrements before checking, so the label shows 59 down to 1. On the sixtieth tick
			// the counter reaches 0, the timer stops and the button is restored.
			mVerifyCodeCountDownTime--;
			
			if(mVerifyCodeCountDownTime > 0)
			{
				// The label is the button text followed by the remaining seconds and the unit
				// string, for example the text, then 42, then the unit.
				String strCD = new StringBuilder(getResources().getString(R.string.btnGetVerifyCode)).append(mVerifyCodeCountDownTime).append(getResources().getString(R.string.secondUnit)).toString();
				
				Message uiMsg = mUiHandler.obtainMessage();
				uiMsg.what = VERIFY_CODE_CD_UI;
				uiMsg.obj = strCD;
				
				mUiHandler.sendMessage(uiMsg);
			}
			else//倒计时结束，停止计时器，更新UI
			{
				// Stops the timer before sending the end message, so no further tick can overwrite
				// the restored label.
				stopVerifyCodeTimer();
				
				Message uiMsg = mUiHandler.obtainMessage();
				uiMsg.what = VERIFY_CODE_CDEND_UI;
				
				mUiHandler.sendMessage(uiMsg);
			}
		}
		
		super.onTimer(msg);
	}
	
	@Override
	public void onBackPressed() {
		// Removes this activity from the application's list and finishes it before the default
		// back handling runs.
		finishSelf();//关闭页面
		
		super.onBackPressed();
	}
	
	@Override
	public void finishSelf() {

		QiBaApplication.getApplication().removeActivity(this);
				
		finish();
		
		super.finishSelf();
	}
    
    /************************************** ListenEBEvent Start **************************************/

    //handle on EventBus 
    public void onEventMainThread(EventPkg event)  
    {
        // Each branch matches one EBEvent; events not listed here are ignored. Timeouts reuse the
        // failure handlers, with the reqTimeout string as the message.
        if(event.equals(EBEvent.EVENT_RESETPWD_FAILED))//重置密码失败
        {
        	mLogger.i("reset pwd failed...");
        	
        	// The server's message in event.content is shown to the user as it is.
        	onResetFailed(event.content);
        }
        else if(event.equals(EBEvent.EVENT_RESETPWD_TIMEOUT))//重置密码超时
        {
        	mLogger.i("reset pwd timeout...");
        	
        	onResetFailed(getResources().getString(R.string.reqTimeout));
        }
        else if(event.equals(EBEvent.EVENT_RESETPWD_SUCCEED))//重置密码成功
        {
        	mLogger.i("reset pwd succeed...");
        	
        	onResetSucceed();
        }
        else if(event.equals(EBEvent.EVENT_RESETPWD_VERIFYCODE_FAILED))//重置密码获取验证码失败
        {
        	mLogger.i("reset pwd get verifycode failed...");
        	
        	onGetVerifyCodeFailed(event.content);
        }
        else if(event.equals(EBEvent.EVENT_RESETPWD_VERIFYCODE_TIMEOUT))//重置密码获取验证码超时
        {
        	mLogger.i("reset pwd get verifycode timeout...");
        	
        	onGetVerifyCodeFailed(getResources().getString(R.string.reqTimeout));
        }
        else if(event.equals(EBEvent.EVENT_RESETPWD_VERIFYCODE_SUCCEED))//重置密码获取验证码成功
        {
        	mLogger.i("reset pwd get verifycode succeed...");
        	
        	onGetVerifyCodeSucceed("获取成功，请耐心等待验证码信息");
        }
        
    }
	
	/**
	 * eg:<br>
	 * MotionEvent ev = "触摸事件"<br>
	 * 该方法用于在触摸输入框以外的位置隐藏输入法<br>
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN can hide the keyboard; the event is still passed on, so the touched
		// view receives it as usual.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev)) {
				InputMethodManager imm =
						(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// Hides the keyboard using the window token of the focused EditText; at this
					// point v is known to be non-null.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
	        }
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
	}

	/**
	 * eg:<br>
	 * View v = "焦点所在 view"<br>
	 * MotionEvent event = "触摸事件"<br>
	 * 该方法用于在触摸输入框以外的位置隐藏输入法
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// When focus is not on an EditText, or nothing has focus, the keyboard is left alone.
		if(v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are compared with strict inequalities, so a touch exactly on an edge
			// counts as outside. For example, a field at left 40, top 200, width 300 and height 50
			// counts a touch as inside only when 40 < x < 340 and 200 < y < 250.
			if(event.getX() > left && event.getX() < right &&
					event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
