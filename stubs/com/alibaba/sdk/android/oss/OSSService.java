// Stand-in for the old Aliyun OSS Android SDK (not served), used by com.seldavo.oss.OSS.
// Objects live at http://<bucket>.<host id>/<key>; a run points that host at the stand-in
// store with -Dhttp.proxyHost/-Dhttp.proxyPort.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Settings shared by all buckets and the requests made for them. Writes, and reads of a bucket
 * that is not public-read, carry the Authorization that the token generator gives.
 */
public class OSSService {
	private Context mContext = null;
	private TokenGenerator mTokenGenerator = null;
	private String mHostId = "oss.aliyuncs.com";
	private long mTimeDeltaSec = 0;
	private AccessControlList mAcl = AccessControlList.PRIVATE;
	private ClientConfiguration mConf = new ClientConfiguration();
	private ExecutorService mExecutor = null;

	OSSService() {
	}

	public void setApplicationContext(Context context) {
		mContext = context;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
		mTokenGenerator = tokenGenerator;
	}

	public void setGlobalDefaultHostId(String hostId) {
		mHostId = hostId;
	}

	/** The given time is the standard time now; request dates keep that offset from the clock. */
	public void setCustomStandardTimeWithEpochSec(long epochSec) {
		mTimeDeltaSec = epochSec - System.currentTimeMillis() / 1000;
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
		mAcl = acl;
	}

	public void setClientConfiguration(ClientConfiguration conf) {
		mConf = conf;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName, mAcl);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(this, bucket, objectKey);
	}

	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(this, bucket, objectKey);
	}

	public synchronized void execute(Runnable task) {
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(Math.max(1, mConf.getMaxConnections()), r -> {
				Thread t = new Thread(r, "oss");
				t.setDaemon(true);
				return t;
			});
		}
		mExecutor.execute(task);
	}

	/** Opens a request for bucket/key, with Date, Content-Type, Content-Md5 and, if due, Authorization. */
	public HttpURLConnection openConnection(String method, OSSBucket bucket, String objectKey,
			String contentType, String md5) throws IOException {
		URL url = new URL("http://" + bucket.getBucketName() + "." + mHostId + "/" + objectKey);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(mConf.getConnectTimeout());
		conn.setReadTimeout(mConf.getSocketTimeout());
		conn.setRequestMethod(method);
		String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(
				Instant.ofEpochSecond(System.currentTimeMillis() / 1000 + mTimeDeltaSec).atZone(ZoneOffset.UTC));
		conn.setRequestProperty("Date", date);
		if (!contentType.isEmpty()) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		if (!md5.isEmpty()) {
			conn.setRequestProperty("Content-Md5", md5);
		}
		boolean sign = !"GET".equals(method) || bucket.getAcl() != AccessControlList.PUBLIC_READ;
		if (sign && mTokenGenerator != null) {
			String resource = "/" + bucket.getBucketName() + "/" + objectKey;
			conn.setRequestProperty("Authorization",
					mTokenGenerator.generateToken(method, md5, contentType, date, "", resource));
		}
		return conn;
	}

	/** The reply's status line and body, for a failed request. */
	public static IOException failure(HttpURLConnection conn) throws IOException {
		String body = "";
		InputStream err = conn.getErrorStream();
		if (err != null) {
			body = new String(err.readAllBytes(), "UTF-8");
			err.close();
		}
		return new IOException("HTTP " + conn.getResponseCode() + " " + body);
	}
}
