/*
 * A region's name and code, both set only and empty until then.
 */
package com.seldavo.bean;

public class RegionInfo {

	private String region = "";
	private String code = "";

	public void setRegion(String region) {
		this.region = region;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
