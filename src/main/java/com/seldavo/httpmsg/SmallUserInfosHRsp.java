/*
 * Base response extended with a count and the smalluserinfos list. FollowHRsp carries the same
 * element type under the different key simpleuserinfos.
 */
package com.seldavo.httpmsg;

import com.seldavo.bean.SmallUserInfo;

import java.util.ArrayList;

public class SmallUserInfosHRsp extends HttpBaseResponse
{
	private int count;
	private ArrayList<SmallUserInfo> smalluserinfos;
	public int getCount()
	{
	    return count;
	}
	public void setCount(int count)
	{
	    this.count = count;
	}
	public ArrayList<SmallUserInfo> getSmalluserinfos()
	{
	    return smalluserinfos;
	}
	public void setSmalluserinfos(ArrayList<SmallUserInfo> smalluserinfos)
	{
	    this.smalluserinfos = smalluserinfos;
	}
}
