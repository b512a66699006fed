/*
 * Decodes a profile reply into a SelfInfo bean and publishes it. The buffer constructor decodes
 * the head and then the body, and doNotify builds a fresh instance from the received bytes and
 * passes it to the MessageObserver singleton under SELINFO_RSP_ID. Which fields follow the result
 * byte depends on its value. On success, the head image name and the photo wall string are turned
 * into URLs through OSSUtil before being stored in info.
 */
package com.seldavo.tcpmsg;

import com.seldavo.bean.SelfInfo;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.oss.OSSUtil;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class SelfInfoRsp extends InMsg implements Serializable{

	private static final long serialVersionUID = 693373684387753445L;

	private UnsignedByte result = new UnsignedByte((short)0);
	private SelfInfo info = new SelfInfo();
	private String errCode = "";
	/**
	 * Stays null until decoded. It remains null when the result is ERROR_UNKNOWN or any unlisted
	 * code, so readers must check for null.
	 */
	private UnsignedByte isFollow;
	
	/**
	 * Result codes that select the body layout in Decode.
	 */
	public static final short ERROR_OK = 0;
	public static final short ERROR_LATEST_VERSION = 1;
	public static final short ERROR_AUTHORITY = 2;
	public static final short ERROR_UNKNOWN = (short)255;	
	
	public SelfInfoRsp()
	{
		
	}
	
	public SelfInfoRsp(byte[] buf,int nBufSize)
	{
		int nOffset = DecodeHead(buf,nBufSize);
		Decode(buf,nBufSize,nOffset);
	}
	
	public UnsignedByte getResult() {
		return result;
	}

	public void setResult(UnsignedByte result) {
		this.result = result;
	}

	public SelfInfo getInfo() {
		return info;
	}

	public void setInfo(SelfInfo info) {
		this.info = info;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	
	public UnsignedByte getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(UnsignedByte isFollow) {
		this.isFollow = isFollow;
	}

	public void doNotify(byte[] buf,int nBufSize)
	{
		SelfInfoRsp msg = new SelfInfoRsp(buf,nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.SELINFO_RSP_ID));
	}

	public int Decode(byte[] buf,int nBufSize,int nOffset) 
	{
		int[] offset = new int[1];
		offset[0] = nOffset;
		
		//解码业务体
		result = CodecEngine.decode(buf, nBufSize, offset, result);
		// Layouts: result 1 or 2 reads an error string and then isFollow, 255 reads the error
		// string only, and 0 reads isFollow and then the full profile. Any other value reads
		// nothing after the result byte, leaving info at its defaults and the offset just past
		// that byte.
		if(result.getValue() == ERROR_LATEST_VERSION)
		{
			errCode = CodecEngine.decode(buf, nBufSize, offset, errCode);
			isFollow = CodecEngine.decode(buf, nBufSize, offset, isFollow);
		}
		else if(result.getValue() == ERROR_AUTHORITY)//无权限查看
		{			
			errCode = CodecEngine.decode(buf, nBufSize, offset, errCode);
			isFollow = CodecEngine.decode(buf, nBufSize, offset, isFollow);
		}
		else if(result.getValue() == ERROR_UNKNOWN)
		{
			errCode = CodecEngine.decode(buf, nBufSize, offset, errCode);
		}
		else if(result.getValue() == ERROR_OK)
		{		
			isFollow = CodecEngine.decode(buf, nBufSize, offset, isFollow);
			// Each profile field passes the bean's current value so that the decode overload for
			// that field's type is chosen, then stores the result back. The order must match the
			// sender exactly, because one misplaced field shifts every later read.
			info.setVersion(CodecEngine.decode(buf, nBufSize, offset, info.getVersion()));			
			info.setUid(CodecEngine.decode(buf, nBufSize, offset, info.getUid()));
			info.setAccountid(CodecEngine.decode(buf, nBufSize, offset, info.getAccountid()));
			info.setNickname(CodecEngine.decode(buf, nBufSize, offset, info.getNickname()));
			// The head image arrives as a name and is converted to a URL before storing, so info
			// holds the URL, not the raw wire value.
			String head = "";
			head = CodecEngine.decode(buf, nBufSize, offset, head);
			head = OSSUtil.parserHeadNameToUrl(head);
			info.setHeadimage(head);
			info.setOneselfwords(CodecEngine.decode(buf, nBufSize, offset, info.getOneselfwords()));
			info.setSex(CodecEngine.decode(buf, nBufSize, offset, info.getSex()));
			info.setSchool(CodecEngine.decode(buf, nBufSize, offset, info.getSchool()));
			info.setHometown(CodecEngine.decode(buf, nBufSize, offset, info.getHometown()));
			info.setBirthday(CodecEngine.decode(buf, nBufSize, offset, info.getBirthday()));
			info.setAge(CodecEngine.decode(buf, nBufSize, offset, info.getAge()));
			info.setLiveplace(CodecEngine.decode(buf, nBufSize, offset, info.getLiveplace()));
			info.setHeight(CodecEngine.decode(buf, nBufSize, offset, info.getHeight()));
			info.setWeight(CodecEngine.decode(buf, nBufSize, offset, info.getWeight()));
			info.setJob(CodecEngine.decode(buf, nBufSize, offset, info.getJob()));
			info.setCarePeopleCount(CodecEngine.decode(buf, nBufSize, offset, info.getCarePeopleCount()));
			info.setFansCount(CodecEngine.decode(buf, nBufSize, offset, info.getFansCount()));
			info.setFriendsCount(CodecEngine.decode(buf, nBufSize, offset, info.getFriendsCount()));
			info.setLookmeCount(CodecEngine.decode(buf, nBufSize, offset, info.getLookmeCount()));
			info.setMyTopicCount(CodecEngine.decode(buf, nBufSize, offset, info.getMyTopicCount()));
			info.setJoinedTopicCount(CodecEngine.decode(buf, nBufSize, offset, info.getJoinedTopicCount()));
			String strWallList = "";
			strWallList = CodecEngine.decode(buf, nBufSize, offset, strWallList);
			// The photo wall is parsed only when the string is non-empty; otherwise the collection
			// returned by getPhotoWall is left as it is. Parsed entries go into that collection
			// directly rather than through a setter.
			if(strWallList != null && !strWallList.isEmpty())
			{
				OSSUtil.parserPhotoWallListToUrl(strWallList, info.getPhotoWall());
			}
			info.setCreateTime(CodecEngine.decode(buf, nBufSize, offset, info.getCreateTime()));
			info.setFollowbuscount(CodecEngine.decode(buf, nBufSize, offset, info.getFollowbuscount()));
			info.setRadar(CodecEngine.decode(buf, nBufSize, offset, info.getRadar()));
		}	
		// The returned offset marks the end of whatever this result code's layout read.
		return offset[0];
	}
}
