// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/** Outcome of OSSData.getInBackground, called on the download's background thread. */
public interface GetBytesCallback {
	void onSuccess(String objectKey, byte[] data);

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);
}
