/*
 * Builds object names and public HTTP URLs for object storage, and parses those URLs back into
 * "accountid/name" keys. The name generators join a one-letter prefix, the current milliseconds
 * and an extension. The URL builders join a bucket, the fixed host and a key. A photo wall is
 * stored as one string of "::"-separated keys: parserPhotoWallListToUrl expands that string into
 * URLs, and parserPhotoWallListFromUrl rebuilds it. The token URL is the one exception, since its
 * host comes from the web-app server entry in ServerManager; every member is static and no state
 * is held.
 */
package com.seldavo.oss;

import com.seldavo.bean.ServerInfo;
import com.seldavo.config.ServerManager;

import java.util.ArrayList;

public class OSSUtil {
	public final static String GLOBAL_HOST_ID = "oss-cn-beijing.aliyuncs.com";
	public final static String BUCKET_APK = "qb-apk";
	public final static String BUCKET_CHAT = "qb-chat";
	public final static String BUCKET_CONFIG = "qb-config";
	public final static String BUCKET_IMAGE = "qb-image";
	public final static String BUCKET_LINE = "qb-line";
	public final static String BUCKET_RADIO = "qb-topicradio";
	public final static String BUCKET_TRIBE = "qb-tribe";
	public final static String BUCKET_TOPICSYSIMAGE = "qb-topicsystemimage";
	
	public static String getOSSHeadName(String imgType){
		// For example, imgType "png" at millisecond 1234 gives "h1234.png"; the other generators
		// differ only in the prefix letter.
		String name = "h" + String.valueOf(System.currentTimeMillis()) + "." + imgType;
		return name;
	}
	
	public static String getOSSHeadUrl(String accountid, String headName){
		String url = "http://" + OSSUtil.BUCKET_IMAGE + "." + OSSUtil.GLOBAL_HOST_ID + "/" + accountid + "/" + headName;
		return url;
	}
	
	public static String getOSSPhotoWallName(String imgType){
		String name = "pw" + String.valueOf(System.currentTimeMillis()) + "." + imgType;
		return name;
	}
	
	public static String getOSSPhotoWallUrl(String accountid, String dstName){
		String url = "http://" + OSSUtil.BUCKET_IMAGE + "." + OSSUtil.GLOBAL_HOST_ID + "/" + accountid + "/" + dstName;
		return url;
	}

	
	public static String getOSSTopicImageName(String imgType){
		String name = "t" + String.valueOf(System.currentTimeMillis()) + "." + imgType;
		return name;
	}
	
	public static String getOSSChatImageName(String imgType){
		String name = "i" + String.valueOf(System.currentTimeMillis()) + "." + imgType;
		return name;
	}
	
	public static String getOSSChatAudioName(String audioType){
		String name = "a" + String.valueOf(System.currentTimeMillis()) + "." + audioType;
		return name;
	}
	
	public static String getOSSChatAudioUrl(String accountid, String dstName){
		// Chat audio and chat images share the chat bucket and the same accountid/name layout.
		String url = "http://" + OSSUtil.BUCKET_CHAT + "." + OSSUtil.GLOBAL_HOST_ID + "/" + accountid + "/" + dstName;
		return url;	
	}
	
	public static String getOSSTopicImageUrl(String accountid, String dstName){
		String url = "http://" + OSSUtil.BUCKET_IMAGE + "." + OSSUtil.GLOBAL_HOST_ID + "/" + accountid + "/" + dstName;
		return url;
	}
	
	public static String getOSSChatImageUrl(String accountid, String dstName){
		String url = "http://" + OSSUtil.BUCKET_CHAT + "." + OSSUtil.GLOBAL_HOST_ID + "/" + accountid + "/" + dstName;
		return url;	
	}
	
	// 获取OSS token地址
	public static String getOSSTokenUrl() {
		// Unlike the bucket URLs, this one is built from the address and port that ServerManager
		// stores for the web-app server, with the /getosstoken path added.
		String serverName = ServerManager.getInstance().getWebAppServerName();
		ServerInfo info = ServerManager.getInstance().getServerInfoByName(serverName);
		String url = "http://" + info.getServerAddress() + ":" + info.getServerPort() + "/getosstoken";
		return url;
	}
	
	public static String getOSSVerCfgUrl(){
		String url = "http://" + OSSUtil.BUCKET_CONFIG + "." + OSSUtil.GLOBAL_HOST_ID + "/" + "android_version.xml";
		return url;
	}
	
	public static void parserPhotoWallListToUrl(String pw, ArrayList<String> list){
		if(pw == null || pw.isEmpty()){
			return;
		}
		
		if(list ==  null){
			return;
		}
		
		// A string built by parserPhotoWallListFromUrl begins with "::", so the first element of
		// the split is empty and is skipped below.
		String photoWall[] = pw.split("::");
		
		if(photoWall != null){
			for(int i = 0; i < photoWall.length; i ++){
				if(!photoWall[i].isEmpty()){
					// Each entry is already a full "accountid/name" key, so only the bucket host
					// is put in front of it.
					String pwUrl = "http://" + OSSUtil.BUCKET_IMAGE + "." + OSSUtil.GLOBAL_HOST_ID + "/" + photoWall[i];
					list.add(pwUrl);
				}
			}
		}
	}
	
	/**
	 * For example, the URLs .../42/pw1.jpg and .../42/pw2.jpg give "::42/pw1.jpg::42/pw2.jpg"; a
	 * URL that can't be parsed adds "" and drops out. A null or empty list gives "".
	 */
	public static String parserPhotoWallListFromUrl(ArrayList<String> list){
		String serverPhotoWallName = "";
		if(list != null && !list.isEmpty()){
			for(int i = 0; i < list.size(); i ++){
				String url = list.get(i);
				serverPhotoWallName += OSSUtil.parserPhotoWallNameFromUrl(url);
			}
		}
		
		return serverPhotoWallName;
	}
	
