/*
 * Helpers for the nearby-job tests: fixed coordinates, a logged-in start, and a wait that keeps
 * feeding GPS fixes at XIDAN through Robolectric's shadow LocationManager until the near list has
 * loaded. locate needs an app already started by login, because its wait reads that app's screen.
 */
package com.seldavo.qiba;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper of the nearby, tribe and bus jobs (one job a test class, so that each starts the
 * app in a process of its own): the login from the screens, and positions fed to the device's
 * LocationManager.
 */
class NearJobs {
	/** 西单 (the user), a hundred metres east of it and 国贸, in degrees. */
	static final double[] XIDAN = { 39.9101, 116.3745 }, NEAR_XIDAN = { 39.9105, 116.3760 }, GUOMAO = { 39.9088, 116.4580 };

	/** Logs a fresh account in from the login screen: Home, which starts locating. */
	static AppDriver login() throws Exception {
		return new StandInAccount("阿明", 1).startLoggedIn();
	}

	/** The device is at 西单 until the near list has loaded. */
	static void locate(final AppDriver app) throws Exception {
		// A one-element array lets the lambda count its polls. Polls 1, 26, 51 and so on each send
		// a freshly stamped fix, so the position keeps arriving throughout the wait.
		final int[] steps = { 0 };
		app.waitFor("the near list", 15000, () -> {
			if (steps[0]++ % 25 == 0) {
				Location l = new Location(LocationManager.GPS_PROVIDER);
				l.setLatitude(XIDAN[0]);
				l.setLongitude(XIDAN[1]);
				l.setAccuracy(10);
				l.setTime(System.currentTimeMillis());
				l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(locationManager()).simulateLocation(l);
			}
			return app.screen().contains("没有更多了");
		});
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static void tapText(AppDriver app, String text) throws Exception {
		// 550 ms pass before the click, as in the other tap helpers.
		app.idle(550);
		app.clickText(text);
	}
}
