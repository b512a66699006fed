// Stand-in for the AMap location SDK (not served), used by com.seldavo.map.PositionLocation.
package com.amap.api.location;

/** Gets each outcome of a location request: a fix, or a location with a non-zero error code. */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
