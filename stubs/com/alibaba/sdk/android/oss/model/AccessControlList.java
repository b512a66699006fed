// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss.model;

/** Bucket access: with PUBLIC_READ reads go unsigned, writes are always signed. */
public enum AccessControlList {
	PRIVATE, PUBLIC_READ
}
