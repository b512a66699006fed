/*
 * Decodes the server's reply that carries the previous and next station and a list of nearby
 * users, then hands the decoded message to observers. doNotify builds a new instance from the raw
 * bytes. Its constructor reads the header with DecodeHead and passes the resulting offset to
 * Decode, which reads the body field by field in wire order. A zero result byte selects the
 * station and user-list branch, and any other value means only an error string follows.
 */
package com.seldavo.tcpmsg;

import com.seldavo.bean.SimpleInfo;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.oss.OSSUtil;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;

import java.io.Serializable;
import java.util.ArrayList;

public class StationNearRsp extends InMsg implements Serializable {
	/**
	 * 服务端返回结果： 0 - 成功 ； 其他 - 错误码
	 */
	public static final short ERROR_OK = 0;

	private static final String LogTag = "StationNearRsp";

	private static final long serialVersionUID = 2394338401521495712L;

	private UnsignedByte result = new UnsignedByte((short)0);
	/**
	 * Keeps the log tag text unless a non-zero result makes Decode read an error string over it.
	 */
	private String errCode = LogTag;
	private String preStation = "";// 上一站
	private String nextStation = "";// 下一站
	private UnsignedShort userCount = new UnsignedShort(0);
	/**
	 * Only Decode fills this list, appending one entry per user record without clearing it first;
	 * a freshly constructed instance starts it empty.
	 */
	private ArrayList<SimpleInfo> simpleInfoList = new ArrayList<SimpleInfo>();

	public StationNearRsp() {
	}

	public StationNearRsp(byte[] buf, int nBufSize) {
		// DecodeHead returns the offset just past the header, so the body is read from there.
		int offset = DecodeHead(buf, nBufSize);
		Decode(buf, nBufSize, offset);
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

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getPreStation() {
		return preStation;
	}

	public void setPreStation(String preStation) {
		this.preStation = preStation;
	}

	public String getNextStation() {
		return nextStation;
	}

	public void setNextStation(String nextStation) {
		this.nextStation = nextStation;
	}

	public UnsignedShort getUserCount() {
		return userCount;
	}

	public void setUserCount(UnsignedShort userCount) {
		this.userCount = userCount;
	}

	public ArrayList<SimpleInfo> getSimpleInfoList() {
		return simpleInfoList;
	}

	public void setSimpleInfoList(ArrayList<SimpleInfo> simpleInfoList) {
		this.simpleInfoList = simpleInfoList;
	}

	@Override
	public void doNotify(byte[] buf, int nBufSize) {
		// A fresh instance is decoded from the bytes instead of this one being reused, and the
		// filter keyed by this message id routes it to matching subscribers.
		StationNearRsp msg = new StationNearRsp(buf, nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,
				new ObserverFilter(MsgId.BUSER_STATIONNEAR_RSP_ID));
	}

	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset) {
		// The one-element array lets each CodecEngine.decode call advance a shared read position,
		// which is returned at the end.
		int offset[] = { nOffset };

		result = CodecEngine.decode(buf, nBufSize, offset, result);
		if (result.getValue() == ERROR_OK) // 成功
		{
			preStation = CodecEngine.decode(buf, nBufSize, offset, preStation);
			nextStation = CodecEngine.decode(buf, nBufSize, offset, nextStation);
			userCount = CodecEngine.decode(buf, nBufSize, offset, userCount);
			// userCount is unsigned, so the loop runs from 0 to 65535 times; with a count of 3 it
			// reads three records of seven fields each, in the order below, which must match the
			// sender's order.
			for (int i = 0; i < userCount.getValue(); i++) {
				SimpleInfo info = new SimpleInfo();

				UnsignedInt uid = new UnsignedInt(0L);
				uid = CodecEngine.decode(buf, nBufSize, offset, uid);
				info.setUid(uid);

				String nickname = "";
				nickname = CodecEngine.decode(buf, nBufSize, offset, nickname);
				info.setNickname(nickname);

				UnsignedByte gender = new UnsignedByte((short)0);
				gender = CodecEngine.decode(buf, nBufSize, offset, gender);
				info.setSex(gender);

				UnsignedByte age = new UnsignedByte((short)0);
				age = CodecEngine.decode(buf, nBufSize, offset, age);
				info.setAge(age);

				String headImageAddr = "";
				// Stores the value returned by OSSUtil.parserHeadNameToUrl for the decoded name,
				// not the raw wire string.
				String head = OSSUtil.parserHeadNameToUrl(CodecEngine.decode(buf, nBufSize, offset, headImageAddr));// 解析
				info.setHeadImageAddr(head);

				String oneselfwords = "";
				oneselfwords =CodecEngine.decode(buf, nBufSize, offset, oneselfwords);
				info.setOneselfwords(oneselfwords);

				int distance = 0;
				distance = CodecEngine.decode(buf, nBufSize, offset, distance);
				info.setDistance(distance);

				simpleInfoList.add(info);
			}
		} else // 错误
		{
			errCode = CodecEngine.decode(buf, nBufSize, offset, errCode);
		}
		return offset[0];
	}
}
