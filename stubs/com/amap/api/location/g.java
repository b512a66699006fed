// Stand-in for the AMap location SDK (not served), used by d: the GPS status listener.
package com.amap.api.location;

import android.location.GpsStatus;

/** Passes each GPS status event with the current status to d. */
public class g implements GpsStatus.Listener {
	private d mGps;

	g(d gps) {
		mGps = gps;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		mGps.a(event, mGps.a.getGpsStatus(null));
	}
}
