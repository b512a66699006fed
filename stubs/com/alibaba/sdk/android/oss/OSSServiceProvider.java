// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss;

/** Hands out the one OSSService of the process. */
public class OSSServiceProvider {
	private static OSSService sService = null;

	public static synchronized OSSService getService() {
		if (sService == null) {
			sService = new OSSService();
		}
		return sService;
	}
}
