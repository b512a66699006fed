// Stand-in for the AMap location SDK (not served), used by GpsWatch: GPS fixes at the caller's interval.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

/** Hands each GPS fix to GpsWatch's callback. */
public class GpsFixForwarder implements LocationListener {
	private GpsWatch mGps;

	GpsFixForwarder(GpsWatch gps) {
		mGps = gps;
	}

	@Override
	public void onLocationChanged(Location location) {
		mGps.callback.onGpsFix(location);
	}
}
