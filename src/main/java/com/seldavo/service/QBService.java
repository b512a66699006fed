/*
 * Hosts the app's long-lived service: it loads three native libraries, keeps itself in the
 * foreground, and on each start command initializes a fixed set of module singletons. Bound
 * clients then reach those modules through QBServiceBinder and the module accessors. onCreate also
 * registers a ServiceReceiver for the user-present broadcast, and that receiver starts this
 * service again, so each unlock of the device drives another onStartCommand.
 */
package com.seldavo.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.seldavo.qiba.module.ConfigModule;
import com.seldavo.qiba.module.ContactsModule;
import com.seldavo.qiba.module.HttpMsgModule;
import com.seldavo.qiba.module.LocateModule;
import com.seldavo.qiba.module.LoginModule;
import com.seldavo.qiba.module.MsgTimeOutModule;
import com.seldavo.qiba.module.NearModule;
import com.seldavo.qiba.module.RadioModule;
import com.seldavo.qiba.module.RegisterModule;
import com.seldavo.qiba.module.SingleChatModule;
import com.seldavo.qiba.module.SystemModule;
import com.seldavo.qiba.module.TCPMsgModule;
import com.seldavo.qiba.module.TCPNetModule;
import com.seldavo.qiba.module.TopicModule;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.Logger;

public class QBService extends Service {

	public static final String NAME = "qiba application";
	public static final String WHERE = "fromwhere";
	private Logger mLogger = Logger.getLogger(QBService.class);
	private final IBinder mBinder = new QBServiceBinder();

	/**
	 * Lets a client in the same process get the running service object directly; the cast in
	 * ServiceHelper works only when it receives this exact class.
	 */
	public class QBServiceBinder extends Binder {
		public QBService getService() {
			return QBService.this;
		}
	}

	static {
		// Runs once, when the class is first loaded, so the native libraries are loaded before any
		// lifecycle method or module init runs.
		System.loadLibrary("qibalog");
		System.loadLibrary("qibanet");
		System.loadLibrary("qiba");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mLogger.i("onCreate...");
		boolean bRet = false;
		// Only API levels above 16 try the minimum-priority notification; level 16 and below fall
		// through to the empty Notification under the same id 65535.
		if (Build.VERSION.SDK_INT > 16)
			bRet = setToForeground();
		if (!bRet) {
			mLogger.i("force set service to foreground...");
			startForeground(65535, new Notification());
		}
		// Registered on every create; the receiver starts this service again when the user unlocks
		// the device.
		registerBroadcast();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mLogger.i("onDestoy...");
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		mLogger.i("onBind...");
		// The WHERE extra is only logged; it names the caller, such as the value ServiceHelper
		// puts in.
		if (intent != null) {
			String where = intent.getStringExtra(WHERE);
			mLogger.i("onBind %s...", where);
		} else {
			mLogger.i("onBind intent is null...");			
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mLogger.i("onUnbind...");
		if (intent != null) {
			String where = intent.getStringExtra(WHERE);
			mLogger.i("onUnbind %s...", where);
		} else {
			mLogger.i("onUnbind intent is null...");			
		}
		// Returning true asks Android to call onRebind, not onBind, when clients bind again after
		// all of them have unbound.
		return true;
	}

	@TargetApi(16)
	protected boolean setToForeground() {
		boolean ret = false;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		if(Build.VERSION.SDK_INT >= 16) {
			mLogger.i("set priority to min succeed...");
			builder.setPriority(Notification.PRIORITY_MIN);
			startForeground(65535, builder.build());
			ret = true;
		} else {
			mLogger.i("set priority to min failed...");
		}
		return ret;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLogger.i("onStartCommand...");
		// TCPNetModule, TCPMsgModule and HttpMsgModule are initialized before the rest. The whole
		// sequence runs again on each start command, including starts from ServiceReceiver and
		// restartSelf.
		TCPNetModule.getInstance().init(this);
		TCPMsgModule.getInstance().init(this);
		HttpMsgModule.getInstance().init(this);
		ConfigModule.getInstance().init(this);
		LoginModule.getInstance().init(this);
		RegisterModule.getInstance().init(this);
		UserModule.getInstance().init(this);
		LocateModule.getInstance().init(this);
		NearModule.getInstance().init(this);
		SingleChatModule.getInstance().init(this);
		SystemModule.getInstance().init(this);
		TopicModule.getInstance().init(this);
		ContactsModule.getInstance().init(this);
		MsgTimeOutModule.getInstance().init(this);
		RadioModule.getInstance().init(this);
		return START_STICKY;
	}

	protected void registerBroadcast() {
		mLogger.i("register Broadcast...");
		IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		// Integer.MAX_VALUE gives this filter the highest priority among receivers of the action.
		localIntentFilter.setPriority(Integer.MAX_VALUE);
		ServiceReceiver receiver = new ServiceReceiver();
		registerReceiver(receiver, localIntentFilter);
	}

	protected void restartSelf() {
		mLogger.i("restart self...");
		// Uses an explicit class intent, so startService reaches this service; if the service is
		// already running, this only triggers onStartCommand.
		Intent localIntent = new Intent();
		localIntent.setClass(this, QBService.class);
		startService(localIntent);
	}
	
	/**
	 * Each accessor below just returns getInstance(); init on these modules is called only from
	 * onStartCommand, not here.
	 */
	public ConfigModule getConfigModule() {
		return ConfigModule.getInstance();
	}

	public LoginModule getLoginModule() {
		return LoginModule.getInstance();
	}

	public RegisterModule getRegisterModule() {
		return RegisterModule.getInstance();
	}

	public UserModule getUserModule() {
		return UserModule.getInstance();
	}
	
	public LocateModule getLocateModule() {
		return LocateModule.getInstance();
	}
	
	public NearModule getNearModule() {
		return NearModule.getInstance();
	}
	
	public SingleChatModule getSingleChatModule() {
		return SingleChatModule.getInstance();
	}
	
	public SystemModule getSystemModule() {
		return SystemModule.getInstance();
	}
	
	public TopicModule getTopicModule() {
		return TopicModule.getInstance();
	}
	
	public ContactsModule getContactsModule() {
		return ContactsModule.getInstance();
	}
	
	public MsgTimeOutModule getMsgTimeOutModule() {
		return MsgTimeOutModule.getInstance();
	}
	
	public RadioModule getRadioModule() {
		return RadioModule.getInstance();
	}
}
