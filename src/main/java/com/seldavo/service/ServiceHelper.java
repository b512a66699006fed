/*
 * Binds a client to QBService with auto-create and keeps the service object taken from its binder.
 * Callers can use getService once the connection is established.
 */
package com.seldavo.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.seldavo.util.Logger;

public class ServiceHelper {

	private static final String BIND_NAME = "qiba_app";
	private QBService mService = null;
	private Logger mLogger = Logger.getLogger(ServiceHelper.class);

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mLogger.i("service disconnected...");
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mLogger.i("service connected...");
			// A second connection callback keeps the object already held; the cast works only when
			// the service runs in the caller's process.
			if (mService == null) {
				mLogger.i("get service from binder...");
				QBService.QBServiceBinder binder = (QBService.QBServiceBinder) service;
				mService = binder.getService();
			}
		}
	};

	public boolean bindService(Context ctx) {
		mLogger.i("bind service...");
		Intent intent = new Intent(ctx, QBService.class);
		// QBService's onBind and onUnbind log this name.
		intent.putExtra(QBService.WHERE, BIND_NAME);
		boolean bRet = ctx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		return bRet;
	}

	public void unbindService(Context ctx) {
		mLogger.i("unbind service...");
		ctx.unbindService(mServiceConnection);
	}

	/**
	 * Returns null before the first onServiceConnected and again after a disconnect, so callers
	 * must check for null.
	 */
	public QBService getService() {
		return mService;
	}
}
