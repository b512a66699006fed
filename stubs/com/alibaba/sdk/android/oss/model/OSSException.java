// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS and its callers.
package com.alibaba.sdk.android.oss.model;

/** Failure of one OSS request; getException() is the cause and never null. */
public class OSSException extends Exception {
	private static final long serialVersionUID = 1L;
	private String mObjectKey;
	private Exception mException;

	public OSSException(String objectKey, Exception exception) {
		super(exception);
		mObjectKey = objectKey;
		mException = exception;
	}

	public Exception getException() {
		return mException;
	}

	@Override
	public String toString() {
		return "OSSException [objectKey=" + mObjectKey + "]: " + mException;
	}
}
