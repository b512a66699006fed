/*
 * Decodes the server's login reply and publishes it to observers of LOGIN_RSP_ID. doNotify builds
 * a new instance from the raw bytes, and that instance's constructor reads the header and then
 * calls Decode for the body. Decode reads a one-byte result first. On success it fills the
 * SelfInfo profile, the token, data and RC4 keys and the server time; otherwise it reads only an
 * error string.
 */
package com.seldavo.tcpmsg;

import com.seldavo.bean.SelfInfo;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.oss.OSSUtil;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.Serializable;

public class LoginRsp extends InMsg implements Serializable
{
	private static final String LogTag = "LoginRsp";

	private static final long serialVersionUID = 8144142000092075358L;

	public static final short LOGIN_ERROR_OK = 0;
	public static final short LOGIN_ERROR_ACCOUNT_PWD_ERR = 1;
	public static final short LOGIN_ERROR_ACCOUNT_LOCK = 2;
	public static final short LOGIN_ERROR_UNKNOWN = 255;
	
	private UnsignedByte result = new UnsignedByte((short)0);
	private SelfInfo info = new SelfInfo();
	/**
	 * Keeps the class tag after a successful decode, since only the failure branch overwrites it.
	 */
	private String errCode = LogTag;
	private String tokenKey;
	private String dataKey;
	private String rc4key;
	private UnsignedInt servertime;

	public LoginRsp()
	{
		super();
	}
	
	public LoginRsp(byte[] buf, int nBufSize)
	{
		super();

		// DecodeHead returns the offset just past the header, which is where the body starts.
		int nOffset = DecodeHead(buf, nBufSize);
		Decode(buf, nBufSize, nOffset);
	}

	public UnsignedByte getResult() {
		return result;
	}

	public void setResult(UnsignedByte result) {
		this.result = result;
	}
	
	public String getErrCode() {
		return errCode;
	}

	public SelfInfo getInfo() {
		return info;
	}

	public void setInfo(SelfInfo info) {
		this.info = info;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}
	
	public String getRc4key() {
		return rc4key;
	}

	public void setRc4key(String rc4key) {
		this.rc4key = rc4key;
	}

	public UnsignedInt getServertime() {
		return servertime;
	}

	public void setServertime(UnsignedInt servertime) {
		this.servertime = servertime;
	}
	
	@Override
	public void doNotify(byte[] buf, int nBufSize) 
	{
		LoginRsp msg = new LoginRsp(buf, nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(MsgId.LOGIN_RSP_ID));
	}

	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset)
	{
		// The one-element array works as a shared cursor: each decode reads at nTmpOffset[0] and
		// moves it past the field it read.
		int[] nTmpOffset = new int[1];
		nTmpOffset[0] = nOffset;

		//解码result
		result = CodecEngine.decode(buf, nBufSize, nTmpOffset, result);

		// Only 0 counts as success; 1, 2, 255 and any other value take the error branch.
		if(result.getValue() == LOGIN_ERROR_OK)
		{
			// The lines below follow the body layout, so adding, removing or reordering one shifts
			// every later read.
			info.setUid(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getUid()));
			info.setAccountid(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getAccountid()));
			info.setNickname(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getNickname()));
			info.setSex(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getSex()));
			// The head image is read as a string and stored only after OSSUtil.parserHeadNameToUrl
			// converts it; the empty tmp supplies the String type for the read.
			String tmp="";
			tmp=CodecEngine.decode(buf, nBufSize, nTmpOffset, tmp);
			String tmpHead = OSSUtil.parserHeadNameToUrl(tmp);
			info.setHeadimage(tmpHead);
			info.setVersion(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getVersion()));
			info.setCarePeopleCount(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getCarePeopleCount()));
			info.setFansCount(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getFansCount()));
			info.setFriendsCount(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getFriendsCount()));
			info.setLookmeCount(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getLookmeCount()));
			info.setMyTopicCount(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getMyTopicCount()));
			info.setJoinedTopicCount(CodecEngine.decode(buf, nBufSize, nTmpOffset, info.getJoinedTopicCount()));
			tokenKey = CodecEngine.decode(buf, nBufSize, nTmpOffset, tokenKey);
			dataKey = CodecEngine.decode(buf,nBufSize,nTmpOffset,dataKey);
			info.setFollowbuscount(CodecEngine.decode(buf,nBufSize,nTmpOffset,info.getFollowbuscount()));
			rc4key = CodecEngine.decode(buf, nBufSize, nTmpOffset, rc4key);
			servertime = CodecEngine.decode(buf, nBufSize, nTmpOffset, servertime);
			info.setAccounttype(CodecEngine.decode(buf,nBufSize,nTmpOffset,info.getAccounttype()));
		}
		else
		{
			// A failure body holds just this string, so the profile keeps its defaults and
			// tokenKey, dataKey, rc4key and servertime stay null.
			errCode = CodecEngine.decode(buf, nBufSize, nTmpOffset, errCode);
		}

		return nTmpOffset[0];
	}
}
