// Stand-in for the AMap location SDK (not served): the engine behind LocationManagerProxy, used by
// com.seldavo.map.PositionLocation. Network fixes come from Android's "network" provider, GPS fixes
// through GpsWatch; the city of a fix is the nearest one of CITIES within CITY_RANGE_M.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;

/**
 * One location request at a time. Its listener gets every fix, and an error location when no
 * provider is on or no fix comes within TIMEOUT_MS. While GPS has a fix from three or more
 * satellites (lastStrongFixTime within GPS_FRESH_MS), network fixes are held back.
 */
public class LocationEngine {
	/** Receives the GPS fixes of GpsWatch. */
	interface GpsFixListener {
		void onGpsFix(Location location);
	}

	static final long TIMEOUT_MS = 30 * 1000;
	static final long GPS_FRESH_MS = 10 * 1000;
	static final int ERROR_NO_PROVIDER = 12;
	static final int ERROR_TIMEOUT = 4;
	private static final float CITY_RANGE_M = 100 * 1000;
	private static final Object[][] CITIES = {
		{"北京市", "010", 39.9042, 116.4074},
		{"上海市", "021", 31.2304, 121.4737},
		{"广州市", "020", 23.1291, 113.2644},
		{"深圳市", "0755", 22.5431, 114.0579},
	};

	/** elapsedRealtime of the last GPS status with at least three satellites used in the fix. */
	long lastStrongFixTime = 0;
	private boolean mGpsOn = false;
	private Context mCtx;
	private LocationManager mLm;
	private Handler mHandler;
	private GpsWatch mGps;
	private AMapLocationListener mListener = null;

	private final LocationListener mNetListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mGpsOn && SystemClock.elapsedRealtime() - lastStrongFixTime < GPS_FRESH_MS) {
				return;
			}
			deliver(location, LocationProviderProxy.AMapNetwork);
		}
	};

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			deliverError(ERROR_TIMEOUT, "no location within " + TIMEOUT_MS + " ms");
		}
	};

	LocationEngine(Context context) {
		mCtx = context;
		mLm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mHandler = new Handler(context.getMainLooper());
		mGps = new GpsWatch(context, mLm, new GpsFixListener() {
			@Override
			public void onGpsFix(Location location) {
				deliver(location, LocationManager.GPS_PROVIDER);
			}
		}, this);
	}

	void request(long minTime, float minDistance, AMapLocationListener listener) {
		stop();
		mListener = listener;
		boolean gps = mLm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean net = mLm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gps && !net) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliverError(ERROR_NO_PROVIDER, "no location provider is enabled");
				}
			});
			return;
		}
		if (net) {
			mLm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
					mNetListener, mCtx.getMainLooper());
		}
		if (gps) {
			mGps.start(minTime, minDistance);
		}
		mHandler.postDelayed(mTimeout, TIMEOUT_MS);
	}

	/** Ends the request: no more fixes or errors reach its listener. */
	void stop() {
		mHandler.removeCallbacksAndMessages(null);
		mLm.removeUpdates(mNetListener);
		mGps.stop();
		mListener = null;
	}

	/** GPS is delivering fixes (true) or has stopped (false). */
	void setGpsOn(boolean on) {
		mGpsOn = on;
	}

	private void deliver(Location location, String provider) {
		if (mListener == null) {
			return;
		}
		mHandler.removeCallbacks(mTimeout);
		AMapLocation aLocation = new AMapLocation(location);
		aLocation.setProvider(provider);
		float nearest = CITY_RANGE_M;
		float[] dist = new float[1];
		for (Object[] city : CITIES) {
			Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					(Double) city[2], (Double) city[3], dist);
			if (dist[0] < nearest) {
				nearest = dist[0];
				aLocation.setCity((String) city[0], (String) city[1]);
			}
		}
		mListener.onLocationChanged(aLocation);
	}

	private void deliverError(int errorCode, String errorInfo) {
		if (mListener == null) {
			return;
		}
		AMapLocation aLocation = new AMapLocation(LocationProviderProxy.AMapNetwork);
		aLocation.setError(errorCode, errorInfo);
		mListener.onLocationChanged(aLocation);
	}
}
