/*
 * Lazily created singleton wrapping the Aliyun OSS Android SDK. Construction builds the network
 * settings, then configures the service with a token generator that asks the app's server to sign
 * each request. Upload, delete and download methods pick a bucket by purpose and start background
 * operations that report through SDK callbacks. The getDst*Name methods compute a stored object
 * name and cache its public URL in a field, so each URL getter returns the value from the latest
 * matching name call.
 */
package com.seldavo.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.seldavo.httpmsg.HttpManager;
import com.seldavo.qiba.QiBaApplication;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.Logger;
import com.seldavo.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 阿里云存储类
 */
public class OSS {
	/*静态实例*/
	private static OSS sIns = null;
	/*运行上下文*/
	private Context   mCtx    = null;
	/*OSS服务实例*/
	private OSSService mOssService = null;
	/*OSS网络访问属性*/
	private ClientConfiguration mConf = null;		
	/*OSS头像存储地址*/
	private String mHeadUrl = null;	
	/*OSS相册图片存储地址*/
	private String mPhotoWallUrl = null;
	/*OSS话题图片存储地址*/
	private String mTopicImageUrl = null;
	/*OSS聊天媒体存储地址*/
	private String mChatMediaUrl = null;
	
	private Logger mLogger = Logger.getLogger(OSS.class);
	/*数据管理*/
	private UserModule mUserModule = UserModule.getInstance();
	
	/**
	 * Values accepted by downloadFile's downloadType; each one selects one bucket.
	 */
	public class DownLoadType{
		public static final int DOWNLOAD_CONFIG = 0; //配置文件
		public static final int DOWNLOAD_APK = 1;    //APK下载
		public static final int DOWNLOAD_LINE = 2;   //洋流文件下载
		public static final int DOWNLOAD_CHAT = 3;   //聊天媒体下载，图片/语音
	}
	
	/**
	 * Values accepted by uploadChatFile's mediatype; each one selects a content type.
	 */
	public class UploadChatType{
		public static final int UPLOAD_CHAT_PICTURE = 0;   //聊天照片上传
		public static final int UPLOAD_CHAT_AUDIO = 1;     //聊天语音上传
	};
	
	private OSS() {
		init();
	}

	public static OSS getInstance() {
		// Created on the first call and reused on every later call.
		if (null == sIns) {
			sIns = new OSS();
		}
		return sIns;
	}

	
	protected void init() {
		mCtx        = QiBaApplication.getApplication().getApplicationContext();
		mOssService = OSSServiceProvider.getService();
		mConf = new ClientConfiguration();
		// initConf runs first because initOssService hands mConf to the service, and initConf
		// replaces the ClientConfiguration created just above.
		initConf();		
		initOssService();
	}
	
