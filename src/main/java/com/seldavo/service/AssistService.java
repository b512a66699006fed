/*
 * Runs as an Android service that moves itself to the foreground when created and stops itself on
 * every start command, so it carries no work of its own. Above API level 16, setToForeground posts
 * a minimum-priority notification. Otherwise an empty Notification is posted under the same id
 * 65535, and onDestroy removes it.
 */
package com.seldavo.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.seldavo.util.Logger;

public class AssistService extends Service {

	private Logger mLogger = Logger.getLogger(AssistService.class);
	@Override
	public void onCreate() {
		super.onCreate();

		mLogger.i("onCreate...");
		// Example: at API level 16 the test below is false, so bRet stays false and the empty
		// Notification path runs.
		boolean bRet = false;
		if (Build.VERSION.SDK_INT > 16)
			bRet = setToForeground();
		if (!bRet) {
			mLogger.i("force set service to foreground...");
			startForeground(65535, new Notification());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mLogger.i("onDestoy...");
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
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
		stopSelf();
		return START_STICKY;
	}
}
