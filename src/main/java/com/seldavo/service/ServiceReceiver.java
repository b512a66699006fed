/*
 * Starts QBService whenever a broadcast arrives; QBService registers it for the user-present
 * action, so each unlock reaches onStartCommand again.
 */
package com.seldavo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldavo.util.Logger;

public class ServiceReceiver extends BroadcastReceiver {

	private Logger mLogger = Logger.getLogger(ServiceReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		mLogger.i("ServiceReceiver onReceive to restart service...");
		context.startService(new Intent(context, QBService.class));
	}
}
