// Stand-in for the AMap location SDK (not served), used by d: the GPS watch.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

/** A GPS fix tells the engine that GPS is on; the provider going off, that it is off. */
public class e implements LocationListener {
	private d mGps;

	e(d gps) {
		mGps = gps;
	}

	@Override
	public void onLocationChanged(Location location) {
		mGps.e.b(true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		mGps.e.b(false);
	}
}