	/**
	 * 初始化OSS
	 */
	protected void initOssService(){
		OSSService ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(mCtx); 
		// The generator runs synchronously for each signed request. It sends a GET with the
		// request's date, content type and MD5 as headers, and with the resource, method, OSS
		// headers and user credentials as parameters. It then returns the response body as the
		// signature.
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator(){
			@Override
			public String generateToken(String httpMethod, String md5, String type,
					String date, String ossHeaders, String resource) {
				//向服务器请求签名令牌
				String url = getTokenUrl();
				LinkedHashMap<String, String> headers = getTokenHeaders(date, type, md5);
				LinkedHashMap<String, String> params = getTokenParams(resource, httpMethod, ossHeaders);
				HttpResponse response = HttpManager.syncGet(url, headers, params);
				// Stays empty unless a 200 reply is read in full; any read exception is printed
				// and the empty string is returned.
				String syncToken = "";
				if(response.getStatusLine().getStatusCode() == 200){
				try {
					InputStream is = response.getEntity().getContent();
					syncToken =inStream2String(is);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mLogger.i("syncToken length: " + syncToken.length());
				} else {
					// 未读的应答会一直占着连接，之后的签名请求都会失败
					EntityUtils.consumeQuietly(response.getEntity());
				}
				return syncToken;
			}
		});
		ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com"); 
		// Seeds the SDK's standard time from Utility.getCurrentTS, read once at setup.
		ossService.setCustomStandardTimeWithEpochSec(Utility.getCurrentTS());
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ); 
		// Applies the 15-second timeouts and the 50-connection cap from initConf to mOssService.
		mOssService.setClientConfiguration(mConf);
	}
	
	/**
	 * 初始化网络配置
	 */
	protected void initConf() {		
		mConf = new ClientConfiguration();
		mConf.setConnectTimeout(15 * 1000); // 连接超时15秒
		mConf.setSocketTimeout(15 * 1000); // socket超时15秒
		mConf.setMaxConnections(50); // 最大并发请求数
	}
	
	/**
	 * 获取OSS令牌来源URL
	 * @return OSS令牌来源URL
	 */
	protected String getTokenUrl(){
		String url = OSSUtil.getOSSTokenUrl();
		return url;
	}
	/**
	 * 获取OSS令牌需要的头部信息
	 * @param date 协调时间
	 * @param type MIME类型
	 * @param md5  原始标识
	 * @return 头部信息
	 */
	protected LinkedHashMap<String, String> getTokenHeaders(String date,String type,String md5){
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Date",date);
		headers.put("Content-Type", type);
		headers.put("Content-Md5", md5);
		return headers;
	}
	/**
	 * 获取令牌请求URL参数
	 * @param resource 资源
	 * @param method HTTP请求方法
	 * @param ossheaders OSS信息
	 * @return 令牌的参数
	 */
	protected LinkedHashMap<String, String> getTokenParams(String resource,String method,String ossheaders){
		LinkedHashMap<String, String> params = new LinkedHashMap<String,String>();
		
		// Read on every signing call, so each token request carries the current user's account id
		// and request token.
		String accountid  = mUserModule.getSelfAccountid();
		String token      = mUserModule.getReqToken();		
		
		params.put("accountid",accountid);
		params.put("token",token);
		params.put("resource",resource);
		params.put("method",method);
		params.put("ossheaders",ossheaders);
		
		return params;
	}
	
	/**
	 * 上传图片到OSS
	 * @param localPath 本地文件全路径
	 * @param dstName 地方文件后缀信息
	 * @param callBack 回调接口实例
	 * @return void
	 */
	public void uploadPhoto(String localPath, String dstName, String accountid, SaveCallback callBack) {
		// Stored in the image bucket under the key accountid/dstName; for example, account 1001
		// and a.jpg give 1001/a.jpg. The content type is always image/jpg.
		OSSBucket bucket = mOssService.getOssBucket("qb-image");
		String contentType = "image/jpg";
		String ossFilePath = accountid + "/" + dstName;
		OSSFile ossFile = mOssService.getOssFile(bucket, ossFilePath);
		try {
			ossFile.setUploadFilePath(localPath, contentType);
			ossFile.uploadInBackground(callBack);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 上传聊天文件到OSS
	 * @param localPath 地方文件绝对全路径
	 * @param dstName 地方文件后缀信息
	 * @param mediatype 媒体类型 0：图片，1：语音
	 * @param callBack 回调接口实例
	 * @return void
	 */
	public void uploadChatFile(String localPath, String dstName, String accountid,int mediatype, SaveCallback callBack) {
		OSSBucket bucket = mOssService.getOssBucket("qb-chat");
		// Any mediatype other than the two UploadChatType values leaves the content type empty.
		String contentType = "";
		if(mediatype == UploadChatType.UPLOAD_CHAT_PICTURE) {
			contentType = "image/jpg";
		}else if(mediatype == UploadChatType.UPLOAD_CHAT_AUDIO) {
			contentType = "audio/amr";
		}
		// Chat files use the same accountid/dstName key layout as photos, but in the chat bucket.
		String ossFilePath = accountid + "/" + dstName;
		OSSFile ossFile = mOssService.getOssFile(bucket, ossFilePath);
		try {
			ossFile.setUploadFilePath(localPath, contentType);
			ossFile.uploadInBackground(callBack);
		} catch (FileNotFoundException e) {
			// As in uploadPhoto, a missing file means no upload starts and callBack is never
			// called.
			e.printStackTrace();
		}
	}
	
	/**
	* 根据地址删除图片
	* @param path 待删除的图片路径名
	* @param callBack 删除回调函数
	* @return void
	*/
	public void deletePhoto(String path, DeleteCallback callBack) {
	OSSBucket bucket = mOssService.getOssBucket("qb-image");
	// path is used unchanged as the object key, so it must already include any account prefix.
	String ossFilePath = path;
	OSSFile ossFile = mOssService.getOssFile(bucket, ossFilePath);
	ossFile.deleteInBackground(callBack);
	}
	
	/**
	* 从OSS下载指定类型的文件，以byte为存储
	* @param filename 下载文件名
	* @param downloadType 下载类型，见DownLoadType
	* @param callBack 字节数组的回调接口实例
	* @return void
	*/
	public void downloadFile(String filename, int downloadType, GetBytesCallback callBack) {
		OSSBucket bucket = null;
		if(downloadType == DownLoadType.DOWNLOAD_APK) {
			bucket = mOssService.getOssBucket("qb-apk");
		}else if(downloadType == DownLoadType.DOWNLOAD_CONFIG) {
			bucket = mOssService.getOssBucket("qb-config");	
		}else if(downloadType == DownLoadType.DOWNLOAD_LINE) {
			bucket = mOssService.getOssBucket("qb-line");
		}else if(downloadType == DownLoadType.DOWNLOAD_CHAT) {
			bucket = mOssService.getOssBucket("qb-chat");
		}else {
			return;
		}
		
		String ossFilePath = filename;
		// filename is the full object key within the chosen bucket; the bytes arrive through
		// callBack.
		OSSData data = mOssService.getOssData(bucket, ossFilePath); 
		data.getInBackground(callBack);
	}
	
	/**
	 * 获取数据存储名称
	 * @param accountid 帐号ID
	 * @param imgType 图片类型
	 * @return 头像存储名称
	 */
	public String getDstHeadName(String accountid,String imgType) {
		String name = OSSUtil.getOSSHeadName(imgType);
		// Caches the URL for getHeadUrl, which returns null until this has been called once.
		mHeadUrl    = OSSUtil.getOSSHeadUrl(accountid,name);
		return name;
	}
	
	/**
	 * 获取头像URL
	 * @return 头像URL
	 */
	public String getHeadUrl() {
		return mHeadUrl;
	}

	/**
	 * 获取数据存储名称
	 * @param accountid 帐号ID
	 * @param imgType 图片类型
	 * @return 相册图片存储名称
	 */
	public String getDstPhotoWallName(String accountid,String imgType) {
		String name = OSSUtil.getOSSPhotoWallName(imgType);
		// getPhotoWallUrl reflects only the most recent call here.
		mPhotoWallUrl = OSSUtil.getOSSPhotoWallUrl(accountid, name);
		return name;
	}	
	
	/**
	 * 获取相册墙URL
	 * @return 相册墙URL
	 */
	public String getPhotoWallUrl() {
		return mPhotoWallUrl;
	}
	
	/**
	 * 获取话题的图片名称
	 * @param accountid 帐号ID
	 * @param imgType 图片类型
	 * @return 话题图片名称
	 */
	public String getDstTopicImageName(String accountid,String imgType) {
		String name = OSSUtil.getOSSTopicImageName(imgType);
		// getTopicImageUrl reflects only the most recent call here.
		mTopicImageUrl = OSSUtil.getOSSTopicImageUrl(accountid, name);
		return name;	
	}

	/**
	 * 获取聊天的图片名称
	 * @param accountid 帐号ID
	 * @param imgType 图片类型
	 * @return 聊天图片名称
	 */
	public String getDstChatImageName(String accountid,String imgType) {
		String name = OSSUtil.getOSSChatImageName(imgType);
		// Chat image and chat audio names share mChatMediaUrl, so getChatMediaUrl returns the URL
		// of whichever was computed last.
		mChatMediaUrl = OSSUtil.getOSSChatImageUrl(accountid, name);
		return name;	
	}
	
	/**
	 * 获取聊天音频名称
	 * @param accountid 帐号ID
	 * @param audioType 音频类型
	 * @return 聊天音频名称
	 */
	
public String getDstChatAudioName(String accountid, String audioType){
	String name = OSSUtil.getOSSChatAudioName(audioType);
	// Overwrites any chat image URL cached by getDstChatImageName.
	mChatMediaUrl = OSSUtil.getOSSChatAudioUrl(accountid, name);
	return name;
}	
	
	/**
	 * 获取话题图片URL
	 * @return 话题图片URL
	 */
	public String getTopicImageUrl() {
		return mTopicImageUrl;
	}
	
	public String getChatMediaUrl(){
		return mChatMediaUrl;
	}
	
	private String inStream2String(InputStream is) throws Exception {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bys = new byte[1024];
		int len = 0;
		// Copies 1024-byte chunks until read returns -1, then decodes all the bytes with the
		// platform default charset.
		while((len = is.read(bys)) != -1) {
			bos.write(bys,0,len);
		}
		String content = new String(bos.toByteArray());
		return content;

	}
}
