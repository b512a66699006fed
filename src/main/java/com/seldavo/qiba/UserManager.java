/*
 * Holds the signed-in user's session state in one shared, lazily created instance: the cached
 * profile (a UserInfo with its SelfInfo), the latest login record, the last station result, three
 * key strings and a server-time offset. Profile setters merge incoming data field by field into
 * the cached SelfInfo and create the UserInfo when it is absent. translateToSelfInfo builds a
 * separate SelfInfo from an HUserInfo using the same mapping. initLatestUser and initUserInfo load
 * state through UserDBMgr, clear drops the cached objects, and deepClone returns a copy of the
 * profile. getContraryLineInfo reads the stored station result and moves its selected line.
 */
package com.seldavo.qiba;

import com.seldavo.bean.BusLineInfo;
import com.seldavo.bean.HUserInfo;
import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.StationResultInfo;
import com.seldavo.bean.UserInfo;
import com.seldavo.db.UserDBMgr;
import com.seldavo.oss.OSSUtil;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserManager {
	/**
	 * Created on the first getInstance call; every caller then shares this one object and all the
	 * state below.
	 */
	private static UserManager sIns = null;
	private UserInfo mUserInfo = null;
	private LastestLoginedUserInfo mLastestUser = null;
	private StationResultInfo mStationResultInfo = null;

	/**
	 * Plain strings stored and returned through their setters; clear() leaves them and the server
	 * time untouched.
	 */
	private String tokenKey = null;
	private String dataKey = null;
	private String rc4Key = null;

	private long servertime = 0;
	private long deltaServerTime = 0;

	private UserManager() {
	}

	/**
	 * The instance is built lazily here, so the private constructor is reached only through this
	 * method.
	 */
	public static UserManager getInstance() {
		if (sIns == null) {
			sIns = new UserManager();
		}
		return sIns;
	}

	/**
	 * Picks the stored login entry with the greatest login time. The comparison is strict, so with
	 * times 100, 250, 250 the first 250 wins. An entry whose time is not above 0 is never chosen,
	 * which leaves mLastestUser null.
	 */
	public void initLatestUser() {
		mLastestUser = null;
		ArrayList<LastestLoginedUserInfo> infoList = UserDBMgr.getInstance()
				.getLatestLoginUserInfo();
		long latesttime = 0;
		if ((infoList != null) && !(infoList.isEmpty())) {
			for (int i = 0; i < infoList.size(); i++) {
				LastestLoginedUserInfo temp = infoList.get(i);
				if (Long.valueOf(temp.getLogintime()) > latesttime) {
					mLastestUser = temp;
					latesttime = Long.valueOf(temp.getLogintime());
				}
			}
		}
	}

	/**
	 * Replaces the whole cached UserInfo with the stored record for uid instead of merging into
	 * it.
	 */
	public void initUserInfo(long uid) {
		UserInfo info = UserDBMgr.getInstance().getUserInfo(uid);
		mUserInfo = info;
	}

	public void clear() {
		mUserInfo = null;
		mLastestUser = null;
		mStationResultInfo = null;
	}

	public SelfInfo getSelfInfo() {
		return (mUserInfo == null) ? null : mUserInfo.getSelfInfo();
	}

	/**
	 * Sets only uid and account id on the cached SelfInfo and leaves every other field as it was.
	 * A fresh UserInfo must supply its own SelfInfo, because the result is used without a null
	 * check.
	 */
	public void setSelfInfo(long uid, String accountid) {
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		SelfInfo selfInfo = mUserInfo.getSelfInfo();
		selfInfo.setUid(new UnsignedInt(uid));
		selfInfo.setAccountid(accountid);
	}

	/**
	 * Copies each field into the cached SelfInfo object in place rather than swapping in info.
	 * Status is not among the copied fields, so it keeps its earlier value. A null info only
	 * ensures that mUserInfo exists.
	 */
	public void setSelfInfo(SelfInfo info) {
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		if (info != null) {
			SelfInfo selfInfo = mUserInfo.getSelfInfo();
			selfInfo.setNickname(info.getNickname());
			selfInfo.setUid(info.getUid());
			selfInfo.setAccountid(info.getAccountid());
			selfInfo.setSex(info.getSex());
			selfInfo.setHeadimage(info.getHeadimage());
			selfInfo.setVersion(info.getVersion());
			selfInfo.setOneselfwords(info.getOneselfwords());
			selfInfo.setSchool(info.getSchool());
			selfInfo.setHometown(info.getHometown());
			selfInfo.setBirthday(info.getBirthday());
			selfInfo.setAge(info.getAge());
			selfInfo.setLiveplace(info.getLiveplace());
			selfInfo.setHeight(info.getHeight());
			selfInfo.setWeight(info.getWeight());
			selfInfo.setJob(info.getJob());
			selfInfo.setCarePeopleCount(info.getCarePeopleCount());
			selfInfo.setFansCount(info.getFansCount());
			selfInfo.setFriendsCount(info.getFriendsCount());
			selfInfo.setLookmeCount(info.getLookmeCount());
			selfInfo.setMyTopicCount(info.getMyTopicCount());
			selfInfo.setJoinedTopicCount(info.getJoinedTopicCount());
			selfInfo.setPhotoWall(info.getPhotoWall());
			selfInfo.setCreateTime(info.getCreateTime());
			selfInfo.setFollowbuscount(info.getFollowbuscount());
			selfInfo.setRadar(info.getRadar());
			selfInfo.setAccounttype(info.getAccounttype());
		}
	}

	/**
	 * Builds a new SelfInfo and leaves the cached profile untouched. Version and friends count are
	 * not mapped from HUserInfo. The head image name is turned into a URL by OSSUtil.
	 */
	public SelfInfo translateToSelfInfo(HUserInfo info) {
		SelfInfo selfInfo = new SelfInfo();
		selfInfo.setNickname(info.getNickname());
		selfInfo.setAccountid(info.getAccountid());
		selfInfo.setSex(new UnsignedByte((short) info.getGender()));
		String head = OSSUtil.parserHeadNameToUrl(info.getHeadimage());
		selfInfo.setHeadimage(head);
		selfInfo.setOneselfwords(info.getOneselfwords());
		selfInfo.setSchool(info.getSchool());
		selfInfo.setHometown(info.getHometown());
		selfInfo.setBirthday(info.getBirthday());
		selfInfo.setAge(new UnsignedByte((short) info.getAge()));
		selfInfo.setLiveplace(info.getLiveplace());
		selfInfo.setHeight(info.getHeight());
		selfInfo.setWeight(info.getWeight());
		selfInfo.setJob(info.getJob());
		selfInfo.setCarePeopleCount(new UnsignedInt(info.getFollowmancount()));
		selfInfo.setFansCount(new UnsignedInt(info.getFanscount()));
		selfInfo.setLookmeCount(new UnsignedInt(info.getLookmecount()));
		selfInfo.setMyTopicCount(new UnsignedInt(info.getMytopiccount()));
		selfInfo.setJoinedTopicCount(new UnsignedInt(info.getJointopiccount()));
		// A new SelfInfo may have no photo wall list, and the OSSUtil call below fills the list it
		// is given, so one must exist first.
		if (selfInfo.getPhotoWall() == null) {
			selfInfo.setPhotoWall(new ArrayList<String>());
		}
		if ((info.getPhotowall() != null) && !(info.getPhotowall().isEmpty())) {
			OSSUtil.parserPhotoWallListToUrl(info.getPhotowall(),
					selfInfo.getPhotoWall());
		}
		selfInfo.setCreateTime(info.getCreatetime());
		selfInfo.setFollowbuscount(new UnsignedByte((short) info
				.getFollowbuscount()));
		selfInfo.setRadar(new UnsignedByte((short) info.getRadar()));
		selfInfo.setAccounttype(new UnsignedInt(Long.valueOf(info.getAccounttype())));
		selfInfo.setStatus(info.getStatus());

		// Only a uin that parses to a non-zero number sets the uid. For example, "12345" gives uid
		// 12345, while a parse failure or 0 leaves the uid at the SelfInfo default.
		long uid = 0;
		try {
			uid = Long.valueOf(info.getUin());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (uid != 0) {
			selfInfo.setUid(new UnsignedInt(uid));
		}

		return selfInfo;
	}

	/**
	 * Applies the same mapping as translateToSelfInfo, but writes into the cached SelfInfo instead
	 * of a new one.
	 */
	public void setSelfInfo(HUserInfo info) {
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		if (info != null) {
			SelfInfo selfInfo = mUserInfo.getSelfInfo();
			selfInfo.setNickname(info.getNickname());
			selfInfo.setAccountid(info.getAccountid());
			selfInfo.setSex(new UnsignedByte((short) info.getGender()));
			String head = OSSUtil.parserHeadNameToUrl(info.getHeadimage());
			selfInfo.setHeadimage(head);
			selfInfo.setOneselfwords(info.getOneselfwords());
			selfInfo.setSchool(info.getSchool());
			selfInfo.setHometown(info.getHometown());
			selfInfo.setBirthday(info.getBirthday());
			selfInfo.setAge(new UnsignedByte((short) info.getAge()));
			selfInfo.setLiveplace(info.getLiveplace());
			selfInfo.setHeight(info.getHeight());
			selfInfo.setWeight(info.getWeight());
			selfInfo.setJob(info.getJob());
			selfInfo.setCarePeopleCount(new UnsignedInt(info.getFollowmancount()));
			selfInfo.setFansCount(new UnsignedInt(info.getFanscount()));
			selfInfo.setLookmeCount(new UnsignedInt(info.getLookmecount()));
			selfInfo.setMyTopicCount(new UnsignedInt(info.getMytopiccount()));
			selfInfo.setJoinedTopicCount(new UnsignedInt(info.getJointopiccount()));
			ArrayList<String> pw = selfInfo.getPhotoWall();
			if (selfInfo.getPhotoWall() == null) {
				pw = new ArrayList<String>();
				selfInfo.setPhotoWall(pw);
			}
			// Emptying the existing list first stops photo URLs from an earlier call from piling
			// up alongside the new ones.
			pw.clear();
			if ((info.getPhotowall() != null) && !(info.getPhotowall().isEmpty())) {
				OSSUtil.parserPhotoWallListToUrl(info.getPhotowall(), selfInfo.getPhotoWall());
			}
			selfInfo.setCreateTime(info.getCreatetime());
			selfInfo.setFollowbuscount(new UnsignedByte((short) info.getFollowbuscount()));
			selfInfo.setRadar(new UnsignedByte((short) info.getRadar()));
			selfInfo.setAccounttype(new UnsignedInt(Long.valueOf(info.getAccounttype())));
			selfInfo.setStatus(info.getStatus());

			long uid = 0;
			try {
				uid = Long.valueOf(info.getUin());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (uid != 0) {
				selfInfo.setUid(new UnsignedInt(uid));
			}
		}
	}

	/**
	 * Copies only the identity, head image, version, counters, followed-bus count and account
	 * type. Text profile fields such as school or job keep whatever was cached before.
	 */
	public void setSelfInfoFromLoginRsp(SelfInfo info) {
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		if (info != null) {
			SelfInfo selfInfo = mUserInfo.getSelfInfo();
			selfInfo.setNickname(info.getNickname());
			selfInfo.setUid(info.getUid());
			selfInfo.setAccountid(info.getAccountid());
			selfInfo.setSex(info.getSex());
			selfInfo.setHeadimage(info.getHeadimage());
			selfInfo.setVersion(info.getVersion());
			selfInfo.setCarePeopleCount(info.getCarePeopleCount());
			selfInfo.setFansCount(info.getFansCount());
			selfInfo.setFriendsCount(info.getFriendsCount());
			selfInfo.setLookmeCount(info.getLookmeCount());
			selfInfo.setMyTopicCount(info.getMyTopicCount());
			selfInfo.setJoinedTopicCount(info.getJoinedTopicCount());
			selfInfo.setFollowbuscount(info.getFollowbuscount());
			selfInfo.setAccounttype(info.getAccounttype());
		}
	}

	/**
	 * info must not be null, since its getters are called without a check. Its four fields are
	 * copied into the cached record, which is created if absent.
	 */
	public void setLatestLoginInfo(LastestLoginedUserInfo info) {
		if (mLastestUser == null) {
			mLastestUser = new LastestLoginedUserInfo();
		}
		mLastestUser.setAccountName(info.getAccountName());
		mLastestUser.setBaseInfo(info.getBaseInfo());
		mLastestUser.setLogintime(info.getLogintime());
		mLastestUser.setPwdMd5(info.getPwdMd5());
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	/**
	 * Only the SelfInfo part of info is merged, through setSelfInfo(SelfInfo). A null argument
	 * leaves the cache unchanged.
	 */
	public void setUserInfo(UserInfo info) {
		if (info != null) {
			setSelfInfo(info.getSelfInfo());
		}
	}

	public LastestLoginedUserInfo getLastestLoginInfo() {
		return mLastestUser;
	}

	/**
	 * Returns null when no profile is cached. Otherwise every numeric wrapper and the photo wall
	 * list are newly built, so changing them on the copy does not touch the cache. The cached uid,
	 * sex, version, age, counters, follow-bus count and photo wall must be non-null because their
	 * values are read directly. Radar, account type and status keep the new object's defaults.
	 */
	public UserInfo deepClone() {
		if (mUserInfo != null) {
			UserInfo info = new UserInfo();
			SelfInfo selfInfo = mUserInfo.getSelfInfo();
			info.getSelfInfo().setNickname(selfInfo.getNickname());
			info.getSelfInfo().setUid(
					new UnsignedInt(selfInfo.getUid().getValue()));
			info.getSelfInfo().setAccountid(selfInfo.getAccountid());
			info.getSelfInfo().setSex(
					new UnsignedByte(selfInfo.getSex().getValue()));
			info.getSelfInfo().setHeadimage(selfInfo.getHeadimage());
			info.getSelfInfo().setVersion(
					new UnsignedInt(selfInfo.getVersion().getValue()));
			info.getSelfInfo().setOneselfwords(selfInfo.getOneselfwords());
			info.getSelfInfo().setSchool(selfInfo.getSchool());
			info.getSelfInfo().setHometown(selfInfo.getHometown());
			info.getSelfInfo().setBirthday(selfInfo.getBirthday());
			info.getSelfInfo().setAge(
					new UnsignedByte(selfInfo.getAge().getValue()));
			info.getSelfInfo().setLiveplace(selfInfo.getLiveplace());
			info.getSelfInfo().setHeight(selfInfo.getHeight());
			info.getSelfInfo().setWeight(selfInfo.getWeight());
			info.getSelfInfo().setJob(selfInfo.getJob());
			info.getSelfInfo().setCarePeopleCount(
					new UnsignedInt(selfInfo.getCarePeopleCount().getValue()));
			info.getSelfInfo().setFansCount(
					new UnsignedInt(selfInfo.getFansCount().getValue()));
			info.getSelfInfo().setFriendsCount(
					new UnsignedInt(selfInfo.getFriendsCount().getValue()));
			info.getSelfInfo().setLookmeCount(
					new UnsignedInt(selfInfo.getLookmeCount().getValue()));
			info.getSelfInfo().setMyTopicCount(
					new UnsignedInt(selfInfo.getMyTopicCount().getValue()));
			info.getSelfInfo().setJoinedTopicCount(
					new UnsignedInt(selfInfo.getJoinedTopicCount().getValue()));
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < selfInfo.getPhotoWall().size(); i++) {
				list.add(selfInfo.getPhotoWall().get(i));
			}
			info.getSelfInfo().setPhotoWall(list);
			info.getSelfInfo().setCreateTime(selfInfo.getCreateTime());
			info.getSelfInfo().setFollowbuscount(
					new UnsignedByte(selfInfo.getFollowbuscount().getValue()));
			return info;
		}
		return null;
	}

	public StationResultInfo getStationResultInfo() {
		return mStationResultInfo;
	}

	/**
	 * A null info is ignored. Otherwise its five fields are copied into the stored result, which
	 * is created on first use.
	 */
	public void setStationResultInfo(StationResultInfo info) {
		if (info != null) {
			if (mStationResultInfo == null) {
				mStationResultInfo = new StationResultInfo();
			}
			mStationResultInfo.setStation(info.getStation());
			mStationResultInfo.setLines(info.getLines());
			mStationResultInfo.setLongitude(info.getLongitude());
			mStationResultInfo.setLatitude(info.getLatitude());
			mStationResultInfo.setSelLine(info.getSelLine());
		}
	}

	// Finds the line with the same name but a different id as the selected one
	// and makes it the selected line.
	public BusLineInfo getContraryLineInfo() {
		// getSelLine must be a valid index into lines, or the get below throws. Example: lines [A
		// id1, B id2, A id3] with selection 0 returns the entry at index 2 and sets the selection
		// to 2. A second call then finds index 0 again. When nothing matches, the method returns
		// null and the selection stays as it was.
		BusLineInfo info = null;
		if (mStationResultInfo != null) {
			List<BusLineInfo> lines = mStationResultInfo.getLines();
			if ((lines != null) && (lines.size() > 0)) {
				BusLineInfo curLineInfo = lines.get(mStationResultInfo
						.getSelLine());
				for (int i = 0; i < lines.size(); i++) {
					BusLineInfo infoTemp = lines.get(i);
					if ((infoTemp != null)
							&& infoTemp.getLineName().equals(
									curLineInfo.getLineName())
							&& !(infoTemp.getLineId().equals(curLineInfo
									.getLineId()))) {
						info = infoTemp;
						int contraryIndex = i;
						mStationResultInfo.setSelLine(contraryIndex);
						break;
					}
				}
			}
		}
		return info;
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

	public String getRc4Key() {
		return rc4Key;
	}

	public void setRc4Key(String rc4Key) {
		this.rc4Key = rc4Key;
	}

	public long getServertime() {
		return servertime;
	}

	/**
	 * Also stores how far the server clock is ahead of the local clock, in the units of
	 * Utility.getCurrentTS. For example, server 1000 and local 990 give a delta of 10, which can
	 * be added to a local timestamp to estimate server time.
	 */
	public void setServertime(long servertime) {
		this.servertime = servertime;
		this.deltaServerTime = servertime - Utility.getCurrentTS();
	}

	public long getDeltaServerTime() {
		return deltaServerTime;
	}

	/**
	 * Overwrites the offset directly and leaves servertime as it was.
	 */
	public void setDeltaServerTime(long deltaServerTime) {
		this.deltaServerTime = deltaServerTime;
	}
}
