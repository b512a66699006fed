/*
 * Replaces LocationManager's GpsStatus listener calls under Robolectric: adding always reports
 * success, and removing does nothing.
 */
package com.seldavo.map;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * LocationManager as a device gives it to this app (targetSdkVersion 22): GpsStatus listeners are
 * accepted. Robolectric's own shadow refuses them on every API level above 30, which would stop
 * the location SDK's GPS part (com.amap.api.location.GpsWatch) before it asks for GPS fixes.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager {
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// The listener is not kept, so this shadow never calls it back.
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
