/*
 * Public mutable pair of head image addresses, both empty by default.
 */
package com.seldavo.bean;

//头像信息
public class ChatterHeadInfo {
	
	public String fromHead = "";
	public String toHead = "";
}
