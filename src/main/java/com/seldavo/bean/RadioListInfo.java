/*
 * Bundles a list of TopicInfo items, a map from String keys to SmallUserInfo, and an int
 * playIndex. All three fields are public and are changed directly by callers. playIndex starts at
 * 0 and nothing bounds it against the size of radioList.
 */
package com.seldavo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RadioListInfo implements Serializable {
	private static final long serialVersionUID = -7623508235685993465L;

	public ArrayList<TopicInfo> radioList = new ArrayList<TopicInfo>();
	public HashMap<String, SmallUserInfo> mapUserInfo = null;
	public int playIndex = 0;

	public RadioListInfo() {
		mapUserInfo = new HashMap<String, SmallUserInfo>();
		playIndex = 0;
	}
}
