// Stand-in for the AMap location SDK (not served), used by d: GPS fixes at the caller's interval.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

/** Hands each GPS fix to d's callback. */
public class f implements LocationListener {
	private d mGps;

	f(d gps) {
		mGps = gps;
	}

	@Override
	public void onLocationChanged(Location location) {
		mGps.d.a(location);
	}
}
