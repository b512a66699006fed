// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

/** One object of a bucket: uploaded from a local file, or deleted. */
public class OSSFile {
	private static final int CHUNK = 8 * 1024;
	private OSSService mService;
	private OSSBucket mBucket;
	private String mObjectKey;
	private String mFilePath = null;
	private String mContentType = "";

	public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
		mService = service;
		mBucket = bucket;
		mObjectKey = objectKey;
	}

	public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
		if (!new File(filePath).isFile()) {
			throw new FileNotFoundException(filePath);
		}
		mFilePath = filePath;
		mContentType = contentType;
	}

	public void uploadInBackground(final SaveCallback callback) {
		mService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = Files.readAllBytes(new File(mFilePath).toPath());
					String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
					HttpURLConnection conn = mService.openConnection("PUT", mBucket, mObjectKey, mContentType, md5);
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream os = conn.getOutputStream();
					for (int off = 0; off < data.length; off += CHUNK) {
						int len = Math.min(CHUNK, data.length - off);
						os.write(data, off, len);
						callback.onProgress(mObjectKey, off + len, data.length);
					}
					os.close();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw OSSService.failure(conn);
					}
					conn.getInputStream().close();
					callback.onSuccess(mObjectKey);
				} catch (Exception e) {
					callback.onFailure(mObjectKey, new OSSException(mObjectKey, e));
				}
			}
		});
	}

	public void deleteInBackground(final DeleteCallback callback) {
		mService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = mService.openConnection("DELETE", mBucket, mObjectKey, "", "");
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_NO_CONTENT && code != HttpURLConnection.HTTP_OK) {
						throw OSSService.failure(conn);
					}
					callback.onSuccess(mObjectKey);
				} catch (Exception e) {
					callback.onFailure(mObjectKey, new OSSException(mObjectKey, e));
				}
			}
		});
	}
}
