// Stand-in for the AMap location SDK (not served), used by com.seldavo.map.PositionLocation.
package com.amap.api.location;

import android.content.Context;

/** Entry to a location engine of its own: one request, one listener at a time. */
public class LocationManagerProxy {
	private LocationEngine mEngine;

	private LocationManagerProxy(Context context) {
		mEngine = new LocationEngine(context.getApplicationContext());
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** provider AMapNetwork locates by network and GPS; fixes come on the main thread. */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		// Ignores provider; the AMap SDK uses it to choose GPS-only or network positioning.
		mEngine.request(minTime, minDistance, listener);
	}

	/** Ends the request; the listener gets nothing more. */
	public void removeUpdates(AMapLocationListener listener) {
		mEngine.stop();
	}
}
