// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** One object of a bucket, read into memory. */
public class OSSData {
	private OSSService mService;
	private OSSBucket mBucket;
	private String mObjectKey;

	public OSSData(OSSService service, OSSBucket bucket, String objectKey) {
		mService = service;
		mBucket = bucket;
		mObjectKey = objectKey;
	}

	public void getInBackground(final GetBytesCallback callback) {
		mService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = mService.openConnection("GET", mBucket, mObjectKey, "", "");
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw OSSService.failure(conn);
					}
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[8 * 1024];
					int len;
					while ((len = is.read(buf)) != -1) {
						bos.write(buf, 0, len);
						callback.onProgress(mObjectKey, bos.size(), total);
					}
					is.close();
					callback.onSuccess(mObjectKey, bos.toByteArray());
				} catch (Exception e) {
					callback.onFailure(mObjectKey, new OSSException(mObjectKey, e));
				}
			}
		});
	}
}
