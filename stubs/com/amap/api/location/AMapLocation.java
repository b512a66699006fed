// Stand-in for the AMap location SDK (not served), used by com.seldavo.map.PositionLocation.
package com.amap.api.location;

import android.location.Location;

/** A fix with its city, or (error code not 0) a failed request. */
public class AMapLocation extends Location {
	private String mCity = "";
	private String mCityCode = "";
	private int mErrorCode = 0;
	private String mErrorInfo = "";

	AMapLocation(Location location) {
		super(location);
	}

	AMapLocation(String provider) {
		super(provider);
	}

	void setCity(String city, String cityCode) {
		mCity = city;
		mCityCode = cityCode;
	}

	void setError(int errorCode, String errorInfo) {
		mErrorCode = errorCode;
		mErrorInfo = errorInfo;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorInfo() {
		return mErrorInfo;
	}
}
