/*
 * Forwards each adapter state-change broadcast to the BluetoothManager singleton, creating that
 * singleton on first use.
 */
package com.seldavo.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothStateMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			BluetoothManager.getInstance().onBtStateChange();
		}
	}

}