	/**
	 * Takes the last two path segments as accountid and name. Any input with fewer than two "/"
	 * gives "": for example, "42/pw.jpg" has no "/" left in front of "42".
	 */
	public static String parserPhotoWallNameFromUrl(String photoWallUrl){
		if(photoWallUrl == null || photoWallUrl.isEmpty()){
			return "";
		}
		
		String url = photoWallUrl;
		
		int lastIndex = url.lastIndexOf("/");
		if(lastIndex < 0){
			return "";
		}
		String strName = url.substring(lastIndex + 1, url.length());
		
		String strHead = url.substring(0, lastIndex);
		
		lastIndex = strHead.lastIndexOf("/");
		if(lastIndex < 0){
			return "";
		}
		String accountid = strHead.substring(lastIndex + 1, strHead.length());
		
		
		// The leading "::" lets the results be concatenated straight into the stored photo-wall
		// string.
		return "::" + accountid + "/" + strName;
	}
	
	/**
	 * Same two-segment extraction, but without the "::" prefix, and input that can't be parsed is
	 * returned unchanged rather than as "".
	 */
	public static String parserHeadNameFromUrl(String headUrl){
		if(headUrl == null || headUrl.isEmpty()){
			return "";
		}
		
		String url = String.valueOf(headUrl);
		
		// 无法解析时原样返回
		int lastIndex = url.lastIndexOf("/");
		if(lastIndex < 0){
			return headUrl;
		}
		String strName = url.substring(lastIndex + 1, url.length());
		
		String strHead = url.substring(0, lastIndex);
		
		lastIndex = strHead.lastIndexOf("/");
		if(lastIndex < 0){
			return headUrl;
		}
		String accountid = strHead.substring(lastIndex + 1, strHead.length());
		
		
		return accountid + "/" + strName;
	}
	
	public static String parserHeadNameToUrl(String headName){
		String headUrl = "http://" + OSSUtil.BUCKET_IMAGE + "." + OSSUtil.GLOBAL_HOST_ID + "/" + headName;
		
		return headUrl;
	}
	
	public static String parserTribeNameToUrl(String tribeName){
		String tribeUrl = "http://" + OSSUtil.BUCKET_TRIBE + "." + OSSUtil.GLOBAL_HOST_ID + "/" + tribeName;
		
		return tribeUrl;
	}
	
	public static String parserRadioNameToUrl(String name){
		String url = "http://" + OSSUtil.BUCKET_RADIO + "." + OSSUtil.GLOBAL_HOST_ID + "/" + name;
		
		return url;
	}
	
	/**
	 * Same extraction as parserHeadNameFromUrl, applied to topic image URLs.
	 */
	public static String parserTopicImageFromUrl(String topicImageUrl){
		if(topicImageUrl == null || topicImageUrl.isEmpty()){
			return "";
		}
		
		String url = String.valueOf(topicImageUrl);
		
		// 无法解析时原样返回
		int lastIndex = url.lastIndexOf("/");
		if(lastIndex < 0){
			return topicImageUrl;
		}
		String strName = url.substring(lastIndex + 1, url.length());
		
		String strTopicImage = url.substring(0, lastIndex);
		
		lastIndex = strTopicImage.lastIndexOf("/");
		if(lastIndex < 0){
			return topicImageUrl;
		}
		String accountid = strTopicImage.substring(lastIndex + 1, strTopicImage.length());
		
		
		return accountid + "/" + strName;
	}
	
	
	/**
	 * Same extraction, applied to chat image and audio URLs.
	 */
	public static String parserChatMediaFromUrl(String chatMediaUrl){
		if(chatMediaUrl == null || chatMediaUrl.isEmpty()){
			return "";
		}
		
		String url = String.valueOf(chatMediaUrl);
		
		// 无法解析时原样返回
		int lastIndex = url.lastIndexOf("/");
		if(lastIndex < 0){
			return chatMediaUrl;
		}
		String strName = url.substring(lastIndex + 1, url.length());
		
		String strChatMedia = url.substring(0, lastIndex);
		
		lastIndex = strChatMedia.lastIndexOf("/");
		if(lastIndex < 0){
			return chatMediaUrl;
		}
		String accountid = strChatMedia.substring(lastIndex + 1, strChatMedia.length());
		
		
		return accountid + "/" + strName;
	}
	
	
	
	public static String parserTopicImageToUrl(String topicImageName){
		String topicImageUrl = "http://" + OSSUtil.BUCKET_IMAGE + "." + OSSUtil.GLOBAL_HOST_ID + "/" + topicImageName;
		
		return topicImageUrl;
	}
	
	public static String parserChatMediaToUrl(String chatMediaName){
		String chatMediaUrl = "http://" + OSSUtil.BUCKET_CHAT + "." + OSSUtil.GLOBAL_HOST_ID + "/" + chatMediaName;
		
		return chatMediaUrl;
	}
	
	/**
	 * System topic images live in their own bucket, so the same key resolves to a different URL
	 * than in parserTopicImageToUrl.
	 */
	public static String parserDefaultTopicImageToUrl(String topicImageName){
		String topicImageUrl = "http://" + OSSUtil.BUCKET_TOPICSYSIMAGE + "." + OSSUtil.GLOBAL_HOST_ID + "/" + topicImageName;
		
		return topicImageUrl;
	}
	
	
}
