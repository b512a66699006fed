/*
 * Base response extended with a count and a userlist of station user records. NearUserListHRsp and
 * GetTribeUserListHRsp use the same key for other element types.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.StationUserInfo;

import java.util.ArrayList;

public class StationUserListHRsp extends HttpBaseResponse
{
	private int count;
	private ArrayList<StationUserInfo> userlist;
	public int getCount()
	{
	    return count;
	}
	public void setCount(int count)
	{
	    this.count = count;
	}
	public ArrayList<StationUserInfo> getUserlist()
	{
	    return userlist;
	}
	public void setUserlist(ArrayList<StationUserInfo> userlist)
	{
	    this.userlist = userlist;
	}
	
	
}
