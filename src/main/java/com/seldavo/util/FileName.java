/*
 * Holds string constants naming directories, configuration files, stored user records and database
 * tables; it has no behavior, so callers combine these names into paths or identifiers themselves.
 */
package com.seldavo.util;

public class FileName {
	/**
	 * Root directory name; the other directory names are plain single segments with no separators.
	 */
	public static final String BASE_DIR = "com.seldavo.qiba";						// 系统目录
	public static final String USERS_DIR = "users";									// 用户信息目录
	public static final String VER_DIR = "qbver";									// 版本信息目录
	public static final String BUSLINE_DIR = "qbbus";								// 公交数据目录
	public static final String TEMP_DIR = "temp";									// 临时目录
	public static final String LOG_DIR = "qblog";									// 日志目录
	public static final String DATABASE_DIR = "databases";							// 数据库目录
	public static final String IMAGECACHE_DIR = "imgcache";							// 图片缓存目录
	public static final String CHATIMAGE_CACHE = "chatimagecache";					// 聊天缓存目录
	public static final String CHATAUDIO_CACHE = "chataudiocache";					// 聊天缓存目录
	public static final String SERVER_CONFIG = "server_config.xml";					// 服务器配置信息
	public static final String RTBUSCITY_CONFIG = "rtbuscity_config.xml";			// 公交城市线路信息
	public static final String EMOTION_CONFIG = "emotion_config.xml";				// 表情配置信息
	public static final String LOCATION_CONFIG = "location_config.xml";				// 位置城市配置信息
	/**
	 * Unlike the other config names this one has no .xml extension.
	 */
	public static final String COMMON_CONFIG = "common_config";						// 通用配置信息（用户选择的配置信息）
	public static final String APK_CONFIG = "apk_config.xml";						// APK配置信息
	public static final String VERSION_CONFIG = "version_config.xml";				// 版本配置信息
	public static final String TOPICIMG_CONFIG = "topicimg_config.xml";				// 话题图片配置信息
	public static final String DEFAULT_TOPIC_IMAGE = "topic_default"; 				// 默认图片
	public static final String LATEST_USER = "latest_user";    						// 最后一个登录用户
	/**
	 * Ends with an underscore, so it serves as a prefix to which callers append a distinguishing
	 * part.
	 */
	public static final String USER_INFO = "user_info_";   							// 用户信息文件名前缀
	/**
	 * Another prefix ending in an underscore, meant to be completed by the caller.
	 */
	public static final String JNI_LOG = "jni_";    								// so日志文件
	public static final String USER_DB = "user.db";    								// 用户数据库名字
	public static final String TBLATESTLOGINED = "LATESTLOGINED";    				// 记录最后登入用户 
	/**
	 * Also a prefix, so the full table name is built by appending to it.
	 */
	public static final String TBUSERINFO = "USERINFO_";    						// 用户信息表
}
