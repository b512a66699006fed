/*
 * Plain holder for one APK release entry: version numbers, name, a necessity flag, a description
 * and a file name, plus string constants naming the keys for these values. Each field starts at 0
 * or an empty string, so a getter returns null only after a setter stores null.
 */
package com.seldavo.bean;

public class ApkInfo {
	
	/**
	 * Tag and attribute key names; nothing in this class reads them.
	 */
	public static final String TAG_APKS = "apks";
	public static final String TAG_APK = "apk";
	
	public static final String ATTR_VERSION = "version";
	public static final String ATTR_VERSIONCODE = "version_code";
	public static final String ATTR_VERSIONNAME = "version_name";
	public static final String ATTR_VERSIONNECESSARY = "necessary";
	public static final String ATTR_VERSIONDESCRIPTION = "description";
	public static final String ATTR_APKNAME = "apk_name";
	
	private int version = 0;//版本 
	private int versionCode = 0;//版本号  
	private String versionName = ""; 
	private int versionNecessary = 0;//0表示不是必要的升级版本，1表示必要的更新版本
	private String versionDescription = ""; 
	private String apkName = "";

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionNecessary() {
		return versionNecessary;
	}

	/**
	 * Nothing here limits the value to 0 or 1; any int is stored as given.
	 */
	public void setVersionNecessary(int versionNecessary) {
		this.versionNecessary = versionNecessary;
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
}
