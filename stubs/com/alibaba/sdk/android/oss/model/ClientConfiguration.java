// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss.model;

/** Network settings of the OSS service: timeouts in ms and the number of parallel requests. */
public class ClientConfiguration {
	private int mConnectTimeout = 30 * 1000;
	private int mSocketTimeout = 30 * 1000;
	private int mMaxConnections = 5;

	public int getConnectTimeout() {
		return mConnectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		mConnectTimeout = connectTimeout;
	}

	public int getSocketTimeout() {
		return mSocketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		mSocketTimeout = socketTimeout;
	}

	public int getMaxConnections() {
		return mMaxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		mMaxConnections = maxConnections;
	}
}
