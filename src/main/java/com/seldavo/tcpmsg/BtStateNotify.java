/*
 * Immutable: the state is fixed in the constructor and only read afterwards.
 */
package com.seldavo.tcpmsg;

/**
 * Bluetooth switched on (state 1) or off (state 0), posted by BluetoothManager.
 */
public class BtStateNotify {

	private int state;

	public BtStateNotify(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
