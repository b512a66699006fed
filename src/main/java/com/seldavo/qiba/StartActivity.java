/*
 * Runs the splash screen: a repeating timer waits until the root view fills the screen and a
 * minimum time has passed, then starts a config update, and EventBus results drive auto-login and
 * navigation. The flow is: onCreate registers for events and starts the timer through initUI. Each
 * tick in onTimer adds to mCountTime, and once both conditions hold, mTimerHandler stops the timer
 * and calls init. The config-finished event then triggers autoLogin. Login failures reveal the
 * register/login buttons, while success or a timeout with a known nickname leaves this screen for
 * another activity.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavo.bean.SelfInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.ConfigModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.LoginModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.LoginRsp;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class StartActivity extends BaseActivity {
	
	/**
	 * What value of the message that onTimer posts to mTimerHandler, so the handler can tell it
	 * apart from other messages.
	 */
	private final int MSG_FULL_SCREEN = Utility.getMsgId();
	
	private LinearLayout  mLLOperate = null;
	
	private TextView mTVRegister = null;
	
	private TextView mTVLogin = null;
	
	/**
	 * 配置模块
	 */
	private ConfigModule mConfigModule = null;
	
	/**
	 * 登录模块
	 */
	private LoginModule mLoginModule = null;

	/**
	 * 用户模块
	 */
	private UserModule mUserModule = null;
	
	/**
	 * 显示定时
	 */
	private TheTimerTask mFullScreenTimerTask = null;
	
	/**
	 * Identifies this activity's timer task; onTimer checks msg.what against it, and the handler
	 * passes it to stopTimer.
	 */
	private final int FULL_SCREEN_TASKID = Utility.getTimerId();
	
	private final long FULL_SCREEN_DELAY = 500L;
	
	private final long FULL_SCREEN_PERIOD = 100;
	
	private final long FULL_SCREEN_TOTALTIME = 2000L;
	
	/**
	 * Accumulates FULL_SCREEN_PERIOD on every tick and is compared with FULL_SCREEN_TOTALTIME, so
	 * with 100 and 2000 the handoff needs at least 20 ticks.
	 */
	private int mCountTime = 0;
	
	private Logger mLogger = Logger.getLogger(StartActivity.class);
	
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandler;
	
	public StartActivity() {
		mConfigModule = ConfigModule.getInstance();
		mLoginModule = LoginModule.getInstance();
		mUserModule = UserModule.getInstance();
		// Created in the constructor, so it is bound to the looper of the thread that constructs
		// the activity.
		mTimerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FULL_SCREEN) {
					mLogger.i("MSG_FULL_SCREEN...");
					// The timer is stopped before init, so the config update is started from this
					// one message rather than on every later tick.
					stopTimer(FULL_SCREEN_TASKID);
					init();
				} 
				super.handleMessage(msg);
			}
		};
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(getClass().getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiBaApplication.getApplication().addActivity(this);
		// Registration happens before the timer can start the config update, so the finish and
		// login events reach the onEventMainThread methods; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_start);
		initUI();
	}
	
	protected void initUI() {
		mLLOperate = (LinearLayout) findViewById(R.id.idLLOpreate);
		mTVRegister = (TextView) findViewById(R.id.idTVRegister);
		mTVLogin = (TextView) findViewById(R.id.idTVLogin);
		
		mTVRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that Utility.isFastClick() flags are dropped, so one burst of taps opens at
				// most one screen.
				if (!Utility.isFastClick()) {
					onClickRegister();
				}
			}
		});
		
		mTVLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isFastClick()) {
					onClickLogin();
				}
			}
		});
		
		beginFullScreenTimer();

	}
	
	protected void onClickRegister() {
		Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
		startActivity(intent);
		finishSelf();
	}
	
	protected void onClickLogin() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finishSelf();
	}
	
	protected void beginFullScreenTimer() {
		mLogger.i("beginFullScreenTimer...");
		// The task is built with the 500 delay and 100 period constants and is kept in
		// mFullScreenTimerTask.
		mFullScreenTimerTask = new TheTimerTask(FULL_SCREEN_TASKID, null, FULL_SCREEN_DELAY, FULL_SCREEN_PERIOD);
		startTimer(mFullScreenTimerTask);
	}
	
	@Override
	protected void onTimer(Message msg) {
		if (msg.what == FULL_SCREEN_TASKID) {
			View view = findViewById(R.id.idStartActivityView);
			int sW = Utility.getScreenWithInPix();
			int sH = Utility.getScreenHeightInPix();
			mCountTime += FULL_SCREEN_PERIOD;
			// Both views are measured each tick. If the root view is still smaller than the
			// screen, the tick is skipped but still counted, so a late layout can fire immediately
			// when the count is already past 2000.
			if (sW > view.getWidth() || sH > view.getHeight()) {
				// view not yet laid out full screen, keep waiting
			} else if (mCountTime < FULL_SCREEN_TOTALTIME) {
				// minimum display time not yet reached
			} else {
				mCountTime = 0;
				// The work is posted as a separate message, so stopTimer and init run after this
				// onTimer call and super.onTimer have returned.
				mTimerHandler.sendEmptyMessage(MSG_FULL_SCREEN);
			}
		}
		super.onTimer(msg);
	}
	
	protected void init() {
		mLogger.i("begin update configs...");
		mConfigModule.updateConfig();
	}
	
	public void goLoginOrRegister() {
		mLLOperate.setVisibility(View.VISIBLE);
	}
	
	public void loginSucceed() {
		SelfInfo info = mUserModule.getSelfInfo();
		SharedPreferencesManager.getInstance().setUserInfoConfig(mUserModule.getSelfAccountid());
		Intent intent = null;
		// An empty nickname routes a logged-in user to BaseInfoSettingActivity to fill in profile
		// data; otherwise they go to HomeActivity.
		if (info.getNickname().isEmpty()) {
			intent = new Intent(getApplicationContext(), BaseInfoSettingActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), HomeActivity.class);
		}
		startActivity(intent);
		finishSelf();
	}
	
	public void loginTimeout() {
		Intent intent = null;
		SelfInfo info = mUserModule.getSelfInfo();
		SharedPreferencesManager.getInstance().setUserInfoConfig(mUserModule.getSelfAccountid());
		// On timeout the stored self info decides: with a non-empty nickname the user still enters
		// HomeActivity; without one the login/register buttons are shown.
		if (info.getNickname().isEmpty()) {
			goLoginOrRegister();
		} else {
			intent = new Intent(getApplicationContext(), HomeActivity.class);
			startActivity(intent);
			finishSelf();
		}
	}
	
	protected void processEndShow() {
		goLoginOrRegister();
		finishSelf();
	}
	
	@Override
	public void finishSelf() {
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
	
	public void onEventMainThread(EventPkg event) {
		// Events arrive on the main thread by EventBus naming convention. Only the four listed
		// events are acted on, and any other EventPkg is ignored.
		if (event.equals(EBEvent.EVENT_UPDATE_CONFIG_FINISH)) {
			mLogger.i("update config finish, begin auto login...");
			mLoginModule.autoLogin();
		} else if (event.equals(EBEvent.EVENT_AUTOLOGIN_NOLATESTINFO)) {
			mLogger.i("auto login failed for no latestinfo...");
			goLoginOrRegister();
		} else if (event.equals(EBEvent.EVENT_LOGIN_FAILED)) {
			mLogger.i("auto login failed...");
			goLoginOrRegister();
		} else if (event.equals(EBEvent.EVENT_LOGIN_TIMEOUT)) {
			mLogger.i("auto login timeout...");
			loginTimeout();
		}
	}
	
	public void onEventMainThread(LoginRsp rsp) {
		// Any LoginRsp delivered while registered is treated as a successful auto-login.
		mLogger.i("auto login succeed...");
		loginSucceed();
	}
}
