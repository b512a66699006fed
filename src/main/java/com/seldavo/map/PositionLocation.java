/*
 * Asks the AMap LocationManagerProxy for AMapNetwork updates with this object as the listener,
 * throttled by MIN_TIME and MIN_DISTANCE. Each callback becomes a PosLocationNotify that is
 * broadcast through MessageObserver. mType is used only in the start log line.
 */
package com.seldavo.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.PosLocationNotify;
import com.seldavo.util.Logger;

/**
 * Locates the device by network and GPS and hands every outcome, a fix or a failure, to the
 * observers of INNER_POS_UPSERVER_NOTIFY_ID as a PosLocationNotify, until stopLocation.
 */
public class PositionLocation implements AMapLocationListener {
	public enum EnmPosType {
		POS_FOR_UPSERVER	//位置上报服务器
	}

	/**
	 * Passed to requestLocationData as the minimum time between updates, in milliseconds, and the
	 * minimum movement, in meters.
	 */
	private static final long MIN_TIME = 2000;
	private static final float MIN_DISTANCE = 10;

	private Context mCtx = null;
	private EnmPosType mType;
	private LocationManagerProxy mLocationProxy = null;
	private Logger mLogger = Logger.getLogger(PositionLocation.class);

	public PositionLocation(Context ctx, EnmPosType type) {
		mCtx = ctx;
		mType = type;
	}

	public void startLocation() {
		mLogger.i("start location, type: %s", mType);
		// Each call stores a fresh proxy reference, and stopLocation unregisters only through the
		// reference stored last.
		mLocationProxy = LocationManagerProxy.getInstance(mCtx);
		mLocationProxy.requestLocationData(LocationProviderProxy.AMapNetwork, MIN_TIME, MIN_DISTANCE, this);
	}

	public void stopLocation() {
		if (mLocationProxy != null) {
			mLocationProxy.removeUpdates(this);
			// Clearing the field makes a second stopLocation call do nothing.
			mLocationProxy = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		PosLocationNotify notify = new PosLocationNotify();
		if (location.getErrorCode() == 0) {
			notify.setCity(location.getCity());
			notify.setCityCode(location.getCityCode());
			// 经纬度以百万分之一度上报
			notify.setLongitude((long) (location.getLongitude() * 1000000));
			// The cast truncates toward zero rather than rounding: 12.5 becomes 12500000 and -0.25
			// becomes -250000.
			notify.setLatitude((long) (location.getLatitude() * 1000000));
			notify.setType(location.getProvider());
		} else {
			mLogger.e("location failed: " + location.getErrorCode() + " " + location.getErrorInfo());
			// On failure only the result is set, from the error code; on success setResult is
			// never called, so the notify keeps its default result.
			notify.setResult(location.getErrorCode());
		}
		MessageObserver.getInstance().notifyDataChanged(notify, new ObserverFilter(MsgId.INNER_POS_UPSERVER_NOTIFY_ID));
	}
}
