/*
 * Holder for one config file entry. Ints read 0 and the name reads empty text until set. The two
 * version fields are separate, so code that wants a file's version must read versionValue, not
 * version.
 */
package com.seldavo.bean;

/**
 * One config file entry of version_config.xml: its file name and version value.
 */
public class VersionInfo {

	private int version;
	private String versionName = "";
	private int versionValue;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionValue() {
		return versionValue;
	}

	public void setVersionValue(int versionValue) {
		this.versionValue = versionValue;
	}
}
