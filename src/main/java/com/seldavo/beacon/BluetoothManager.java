/*
 * Collects identifiers of nearby Bluetooth devices during classic discovery and reports the end of
 * the scan through a listener; it also wraps adapter on/off, renaming and state-change
 * notification. startScan clears mUuidSendList and starts discovery. mReceiver sends each found
 * device through processUuid and canSend, which drop ids already seen within UUID_TIME_DIS. The
 * discovery-finished broadcast goes through mHandler to the listener. mUuidStateList survives
 * across scans as the de-duplication history, while mUuidSendList holds only the current scan's
 * results.
 */
package com.seldavo.beacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.seldavo.qiba.QiBaApplication;
import com.seldavo.qiba.module.SystemModule;
import com.seldavo.tcpmsg.BtStateNotify;
import com.seldavo.util.Logger;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BluetoothManager {

	public static interface OnDiscoverBluetoothFinish {
		void onFinish();
	}
	
	/**
	 * Ids compared with == in mHandler; the stop-BLE message chains to MSG_SCAN_BLE_END, which
	 * starts a classic scan.
	 */
	private final static int MSG_SCAN_START_BLE_FINISH = Utility.getMsgId();
	private final static int MSG_SCAN_STOP_BLE_FINISH = Utility.getMsgId();
	private final static int MSG_SCAN_BLE_END = Utility.getMsgId();
	private final static int MSG_SCAN_BT_END = Utility.getMsgId();
	
	/**
	 * Cap on mUuidStateList; canSend removes one entry only when the size exceeds 300 and then
	 * appends one, so the list holds at most 301 entries.
	 */
	private final static int MAX_UUID_SIZE = 300;
	/**
	 * Window, in the units of Utility.getCurrentTS, within which the same id is not accepted
	 * again.
	 */
	private final static long UUID_TIME_DIS = 1200;

	private static BluetoothManager sIns = null;
	
	private ArrayList<String> mUuidSendList = null;
	private ArrayList<UuidInfo> mUuidStateList = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private OnDiscoverBluetoothFinish mFinishListener = null;
	private IntentFilter mFilter = null;
	private Context mCtx = null;
	/**
	 * Adapter name captured by setBtName so that resetToOldName can put it back.
	 */
	private String mBtOldName = null;
	private SystemModule mSysModule = SystemModule.getInstance();
	
	private Logger mLogger = Logger.getLogger(BluetoothManager.class);
	
	/**
	 * Field initializers run before this body, so mReceiver and mHandler already exist when init
	 * registers the receiver.
	 */
	protected BluetoothManager() {
		init();
	}
	
	/**
	 * mFilter is reassigned, so after init it holds only the discovery-finished filter; the
	 * receiver itself is registered for both actions.
	 */
	protected void init() {
		mUuidSendList = new ArrayList<String>();
		mUuidStateList = new ArrayList<UuidInfo>();
		mCtx = QiBaApplication.getApplication().getApplicationContext();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		mCtx.registerReceiver(mReceiver, mFilter);
		mFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mCtx.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * Null or empty names are ignored; a second call saves the name set by the first, so
	 * resetToOldName then restores that one.
	 */
	public void setBtName(String name) {
		if(name != null && !name.isEmpty()) {
			mBtOldName = mBluetoothAdapter.getName();
			mLogger.i("set bt name to:" + name);
			mBluetoothAdapter.setName(name);
		}
	}
	
	public void resetToOldName() {
		if(mBtOldName != null && !mBtOldName.isEmpty()) {
			mLogger.i("reset bt name to original:" + mBtOldName);
			mBluetoothAdapter.setName(mBtOldName);
		}
	}
	
	/**
	 * The listener is kept until replaced or uninit; if discovery fails to start, it is called
	 * synchronously before this returns.
	 */
	public void startScan(BluetoothManager.OnDiscoverBluetoothFinish l) {
		mFinishListener = l;
		mBluetoothAdapter.isEnabled();
		mUuidSendList.clear();
		startBtScan();
	}
	
	/**
	 * Also reached from mHandler on MSG_SCAN_BLE_END; when startDiscovery returns false no finish
	 * broadcast follows, so the listener is told here instead.
	 */
	protected void startBtScan() {
		boolean bStart = mBluetoothAdapter.startDiscovery();
		mLogger.i("start bt scan : " + bStart);
		if(!bStart && mFinishListener != null)
			mFinishListener.onFinish();
	}
	
	/**
	 * After this the adapter field is null, so methods that use it need init to run again.
	 */
	protected void uninit() {
		mCtx.unregisterReceiver(mReceiver);
		mBluetoothAdapter = null;
		mFilter = null;
		mUuidSendList.clear();
		mUuidStateList.clear();
		mFinishListener = null;
	}
	
	/**
	 * Creates the shared instance on first call, which also registers the broadcast receiver.
	 */
	public static BluetoothManager getInstance() {
		if(sIns == null)
			sIns = new BluetoothManager();
		return sIns;
	}
	
	public boolean isEnable() {
		return mBluetoothAdapter.isEnabled();
	}
	
	public boolean openBluetooth() {
		return mBluetoothAdapter.enable();
	}
	
	public boolean closeBluetooth() {
		return mBluetoothAdapter.disable();
	}
	
	//控制雷达开关
	public void sendRadarCtl(boolean bOn) {
		// The flag is sent together with this device's own adapter address.
		mSysModule.sendRadarCtl(bOn, mBluetoothAdapter.getAddress());
	}
	
	/**
	 * Only the settled ON and OFF states post a BtStateNotify, carrying 1 when isEnabled is true
	 * and 0 otherwise; the turning-on and turning-off states are only logged.
	 */
	public void onBtStateChange() {
		int state = mBluetoothAdapter.getState();
		mLogger.i("bt state:" + state);
		if(state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
			int state1 = 0;
			if(mBluetoothAdapter.isEnabled())
				state1 = 1;
			BtStateNotify notify = new BtStateNotify(state1);
			EventBus.getDefault().post(notify);
			mLogger.i("send bluetooth state notify...");
		} else {
			mLogger.i("bt state not want...");
		}
	}
	
	/**
	 * A name that RegularUtil accepts as an iOS id is itself the id, upper-cased; otherwise a name
	 * accepted as an Android name makes the hardware address the id; null, empty or rejected names
	 * add nothing.
	 */
	protected void processUuid(String name, String addr) {
		if(name != null && !name.isEmpty() && !RegularUtil.isIlleagalIosUuid(name)) { // ios设备
			String uuid = name.toUpperCase(Locale.getDefault());
			mLogger.i("ios uuid: " + uuid);
			addUuid(uuid);
		}
		else if(name != null && !name.isEmpty() && !RegularUtil.isIlleagalAndroidBtName(name)) {// android设备
			String uuid = addr;
			mLogger.i("android uuid: " + uuid);
			addUuid(uuid);
		}
	}
	
	protected void addUuid(String uuid) {
		if(canSend(uuid))
			mUuidSendList.add(uuid);
	}
	
	/**
	 * One pass both looks for a recent duplicate, ignoring case, and prunes expired entries; a
	 * match returns false at once, leaving later entries unpruned. Example: "ab" stored at 1000
	 * and "AB" checked at 2000 gives an age of 1000, so false; checked at 2300 the old entry (age
	 * 1300) is removed and "AB" is stored anew, returning true.
	 */
	protected boolean canSend(String uuid) {
		if(uuid == null || uuid.isEmpty())
			return false;
		Iterator<UuidInfo> iter = mUuidStateList.iterator();
		while(iter.hasNext()) {
			UuidInfo info = iter.next();
			if(info == null)
				continue;
			long cts = Utility.getCurrentTS();
			long ts = info.getTs();
			if(info.getUuid().toUpperCase(Locale.getDefault()).equals(uuid.toUpperCase(Locale.getDefault())) &&
					(cts - ts) <= UUID_TIME_DIS)
				return false;
			if((cts - ts) > UUID_TIME_DIS) 
				iter.remove();
		}
		// Index 0 is the oldest entry because entries are appended in time order.
		if(mUuidStateList.size() > MAX_UUID_SIZE)
			mUuidStateList.remove(0);
		UuidInfo info = new UuidInfo(uuid, Utility.getCurrentTS());
		mUuidStateList.add(info);
		return true;
	}
	
	/**
	 * Returns the live list itself, which the next startScan clears.
	 */
	public List<String> getBtList() {
		return mUuidSendList;
	}

	/**
	 * Each found device goes to processUuid, and the finish is handed to mHandler so that the
	 * listener runs on the handler's thread.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = null;
			
			if(action.equals(BluetoothDevice.ACTION_FOUND)) {
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				mLogger.i("receive name: " + device.getName());
				processUuid(device.getName(), device.getAddress());
			} else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				mHandler.sendEmptyMessage(MSG_SCAN_BT_END);
			} else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the manager.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_SCAN_BLE_END) {
				mLogger.i("scan ble end, scan bt begin...");
				startBtScan();
			} else if(msg.what == MSG_SCAN_BT_END) {
				mLogger.i("scan bt end...");
				if(mFinishListener != null)
					mFinishListener.onFinish();
			} else if(msg.what == MSG_SCAN_START_BLE_FINISH) {
				mLogger.i("start ble finish...");
			} else if(msg.what == MSG_SCAN_STOP_BLE_FINISH) {
				mLogger.i("stop ble finish...");
				mHandler.sendEmptyMessage(MSG_SCAN_BLE_END);
			}
			super.handleMessage(msg);
		}
	};
	
}
