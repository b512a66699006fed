// Stand-in for the AMap location SDK (not served), used by GpsWatch: the GPS watch.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

/** A GPS fix tells the engine that GPS is on; the provider going off, that it is off. */
public class GpsOnOffListener implements LocationListener {
	private GpsWatch mGps;

	GpsOnOffListener(GpsWatch gps) {
		mGps = gps;
	}

	@Override
	public void onLocationChanged(Location location) {
		mGps.engine.setGpsOn(true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		mGps.engine.setGpsOn(false);
	}
}
