/*
 * Runs the account registration screen. It takes an account name, a password and a verification
 * code, checks them locally, and then asks the shared RegisterModule either to send a code or to
 * register. Results come back later as EventBus events to the onEventMainThread methods, which
 * close the loading dialog and either show a toast or move on to base-info setup. A one-second
 * timer inherited from BaseActivity drives a 60-second countdown on the code button, and the
 * countdown text reaches the button through mUiHandler. A touch outside the focused EditText hides
 * the soft keyboard.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.HttpUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.RegisterModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.RegisterRsp;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.Logger;
import com.seldavo.util.MD5;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Each instance adds itself to the application's activity list in onCreate and removes itself in
 * finishSelf, so every exit path should go through finishSelf.
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
	
	// 验证码倒计时
	private static final int VERIFY_CODE_CD_TIME = 60;  // 秒
	
	/**
	 * Logger
	 */
	private Logger mLogger = Logger.getLogger(RegisterActivity.class);
	
	/**
	 * Title
	 */
	private TextView mTVTitle = null;
	
	/**
	 * Back
	 */
	private ImageView mIVBack = null;
	
	/**
	 * 注册button
	 */
	private Button mBtnRegister = null;
	
	/**
	 * 获取验证码button
	 */
	private Button mBtnVerifyCode = null;
	
	/**
	 * 直接登录
	 */
	private TextView mTVLogin = null;
	
	/**
	 * 帐号
	 */
	private EditText mETAccountName = null;
	
	/**
	 * 密码
	 */
	private EditText mETPassword = null;
	
	/**
	 * 验证码
	 */
	private EditText mETVerifyCode = null;
	
	/**
	 * 阅读协议
	 */
	private RadioButton mRBReadProtocol = null;
	
	/**
	 * 阅读协议text
	 */
	private TextView mTVProtocol = null;
	
	/**
	 * 阅读协议标志
	 */
	private boolean mProtocolChecked = true;
	
	/**
	 * 验证码获取倒计时时间
	 */
	private int mVerifyCodeCountDownTime = VERIFY_CODE_CD_TIME;
	
	/**
	 * 获取验证码倒计时
	 */
	private final int VERIFY_CODE_CD_UI    = Utility.getMsgId();
	/**
	 * These message ids are matched against msg.what in mUiHandler: the first carries the
	 * countdown text in obj, the second restores the button.
	 */
	private final int VERIFY_CODE_CDEND_UI = Utility.getMsgId();
	/**
	 * 获取验证码倒计时Timer
	 */
	private TheTimerTask mVerifyCodeTimerTask = null;
	/**
	 * The same id is the msg.what that onTimer checks and the key passed to stopTimer. With a 1000
	 * ms delay and period, the first tick comes one second after start, so the button first shows
	 * 59.
	 */
	private final int VERIFY_CODE_TASKID = Utility.getTimerId();
	private final long VERIFY_CODE_DELAY  = 1 * 1000; // 1s
	private final long VERIFY_CODE_PERIOD = 1 * 1000; // 1s
	
	/**
	 * A singleton shared with other screens; its answers arrive as EventBus events rather than
	 * return values.
	 */
	private RegisterModule mRegModule = RegisterModule.getInstance();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onPause(this);
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_register);
		
		// Registration comes before init so that no answer to a request made from this screen is
		// missed; onDestroy unregisters, so events after destruction no longer reach this
		// instance.
		EventBus.getDefault().register(this);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}



	protected void init() {
		mTVTitle          = (TextView)findViewById(R.id.idTitle);
		mIVBack           = (ImageView)findViewById(R.id.idBack);
		mBtnRegister      = (Button)findViewById(R.id.idBtnRegister);
		mBtnVerifyCode    = (Button)findViewById(R.id.idBtnGetVerifyCode);
		mTVLogin          = (TextView)findViewById(R.id.idTVLogin);
		mETAccountName    = (EditText)findViewById(R.id.idAccountName);
		mETPassword       = (EditText)findViewById(R.id.idPassword);
		mETVerifyCode     = (EditText)findViewById(R.id.idVerifyCode);
		mRBReadProtocol   = (RadioButton)findViewById(R.id.idRBReadProtocol);
		mTVProtocol       = (TextView)findViewById(R.id.idTVProtocol);
		
		mTVTitle.setText(getResources().getString(R.string.btnRegister));
		mIVBack.setOnClickListener(mLayoutChangeToLoginListener);
		
		mRBReadProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener flips mProtocolChecked on every click and sets the button to match,
				// which lets a tap uncheck it. The flag, not the button, is what the register
				// check reads, and it starts as true.
				if (true == mProtocolChecked) {
					mRBReadProtocol.setChecked(false);
					mProtocolChecked = false;
				} else {
					mRBReadProtocol.setChecked(true);
					mProtocolChecked = true;
				}
			}
		});
		mTVProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickProtocol();
				}
			}
		});
		mBtnRegister.setOnClickListener(mBtnRegisterListener);
		mBtnVerifyCode.setOnClickListener(mBtnVerifyCodeListener);
		mTVLogin.setOnClickListener(mLayoutChangeToLoginListener);
	}
	
	protected void onClickProtocol() {
		Intent regProtocol = new Intent(this, WebActivity.class);
		regProtocol.putExtra("web_title", getResources().getString(R.string.QBProtocol));
		regProtocol.putExtra("web_url", HttpUtil.getProtocolUrl());
		startActivity(regProtocol);
	}
	
	/**
	 * 获取验证码
	 * @param accountname 手机号码
	 */
	protected void doGetVerifyCode(String accountname) {
		// The task is created once and reused. The countdown value is not reset here; onTimer
		// resets it only when it reaches zero. The button is disabled and the countdown starts
		// before any answer, and failure or timeout events do not stop it.
		if (null == mVerifyCodeTimerTask) {
			mVerifyCodeTimerTask = new TheTimerTask(VERIFY_CODE_TASKID, null, VERIFY_CODE_DELAY, VERIFY_CODE_PERIOD);
		}
		mBtnVerifyCode.setEnabled(false);
		startTimer(mVerifyCodeTimerTask);
		
		showTimeOutLoadDialog("获取验证码中...");
		mRegModule.getVerifyCode(accountname);
	}
	
	/**
	 * Timer
	 */
	@Override
	protected void onTimer(Message msg) {
		// Worked example: the count starts at 60, and the first tick makes it 59, which gives the
		// text btnGetVerifyCode + "59" + secondUnit. On the sixtieth tick it reaches 0, so the
		// timer stops, the count goes back to 60 and the button is re-enabled. Button changes are
		// posted to mUiHandler, not made here.
		if (msg.what==VERIFY_CODE_TASKID) {
			mVerifyCodeCountDownTime--;
			if (mVerifyCodeCountDownTime > 0) {
				String strCD = getResources().getString(R.string.btnGetVerifyCode) + mVerifyCodeCountDownTime +
						       getResources().getString(R.string.secondUnit);
				Message uiMsg = mUiHandler.obtainMessage();
				uiMsg.what = VERIFY_CODE_CD_UI;
				uiMsg.obj  = strCD;
				mUiHandler.sendMessage(uiMsg);
			} else {
				stopTimer(VERIFY_CODE_TASKID);
				mVerifyCodeCountDownTime = VERIFY_CODE_CD_TIME;
				Message uiMsg = mUiHandler.obtainMessage();
				uiMsg.what = VERIFY_CODE_CDEND_UI;
				mUiHandler.sendMessage(uiMsg);
			}
		}
		
		super.onTimer(msg);
	}
	
	/**
	 * 注册非法回调
	 */
	public void onIllegal(EnmRegisterStatus status) {
		// The register click disables the button, so every failure path must re-enable it. Any
		// status without its own branch shows errorUnknown.
		hideTimeOutLoadingDlg();
		mBtnRegister.setEnabled(true);
		
		String err = "";
		if (status == EnmRegisterStatus.REG_ERROR_ACCOUNTNAME) {
			err = getResources().getString(R.string.errorAccountName);
		} else if (status == EnmRegisterStatus.REG_ERROR_PASSWORD) {
			err = getResources().getString(R.string.errorPassword);
		} else if (status == EnmRegisterStatus.REG_ERROR_CHECKPASSWORD) {
			err = getResources().getString(R.string.errorCheckPassword);
		} else if (status == EnmRegisterStatus.REG_ERROR_VERIFYCODE) {
			err = getResources().getString(R.string.errorVerifyCode);
		} else if (status == EnmRegisterStatus.REG_ERROR_OK) {
			err = getResources().getString(R.string.errorRegisterOK);
		} else if (status == EnmRegisterStatus.REG_ERROR_SERVER) {
			err = getResources().getString(R.string.connectServerFailed);
		} else if(status == EnmRegisterStatus.REG_ERROR_NOAGREEPROTOCOL){
			err = getResources().getString(R.string.errorNoAgreeProtocol);
		} else {
			err = getResources().getString(R.string.errorUnknown);
		}
		
		Toast.makeText(RegisterActivity.this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 获取验证码回调
	 */
	public void onVerifyCodeState(String state) {
		// The dialog hidden here is the one shown by doGetVerifyCode; the button stays under the
		// countdown's control.
		hideTimeOutLoadingDlg();
		Toast.makeText(RegisterActivity.this, state, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 注册状态回调
	 */
	public void onRegisterState(Short state, String content) {
		hideTimeOutLoadingDlg();
		mBtnRegister.setEnabled(true);
		
		// Only ERROR_OK moves to the next screen. Every other state shows content as the toast, so
		// callers pass the message to display in content.
		if (RegisterRsp.ERROR_OK == state) {
			gotoFinishBaseInfo();
		} else {
			Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 连接Server失败
	 */
	public void onConnectError() {
		hideTimeOutLoadingDlg();
		mBtnRegister.setEnabled(true);
		Toast.makeText(RegisterActivity.this, getResources().getString(R.string.connectServerFailed),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Back处理
	 */
	@Override
	public void onBackPressed() {
		// Back is ignored while the loading dialog is up, so a pending request cannot be left
		// without its screen. Otherwise it opens LoginActivity instead of simply popping the
		// stack.
		if (!isLoading()) {
			Intent loginActivity = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(loginActivity);
			finishSelf();
		}
	}
	
	/**
	 * 下一步：完善基本信息
	 */
	protected void gotoFinishBaseInfo() {
		// Stores the current account id from UserModule in preferences before opening
		// BaseInfoSettingActivity, then closes this screen.
		SharedPreferencesManager.getInstance().setUserInfoConfig(UserModule.getInstance().getSelfAccountid());
		Intent baseInfoActivity = new Intent(getApplicationContext(), 
										   BaseInfoSettingActivity.class);
		startActivity(baseInfoActivity);
		finishSelf();
	}
	
	/**
	 * 注册Button处理
	 */
	private View.OnClickListener mBtnRegisterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				mBtnRegister.setEnabled(false);
				String accountname = mETAccountName.getText().toString().trim();
				String plaintpwd   = mETPassword.getText().toString().trim();
				String strVerifyCode = mETVerifyCode.getText().toString().trim();
				// If the int conversion fails, verifycode stays 0.
				int verifycode = 0;
				
				// 0. 处理
				// 0.1 验证码
				if (strVerifyCode.isEmpty()) {
					// An empty code field becomes "0" before validation, so if validation passes,
					// register is called with code 0.
					strVerifyCode = "0";
				}
				
				// 1. 合法性检测
				if (RegularUtil.isIllegalAccountName(accountname)) {
					onIllegal(EnmRegisterStatus.REG_ERROR_ACCOUNTNAME);
				} else if (RegularUtil.isIlleagalPassword(plaintpwd)) {
					onIllegal(EnmRegisterStatus.REG_ERROR_PASSWORD);
				} else if (RegularUtil.isIlleagalVerifyCode(strVerifyCode)) {
					onIllegal(EnmRegisterStatus.REG_ERROR_VERIFYCODE);
				} else if (false == mProtocolChecked) {
					onIllegal(EnmRegisterStatus.REG_ERROR_NOAGREEPROTOCOL);
				} else {
					try {
						verifycode = Integer.valueOf(strVerifyCode);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					showTimeOutLoadDialog("验证中...");
					// The password is sent as its MD5 hash from MD5.get32MD5, never as the typed
					// text. The button stays disabled until an event answers.
					mRegModule.register(accountname, MD5.get32MD5(plaintpwd), verifycode);
				}
			}
		}
	};
	
	/**
	 * 验证码Button处理
	 */
	private View.OnClickListener mBtnVerifyCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				// Declared final so that the dialog's confirm callback can use the same trimmed
				// value that was validated.
				final String accountName = mETAccountName.getText().toString().trim();
				if (RegularUtil.isIllegalAccountName(accountName)) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.errorAccountName),
							Toast.LENGTH_SHORT).show();
				} else {
					String tip = getResources().getString(R.string.sendVerifyCodeTo)+accountName;
					// Nothing is sent and no countdown starts unless the user confirms the dialog;
					// cancel does nothing.
					DialogUtil.customDialog(RegisterActivity.this, tip, new DialogUtil.DialogListenner() {
						@Override
						public void confirm() {
							doGetVerifyCode(accountName);
						}
						
						@Override
						public void cancel() {
						}
					});
				}
			}
		}
	};
	
	/**
	 * 前往登录处理
	 */
	private View.OnClickListener mLayoutChangeToLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utility.isFastClick()) {
				Intent loginActivity = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(loginActivity);
				finishSelf();
			}
		}
	};
	
	/**
	 * UI
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VERIFY_CODE_CD_UI) {
				// Disabled again on every tick, so the button cannot be pressed at any point
				// during the countdown.
				mBtnVerifyCode.setEnabled(false);
				String text = (String)msg.obj;
				mBtnVerifyCode.setText(text);
			} else if (msg.what == VERIFY_CODE_CDEND_UI) {
				// Restores the plain label without a number and allows a new request.
				mBtnVerifyCode.setEnabled(true);
				mBtnVerifyCode.setText(getResources().getString(R.string.btnGetVerifyCode));
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 直接关闭该页面
	 */
	@Override
	public void finishSelf() {
		// Leaves the application's activity list before finishing, keeping the list in step with
		// the screens that are open.
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	
	public void onEventMainThread(EventPkg event) {
		// Events are told apart by equals against the EBEvent constants. Code failures show the
		// event's own content, while a successful code request shows a fixed message.
		if (event.equals(EBEvent.EVENT_VERIFYCODE_SUCCEED)) {
			mLogger.i("get verify code succeed...");
			onVerifyCodeState("获取成功，请耐心等待验证码信息");
		} else if (event.equals(EBEvent.EVENT_VERIFYCODE_FAILED)) {
			mLogger.i("get verify code failed...");
			onVerifyCodeState(event.getContent());
		} else if (event.equals(EBEvent.EVENT_VERIFYCODE_TIMEOUT)) {
			mLogger.i("get verify code timeout...");
			onVerifyCodeState(getResources().getString(R.string.reqTimeout));
		}
		else if (event.equals(EBEvent.EVENT_REGISTER_FAILED)) {
			mLogger.i("register failed...");
			// Register failure and timeout reuse onRegisterState with ERROR_UNKNOWN, so the toast
			// shows the given text and the register button is re-enabled.
			onRegisterState(RegisterRsp.ERROR_UNKNOWN, event.content);
		} else if (event.equals(EBEvent.EVENT_REGISTER_TIMEOUT)) {
			mLogger.i("register timeout...");
			onRegisterState(RegisterRsp.ERROR_UNKNOWN, getResources().getString(R.string.reqTimeout));
		}
	}
	
	/**
	 * Any RegisterRsp event counts as success, whatever it holds. Its getErrCode value is passed
	 * as content, but the success path does not show it.
	 */
	public void onEventMainThread(RegisterRsp rsp) {
		mLogger.i("register succeed...");
		onRegisterState(RegisterRsp.ERROR_OK, rsp.getErrCode());
	}
	
	/**
	 * Statuses that onIllegal maps to messages; anything not matched there shows the unknown-error
	 * text.
	 */
	public enum EnmRegisterStatus {
		REG_ERROR_ACCOUNTNAME,
		REG_ERROR_PASSWORD,
		REG_ERROR_VERIFYCODE,
		REG_ERROR_NOAGREEPROTOCOL,
		REG_ERROR_CHECKPASSWORD,
		REG_ERROR_OK,
		REG_ERROR_SERVER
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN checks the keyboard, and it then dispatches normally so the touch still
		// reaches its view.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev)){
				
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null){
					// v is not null here, because isShouldHideInput returns true only for a
					// non-null EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if(getWindow().superDispatchTouchEvent(ev)){
			// Other actions go to the window first, and onTouchEvent gets the event only if no
			// view used it.
			return true;
		}
		
		return onTouchEvent(ev);
	}
	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window rectangle. Example: an EditText at (40, 200) that is 300 by 60 covers x from 40 to
	 * 340 and y from 200 to 260. The comparisons are strict, so a touch exactly on an edge counts
	 * as outside and hides the keyboard.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if(v != null && (v instanceof EditText)){
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}

		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点。
		return false;
	}
	
}
