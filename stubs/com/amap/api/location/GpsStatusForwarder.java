// Stand-in for the AMap location SDK (not served), used by GpsWatch: the GPS status listener.
package com.amap.api.location;

import android.location.GpsStatus;

/** Passes each GPS status event with the current status to GpsWatch. */
public class GpsStatusForwarder implements GpsStatus.Listener {
	private GpsWatch mGps;

	GpsStatusForwarder(GpsWatch gps) {
		mGps = gps;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		mGps.onGpsStatus(event, mGps.locationManager.getGpsStatus(null));
	}
}
