// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/** Outcome of OSSFile.deleteInBackground, called on a background thread. */
public interface DeleteCallback {
	void onSuccess(String objectKey);

	void onFailure(String objectKey, OSSException ossException);
}
