// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.AccessControlList;

/** A bucket by name, with the access it had when it was got. */
public class OSSBucket {
	private String mBucketName;
	private AccessControlList mAcl;

	public OSSBucket(String bucketName, AccessControlList acl) {
		mBucketName = bucketName;
		mAcl = acl;
	}

	public String getBucketName() {
		return mBucketName;
	}

	public AccessControlList getAcl() {
		return mAcl;
	}
}
