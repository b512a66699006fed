/*
 * Keeps a shared record of scanned Wi-Fi identifiers with the time each was first seen, and
 * returns the latest scan with the connected network placed first. getWifiList runs filterWifi,
 * which refills the send list from Utility, drops expired records, adds new identifiers, caps the
 * record count and then reorders. The returned list is the same instance that the next call clears
 * and refills.
 */
package com.seldavo.util;

import com.seldavo.beacon.UuidInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class WifiFilter {
	// ----------------------------------------------------------------------------
	// STATIC DATA
	// ----------------------------------------------------------------------------
	private static final int	 MAX_UUID_SIZE = 300;
	/**
	 * A record expires once the current Utility.getCurrentTS value exceeds its stored value by
	 * more than 1200.
	 */
	private static final long	 UUID_TIME_DIS=20*60;

	// ----------------------------------------------------------------------------
	// INSTANCE DATA
	// ----------------------------------------------------------------------------
	private static WifiFilter		    sIns			    = null;

	private ArrayList<String>			mUuidSendList		= null;
	private ArrayList<UuidInfo>			mUuidStateList		= null;


	// ----------------------------------------------------------------------------
	// CONSTRUCTOR
	// ----------------------------------------------------------------------------

	private WifiFilter() {
		mUuidSendList = new ArrayList<String>();
		mUuidStateList = new ArrayList<UuidInfo>();
	}

	public static WifiFilter getInstance() {
		if (sIns == null) {
			sIns = new WifiFilter();
		}
		return sIns;
	}

	/**
	 * 获取当前扫描到的Wifi列表
	 * @return Wifi列表，当前连接的wifi排在最前面
	 */
	public ArrayList<String> getWifiList(){
		filterWifi();
		return mUuidSendList;
	}

	/**
	 * 过滤wifi，清除过期的记录，并将结果放在mUuidSendList中
	 */
	protected void filterWifi() {
		mUuidSendList.clear();
		Utility.getWifiList(mUuidSendList);

		// An empty scan returns before expiry, so stored records are left untouched until a scan
		// finds something.
		if (mUuidSendList == null || mUuidSendList.isEmpty()) {
			return;
		}

		Iterator<UuidInfo> iter = mUuidStateList.iterator();
		while (iter.hasNext()) {
			UuidInfo uuid = iter.next();
			if (uuid != null) {
				long ts = Utility.getCurrentTS();
				long uuidTS = uuid.getTs();
				long durMin = ts - uuidTS; //距上次记录的时间间隔
				// Example: stored 1000, now 2300 gives 1300 and the record is removed; now 2200
				// gives exactly 1200 and it stays.
				if (durMin > UUID_TIME_DIS) {
					iter.remove();
				}
			}
		}

		for (int i=0; i<mUuidSendList.size(); i++) {
			String uuid = mUuidSendList.get(i);
			boolean bExist = false;

			Iterator<UuidInfo> iter2 = mUuidStateList.iterator();
			while (iter2.hasNext()) {
				UuidInfo info = iter2.next();
				if (info != null) {
					// Matching ignores case, and a matched record keeps its first-seen time, so it
					// expires even while still being scanned.
					if (info.getUuid().toUpperCase(Locale.getDefault())
							.equals(uuid.toUpperCase(Locale.getDefault()))) {
						bExist = true;
						break;
					}
				}
			}

			if (!bExist) {
				UuidInfo uuidInfo = new UuidInfo(uuid, Utility.getCurrentTS());
				mUuidStateList.add(uuidInfo);
			}
		}

		// New records are appended, so index 0 is oldest; with 305 records, nDis is 5 and the
		// first five go.
		int nDis = mUuidStateList.size() - MAX_UUID_SIZE;
		if (nDis > 0) {
			// 移除最早加入的记录
			for (int i=0; i<nDis; i++) {
				mUuidStateList.remove(0);
			}
		}
		ArrayList<String> listTemp = new ArrayList<String>();
		String connectingWifi = Utility.getConnectingWifi();
		// The connected network is put first even if the scan missed it; scan [A,B,C] with B
		// connected becomes [B,A,C].
		listTemp.add(connectingWifi); //将当前连接的wifi放到uuid列表的最前面

		for (int j=0; j<mUuidSendList.size(); j++) {
			if (!mUuidSendList.get(j).equals(connectingWifi)) {
				listTemp.add(mUuidSendList.get(j));
			}
		}

		mUuidSendList.clear();
		for (int i=0; i<listTemp.size(); i++) {
			mUuidSendList.add(listTemp.get(i));
		}
	}



}
