// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss.model;

/**
 * Signs one request: returns the Authorization value for the string made of the method,
 * Content-Md5, Content-Type, Date, the x-oss headers and the resource "/bucket/key".
 */
public interface TokenGenerator {
	String generateToken(String httpMethod, String md5, String type, String date,
			String ossHeaders, String resource);
}
