// Stand-in for the AMap location SDK (not served), used by com.seldavo.map.PositionLocation.
package com.amap.api.location;

public class LocationProviderProxy {
	/** Network and GPS together; also the provider of a network fix. */
	public static final String AMapNetwork = "lbs";
}
