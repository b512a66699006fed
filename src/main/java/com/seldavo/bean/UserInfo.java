/*
 * Wraps one SelfInfo, created in the constructor so getSelfInfo returns an object until
 * setSelfInfo replaces it.
 */
package com.seldavo.bean;

public class UserInfo {
	
	private SelfInfo selfInfo;

	public UserInfo()
	{
		selfInfo = new SelfInfo();
	}
	
	public SelfInfo getSelfInfo() {
		return selfInfo;
	}

	public void setSelfInfo(SelfInfo selfInfo) {
		this.selfInfo = selfInfo;
	}
	
	
	
}
