// Stand-in for the app's webapp HTTP server (not in the repository), used by HttpMsgModule and OSS:
// every endpoint they call, on the loopback port that server_config.xml gives for "webapp", over the
// stand-in program's in-memory data (accounts in Store; topics, contacts, positions and tribes here).
package standin;

import com.google.gson.Gson;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.util.BlowFishECB;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests carry accountid and token (Blowfish of "pwdMd5:seconds" with the account's tokenKey,
 * within TOKEN_WINDOW_S of the server clock); "params", where sent, is "k=v&..." under Blowfish with
 * the dataKey. Replies are JSON with result (0 ok) and errmsg; lists are paged by pos.
 */
public class Web {
	static final int PORT = 19180;
	static final int PAGE = 20;
	static final int TOKEN_WINDOW_S = 600;
	/** Users whose positions come this close to a tribe count as its visitors. */
	static final int TRIBE_RANGE_M = 1000;
	private static final Gson sGson = new Gson();

	/** A failed request: its result code and errmsg go back to the app. */
	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int result;

		Fail(int result, String errmsg) {
			super(errmsg);
			this.result = result;
		}
	}

	/** One request: query and form values, the caller's account and the decrypted params. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, String> params = new HashMap<>();
		final HttpExchange ex;
		Store.Account me;

		Req(HttpExchange ex) {
			this.ex = ex;
		}

		String s(String key) {
			String v = params.containsKey(key) ? params.get(key) : p.get(key);
			return v == null ? "" : v;
		}

		int i(String key) {
			try {
				return Integer.parseInt(s(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		long l(String key) {
			try {
				return Long.parseLong(s(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	interface Handler {
		Object serve(Req r) throws Exception;
	}

	// ---------------------------------------------------------------- data

	static class Topic {
		long topicid;
		String accountid;
		String content, bgurl, mediaurl;
		int createtime, topictype, fontcolor;
		final List<Floor> floors = new ArrayList<>();
		final Map<String, Integer> likes = new LinkedHashMap<>();
	}

	static class Floor {
		int floorid, dstfloorid, time;
		String accountid, comment;
	}

	/** What the web side keeps of an account besides its profile fields in Store. */
	static class Profile {
		String radaraddress = "";
		String welcomewords1 = "", welcomewords2 = "";
		int radargender = 2;
		List<String> wifilist = new ArrayList<>(), btlist = new ArrayList<>();
		/** Last reported position: microdegrees, locate type, seconds; time 0 when none. */
		long lon, lat;
		String locatetype = "";
		int coordtime;
	}

	static class Tribe {
		String tribeid, tribename, tribeimage, address, desc;
		long lon, lat;
		final Map<String, Integer> visitors = new HashMap<>();
	}

	private static final List<Topic> sTopics = new ArrayList<>();
	private static long sNextTopicId = 1;
	private static final Map<String, Profile> sProfiles = new HashMap<>();
	/** who -> (whom -> seconds): follows, black lists, and (viewed -> (viewer -> seconds)) looks. */
	private static final Map<String, Map<String, Integer>> sFollows = new HashMap<>();
	private static final Map<String, Map<String, Integer>> sBlacks = new HashMap<>();
	private static final Map<String, Map<String, Integer>> sLooks = new HashMap<>();
	private static final List<Tribe> sTribes = new ArrayList<>();
	private static final List<String> sReports = new ArrayList<>();
	/** The profile fields that setuserinfo may change. */
	private static final List<String> USER_FIELDS = List.of("headimage", "nickname", "birthday", "hometown", "liveplace",
			"job", "weight", "height", "school", "oneselfwords", "photowall");

	public static void start(File tribes) throws IOException {
		for (String line : Files.readAllLines(tribes.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || f.length < 7) {
				continue;
			}
			Tribe t = new Tribe();
			t.tribeid = f[0];
			t.tribename = f[1];
			t.tribeimage = f[2];
			t.address = f[3];
			t.desc = f[4];
			t.lat = Math.round(Double.parseDouble(f[5]) * 1000000);
			t.lon = Math.round(Double.parseDouble(f[6]) * 1000000);
			sTribes.add(t);
		}
		loadRadio(new File(tribes.getParentFile(), "radio.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		route(server, "/gettopicslist", Web::getTopicsList);
		route(server, "/createtopic", Web::createTopic);
		route(server, "/gettopicinfo", Web::getTopicInfo);
		route(server, "/getcommentinfo", Web::getCommentInfo);
		route(server, "/comment", Web::comment);
		route(server, "/deltopic", Web::delTopic);
		route(server, "/getcreatetopics", Web::getCreateTopics);
		route(server, "/getjointopics", Web::getJoinTopics);
		route(server, "/report", Web::report);
		route(server, "/getsmalluserinfos", Web::getSmallUserInfos);
		route(server, "/getuserinfo", Web::getUserInfo);
		route(server, "/setuserinfo", Web::setUserInfo);
		route(server, "/getcontactslist", Web::getContactsList);
		route(server, "/followuserctl", Web::followUserCtl);
		route(server, "/modifyblacklist", Web::modifyBlackList);
		route(server, "/getradarparam", Web::getRadarParam);
		route(server, "/setradarparam", Web::setRadarParam);
		route(server, "/radarctl", Web::radarCtl);
		route(server, "/updatecoord", Web::updateCoord);
		route(server, "/updatewilist", r -> {
			profile(r.me).wifilist = split(r.s("wifilist"));
			return ok();
		});
		route(server, "/updatebtlist", r -> {
			profile(r.me).btlist = split(r.s("btlist"));
			return ok();
		});
		// the bottle check answers with the envelope alone
		route(server, "/getbottle", r -> ok());
		route(server, "/getnearuserlist", Web::getNearUserList);
		route(server, "/getneartribelist", Web::getNearTribeList);
		route(server, "/gettribeuserlist", Web::getTribeUserList);
		route(server, "/getosstoken", Web::getOssToken);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("I/Web: webapp on 127.0.0.1:" + PORT + ", " + sTribes.size() + " tribes");
	}

	// ---------------------------------------------------------------- topics

	/**
	 * The station's own programme: an account that no one can log in to (its nickname on the first
	 * line) and its audio topics (topictype 1), which list type 4 returns.
	 */
	private static void loadRadio(File programme) throws IOException {
		Store.Account station = null;
		for (String line : Files.readAllLines(programme.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || line.isEmpty()) {
				continue;
			}
			if (station == null) {
				station = Store.addAccount("radio", Store.randomKey());
				station.profile.put("nickname", line);
				continue;
			}
			Topic t = new Topic();
			t.topicid = sNextTopicId++;
			t.accountid = station.accountId;
			t.content = f[0];
			t.bgurl = f[1];
			t.mediaurl = f[2];
			t.topictype = 1;
			t.createtime = now();
			sTopics.add(t);
		}
	}

	private static Object getTopicsList(Req r) throws Fail {
		String type = r.s("type");
		List<Topic> list = new ArrayList<>();
		for (Topic t : sTopics) {
			boolean radio = t.topictype == 1;
			if ("4".equals(type) ? radio
					: !radio && (!"0".equals(type) || follows(r.me.accountId, t.accountid))) {
				list.add(t);
			}
		}
		if ("2".equals(type)) {
			// 推荐: most likes and comments first
			list.sort(Comparator.comparingInt((Topic t) -> t.likes.size() + t.floors.size()).reversed());
		} else if (!"0".equals(type) && !"3".equals(type) && !"4".equals(type)) {
			throw new Fail(1, "unknown topic list type " + type);
		}
		List<Object> topics = new ArrayList<>();
		for (Topic t : page(list, r.i("pos"), PAGE)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("topicid", t.topicid);
			m.put("accountid", t.accountid);
			m.put("like", t.likes.containsKey(r.me.accountId) ? 1 : 0);
			m.put("topicdata", topicData(t));
			topics.add(m);
		}
		return ok("count", topics.size(), "topics", topics);
	}

	private static Object createTopic(Req r) {
		Topic t = new Topic();
		t.topicid = sNextTopicId++;
		t.accountid = r.me.accountId;
		t.content = r.s("content");
		t.bgurl = r.s("bgurl");
		t.mediaurl = r.s("mediaurl");
		t.fontcolor = r.i("fontcolor");
		t.topictype = r.i("type");
		t.createtime = now();
		// newest first
		sTopics.add(0, t);
		return ok("topicid", t.topicid);
	}

	private static Object getTopicInfo(Req r) throws Fail {
		Topic t = topic(r.l("topicid"));
		return ok("accountid", t.accountid, "like", t.likes.containsKey(r.me.accountId) ? 1 : 0, "topicdata", topicData(t));
	}

	private static Object getCommentInfo(Req r) throws Fail {
		Topic t = topic(r.l("topicid"));
		List<Object> infos = new ArrayList<>();
		for (Floor f : page(t.floors, r.i("pos"), PAGE)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("floorid", f.floorid);
			m.put("comment", f.comment);
			m.put("commenttime", f.time);
			m.put("srcaccountid", f.accountid);
			m.put("dstfloorid", f.dstfloorid);
			Floor dst = f.dstfloorid > 0 ? t.floors.get(f.dstfloorid - 1) : null;
			Store.Account dstAcc = dst == null ? null : Store.byAccountId(dst.accountid);
			m.put("dstaccountid", dst == null ? "" : dst.accountid);
			m.put("dstnickname", dstAcc == null ? "" : dstAcc.get("nickname"));
			m.put("dstfloor", dst == null ? "" : dst.comment);
			infos.add(m);
		}
		return ok("count", infos.size(), "commentinfo", infos);
	}

	/** type 0 likes the topic (once), type 1 comments on it or on floor dstfloorid. */
	private static Object comment(Req r) throws Exception {
		Topic t = topic(r.l("topicid"));
		int type = r.i("type");
		int floorid = 0;
		String text = "";
		if (type == 0) {
			if (t.likes.containsKey(r.me.accountId)) {
				throw new Fail(1, "已经赞过了");
			}
			t.likes.put(r.me.accountId, now());
		} else if (type == 1) {
			int dst = r.i("dstfloorid");
			if (dst < 0 || dst > t.floors.size()) {
				throw new Fail(1, "评论的楼层不存在");
			}
			Floor f = new Floor();
			f.floorid = t.floors.size() + 1;
			f.dstfloorid = dst;
			f.accountid = r.me.accountId;
			f.comment = r.s("comment");
			f.time = now();
			t.floors.add(f);
			floorid = f.floorid;
			text = f.comment;
		} else {
			throw new Fail(1, "unknown comment type " + type);
		}
		Store.Account owner = Store.byAccountId(t.accountid);
		if (owner != r.me) {
			// InteractionNotify 221; kept for the owner until it logs in
			Frame notify = new Frame(MsgId.MESSAGE_TOPIC_INTERACTION_NOTIFY_ID.getValue(), 0, r.me.uid, owner.uid).str(r.me.get("nickname")).i64(t.topicid).u8(type).i32(now());
			if (type == 1) {
				notify.u32(floorid).str(text);
			}
			Store.pushOrQueue(owner.uid, notify.bytes());
		}
		return ok("floorid", floorid);
	}

	private static Object delTopic(Req r) throws Fail {
		Topic t = topic(r.l("topicid"));
		if (!t.accountid.equals(r.me.accountId)) {
			throw new Fail(1, "只能删除自己的话题");
		}
		sTopics.remove(t);
		return ok();
	}

	private static Object getCreateTopics(Req r) {
		List<Topic> mine = new ArrayList<>();
		for (Topic t : sTopics) {
			if (t.accountid.equals(r.s("targetid"))) {
				mine.add(t);
			}
		}
		List<Object> topics = new ArrayList<>();
		for (Topic t : page(mine, r.i("pos"), PAGE)) {
			topics.add(map("topicid", t.topicid, "topicdata", topicData(t), "like", t.likes.containsKey(r.me.accountId) ? 1 : 0));
		}
		return ok("count", topics.size(), "topics", topics);
	}

	/** The likes and comments the target gave on others' topics, newest first. */
	private static Object getJoinTopics(Req r) {
		List<Map<String, Object>> all = new ArrayList<>();
		String target = r.s("targetid");
		for (Topic t : sTopics) {
			if (t.accountid.equals(target)) {
				continue;
			}
			if (t.likes.containsKey(target)) {
				all.add(joined(t, 0, 0, "", t.likes.get(target)));
			}
			for (Floor f : t.floors) {
				if (f.accountid.equals(target)) {
					all.add(joined(t, 1, f.floorid, f.comment, f.time));
				}
			}
		}
		all.sort(Comparator.comparingInt((Map<String, Object> m) -> (Integer) m.get("commenttime")).reversed());
		List<Map<String, Object>> topics = page(all, r.i("pos"), PAGE);
		return ok("count", topics.size(), "topics", topics);
	}

	private static Object report(Req r) {
		sReports.add(r.me.accountId + " reports type " + r.s("type") + ": " + r.s("id1") + " " + r.s("id2"));
		System.out.println("I/Web: " + sReports.get(sReports.size() - 1));
		return ok();
	}

	private static Map<String, Object> topicData(Topic t) {
		return map("content", t.content, "createtime", t.createtime, "bgurl", t.bgurl, "likecount", t.likes.size(),
				"floorcount", t.floors.size(), "topictype", t.topictype, "mediaurl", t.mediaurl, "fontcolor", t.fontcolor);
	}

	private static Map<String, Object> joined(Topic t, int type, int floorid, String comment, int time) {
		return map("topicid", t.topicid, "content", t.content, "bgurl", t.bgurl, "comment", comment, "commenttime", time,
				"floorid", floorid, "commenttype", type, "mediaurl", t.mediaurl, "topictype", t.topictype, "fontcolor", t.fontcolor);
	}

	private static Topic topic(long topicid) throws Fail {
		for (Topic t : sTopics) {
			if (t.topicid == topicid) {
				return t;
			}
		}
		throw new Fail(1, "话题不存在");
	}

	// ---------------------------------------------------------------- users and contacts

	private static Object getSmallUserInfos(Req r) {
		List<Object> infos = new ArrayList<>();
		for (String id : new LinkedHashSet<>(split(r.s("accountids")))) {
			Store.Account a = Store.byAccountId(id);
			if (a != null) {
				infos.add(small(a));
			}
		}
		return ok("count", infos.size(), "smalluserinfos", infos);
	}

	/**
	 * type "0" finds the target by account id, "1" by uid; looking at another counts as a look,
	 * which the target hears of.
	 */
	private static Object getUserInfo(Req r) throws Exception {
		Store.Account a = "1".equals(r.s("type")) ? Store.byUid(r.l("targetid")) : Store.byAccountId(r.s("targetid"));
		if (a == null) {
			throw new Fail(1, "用户不存在");
		}
		if (a != r.me) {
			relation(sLooks, a.accountId).put(r.me.accountId, now());
			// SystemTipNotify 501 type 0 (someone looked at you) to the target, if online
			Store.push(a.uid, new Frame(MsgId.MESSAGE_SYSTEMTIP_NOTIFY_ID.getValue(), 0, r.me.uid, a.uid).u8(0).bytes());
		}
		Map<String, Object> u = small(a);
		u.put("uin", Base64.getEncoder().encodeToString(rc4(String.valueOf(a.uid).getBytes(StandardCharsets.UTF_8),
				r.me.rc4Key.getBytes(StandardCharsets.UTF_8))));
		u.put("isfollow", follows(r.me.accountId, a.accountId) ? 1 : 0);
		for (String field : List.of("school", "hometown", "birthday", "liveplace", "height", "weight", "job", "photowall")) {
			u.put(field, a.get(field));
		}
		Map<String, Integer> counts = counters(a);
		for (String field : List.of("followmancount", "fanscount", "lookmecount", "mytopiccount", "jointopiccount",
				"followbuscount")) {
			u.put(field, counts.get(field));
		}
		u.put("radar", a.num("radar"));
		u.put("status", a.num("status"));
		u.put("createtime", a.createTime);
		return ok("userinfo", u);
	}

	private static Object setUserInfo(Req r) {
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (USER_FIELDS.contains(e.getKey())) {
				r.me.profile.put(e.getKey(), e.getValue());
			}
		}
		r.me.version++;
		return ok();
	}

	/** type 0 follows, 1 fans, 3 black list, 4 who looked at me; newest first. */
	private static Object getContactsList(Req r) throws Fail {
		String me = r.me.accountId;
		Map<String, Integer> rel;
		switch (r.s("type")) {
		case "0": rel = relation(sFollows, me); break;
		case "1": rel = fans(me); break;
		case "3": rel = relation(sBlacks, me); break;
		case "4": rel = relation(sLooks, me); break;
		default: throw new Fail(1, "unknown contacts type " + r.s("type"));
		}
		List<Map.Entry<String, Integer>> list = new ArrayList<>(rel.entrySet());
		list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		List<Object> users = new ArrayList<>();
		List<Object> relations = new ArrayList<>();
		for (Map.Entry<String, Integer> e : page(list, r.i("pos"), PAGE)) {
			Store.Account a = Store.byAccountId(e.getKey());
			users.add(small(a));
			// 1: I follow them, 2: they follow me, 3: both
			int type = (follows(me, a.accountId) ? 1 : 0) | (follows(a.accountId, me) ? 2 : 0);
			relations.add(map("accountid", a.accountId, "type", type, "timestamp", e.getValue()));
		}
		return ok("count", users.size(), "simpleuserinfos", users, "relationships", relations);
	}

	/** badd 1 follows the target, 0 stops; the target hears of it by FollowNotify. */
	private static Object followUserCtl(Req r) throws Exception {
		Store.Account a = Store.byAccountId(r.s("targetid"));
		if (a == null || a == r.me) {
			throw new Fail(1, "不能关注该用户");
		}
		Map<String, Integer> mine = relation(sFollows, r.me.accountId);
		boolean add = r.i("badd") == 1;
		if (add == mine.containsKey(a.accountId)) {
			return ok();
		}
		if (add) {
			mine.put(a.accountId, now());
		} else {
			mine.remove(a.accountId);
		}
		// FollowNotify 113 to the target, if online: its next login brings the counts anyway
		Store.push(a.uid, new Frame(MsgId.MESSAGE_BEFOLLOWED_NOTIFY_ID.getValue(), 0, r.me.uid, a.uid).u8(add ? 0 : 1).bytes());
		return ok();
	}

	/** type 0 adds the target to the caller's black list, 1 takes it off. */
	private static Object modifyBlackList(Req r) throws Fail {
		Store.Account a = Store.byAccountId(r.s("targetid"));
		if (a == null || a == r.me) {
			throw new Fail(1, "用户不存在");
		}
		if (r.i("type") == 0) {
			relation(sBlacks, r.me.accountId).put(a.accountId, now());
		} else {
			relation(sBlacks, r.me.accountId).remove(a.accountId);
		}
		return ok();
	}

	/** The account's counters, as the gate's login reply and getuserinfo carry them; under Web's lock. */
	static Map<String, Integer> counters(Store.Account a) {
		String accountid = a.accountId;
		int friends = 0;
		for (String other : relation(sFollows, accountid).keySet()) {
			friends += follows(other, accountid) ? 1 : 0;
		}
		int created = 0;
		LinkedHashSet<Long> joined = new LinkedHashSet<>();
		for (Topic t : sTopics) {
			if (t.accountid.equals(accountid)) {
				created++;
				continue;
			}
			if (t.likes.containsKey(accountid)) {
				joined.add(t.topicid);
			}
			for (Floor f : t.floors) {
				if (f.accountid.equals(accountid)) {
					joined.add(t.topicid);
				}
			}
		}
		int[] counts = {relation(sFollows, accountid).size(), fans(accountid).size(), friends,
				relation(sLooks, accountid).size(), created, joined.size(), Rtbus.followCount(accountid)};
		String[] fields = {"followmancount", "fanscount", "friendscount", "lookmecount", "mytopiccount", "jointopiccount",
				"followbuscount"};
		Map<String, Integer> m = new HashMap<>();
		for (int i = 0; i < fields.length; i++) {
			m.put(fields[i], counts[i]);
		}
		return m;
	}

	private static boolean follows(String who, String whom) {
		return relation(sFollows, who).containsKey(whom);
	}

	private static Map<String, Integer> fans(String accountid) {
		Map<String, Integer> fans = new HashMap<>();
		for (Map.Entry<String, Map<String, Integer>> e : sFollows.entrySet()) {
			Integer time = e.getValue().get(accountid);
			if (time != null) {
				fans.put(e.getKey(), time);
			}
		}
		return fans;
	}

	private static Map<String, Integer> relation(Map<String, Map<String, Integer>> all, String accountid) {
		return all.computeIfAbsent(accountid, k -> new HashMap<>());
	}

	static Map<String, Object> small(Store.Account a) {
		return map("accountid", a.accountId, "nickname", a.get("nickname"), "headimage", a.get("headimage"),
				"oneselfwords", a.get("oneselfwords"), "gender", a.num("sex"), "age", age(a.get("birthday")),
				"accounttype", a.num("accounttype"));
	}


	static Profile profile(Store.Account a) {
		return sProfiles.computeIfAbsent(a.accountId, k -> new Profile());
	}

	private static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- radar

	private static Object getRadarParam(Req r) {
		Profile pf = profile(r.me);
		return ok("radarparam", map("welcomewords1", pf.welcomewords1, "welcomewords2", pf.welcomewords2, "gender", pf.radargender));
	}

	private static Object setRadarParam(Req r) {
		Profile pf = profile(r.me);
		pf.welcomewords1 = r.s("welcomewords1");
		pf.welcomewords2 = r.s("welcomewords2");
		pf.radargender = r.i("gender");
		return ok();
	}

	private static Object radarCtl(Req r) {
		r.me.profile.put("radar", r.i("radar") == 1 ? "1" : "0");
		profile(r.me).radaraddress = r.s("address");
		return ok();
	}

	// ---------------------------------------------------------------- positions, nearby, tribes

	/** lon and lat in microdegrees; a position near a tribe makes the caller its visitor. */
	private static Object updateCoord(Req r) throws Fail {
		long lon = r.l("lon"), lat = r.l("lat");
		if (lon == 0 || lat == 0) {
			throw new Fail(1, "坐标无效");
		}
		Profile pf = profile(r.me);
		pf.lon = lon;
		pf.lat = lat;
		pf.locatetype = r.s("type");
		pf.coordtime = now();
		for (Tribe t : sTribes) {
			if (distance(lon, lat, t.lon, t.lat) <= TRIBE_RANGE_M) {
				t.visitors.put(r.me.accountId, pf.coordtime);
			}
		}
		return ok();
	}

	/** gender 0 or 1 keeps that gender only (2 both); lastappeartime in minutes; nearest first. */
	private static Object getNearUserList(Req r) throws Fail {
		Profile mine = located(r.me);
		int gender = r.i("gender");
		int since = now() - r.i("lastappeartime") * 60;
		List<Map<String, Object>> all = new ArrayList<>();
		for (Store.Account a : Store.accounts()) {
			Profile pf = profile(a);
			if (a != r.me && pf.coordtime > 0 && pf.coordtime >= since && (gender == 2 || a.num("sex") == gender)) {
				all.add(nearUser(a, mine));
			}
		}
		all.sort(Comparator.comparingInt(m -> (Integer) m.get("distance")));
		List<Map<String, Object>> users = page(all, r.i("pos"), r.i("wantcount"));
		return ok("count", users.size(), "userlist", users);
	}

	/** A NearUserInfo of a, with its distance in metres from the position from. */
	static Map<String, Object> nearUser(Store.Account a, Profile from) {
		Profile pf = profile(a);
		Map<String, Object> m = small(a);
		m.put("distance", pf.coordtime == 0 || from.coordtime == 0 ? 0 : distance(from.lon, from.lat, pf.lon, pf.lat));
		m.put("locatetype", "gps".equals(pf.locatetype) ? 1 : 0);
		m.put("radar", a.num("radar"));
		m.put("updatetime", pf.coordtime);
		return m;
	}

	private static Object getNearTribeList(Req r) throws Fail {
		Profile mine = located(r.me);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Tribe t : sTribes) {
			all.add(map("tribeid", t.tribeid, "tribename", t.tribename, "tribeimage", t.tribeimage, "address", t.address,
					"desc", t.desc, "distance", distance(mine.lon, mine.lat, t.lon, t.lat), "usercount", t.visitors.size()));
		}
		all.sort(Comparator.comparingInt(m -> (Integer) m.get("distance")));
		List<Map<String, Object>> tribes = page(all, r.i("pos"), r.i("wantcount"));
		return ok("count", tribes.size(), "tribelist", tribes);
	}

	/** The tribe's visitors, the latest first. */
	private static Object getTribeUserList(Req r) throws Fail {
		Tribe tribe = null;
		for (Tribe t : sTribes) {
			if (t.tribeid.equals(r.s("tribeid"))) {
				tribe = t;
			}
		}
		if (tribe == null) {
			throw new Fail(1, "部落不存在");
		}
		List<Map.Entry<String, Integer>> list = new ArrayList<>(tribe.visitors.entrySet());
		list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		List<Object> users = new ArrayList<>();
		for (Map.Entry<String, Integer> e : page(list, r.i("pos"), r.i("wantcount"))) {
			Map<String, Object> m = small(Store.byAccountId(e.getKey()));
			m.put("updatetime", e.getValue());
			users.add(m);
		}
		return ok("count", users.size(), "userlist", users);
	}

	static Profile located(Store.Account a) throws Fail {
		Profile pf = profile(a);
		if (pf.coordtime == 0) {
			throw new Fail(1, "请先定位");
		}
		return pf;
	}

	/** Metres between two positions in microdegrees (haversine). */
	static int distance(long lon1, long lat1, long lon2, long lat2) {
		double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
		double dp = p2 - p1, dl = Math.toRadians((lon2 - lon1) / 1e6);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	// ---------------------------------------------------------------- OSS signature

	/**
	 * Signs one OSS request for the caller (body: the Authorization value). Writes are allowed under
	 * the caller's own "<accountid>/" keys only.
	 */
	private static Object getOssToken(Req r) throws Fail {
		String resource = r.s("resource");
		String method = r.s("method");
		String[] parts = resource.split("/", 4);
		if (!"GET".equals(method) && (parts.length < 4 || !parts[2].equals(r.me.accountId))) {
			throw new Fail(1, "no right to " + method + " " + resource);
		}
		return Oss.sign(method, Oss.header(r.ex, "Content-Md5"), Oss.header(r.ex, "Content-Type"),
				Oss.header(r.ex, "Date"), r.s("ossheaders"), resource);
	}

	// ---------------------------------------------------------------- plumbing

	/** Serves path: parses, checks the token, runs h under the data lock, replies. */
	static void route(HttpServer server, String path, Handler h) {
		server.createContext(path, ex -> {
			Req r = new Req(ex);
			Object out;
			int code = 200;
			try {
				form(ex.getRequestURI().getRawQuery(), r.p);
				if ("POST".equals(ex.getRequestMethod())) {
					form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.p);
				}
				synchronized (Web.class) {
					r.me = Store.byAccountId(r.s("accountid"));
					if (r.me == null || !tokenOk(r.me, r.p.get("token"))) {
						throw new Fail(2, "登录已失效，请重新登录");
					}
					if (r.p.containsKey("params")) {
						String plain = new BlowFishECB(r.me.dataKey).decrypt(r.p.get("params"));
						for (String kv : plain.split("&")) {
							int eq = kv.indexOf('=');
							if (eq > 0) {
								r.params.put(kv.substring(0, eq), kv.substring(eq + 1));
							}
						}
					}
					out = h.serve(r);
				}
			} catch (Fail f) {
				// getosstoken answers with a status, the others with result and errmsg
				code = "/getosstoken".equals(path) ? 403 : 200;
				out = map("result", f.result, "errmsg", f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				out = map("result", 1, "errmsg", String.valueOf(e));
			}
			byte[] body = (out instanceof String ? (String) out : sGson.toJson(out)).getBytes(StandardCharsets.UTF_8);
			System.out.println("I/Web: " + ex.getRequestMethod() + " " + path + " -> " + code + " " + body.length + " bytes");
			ex.getResponseHeaders().set("Content-Type", out instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			ex.close();
		});
	}

	/** The token is Blowfish("pwdMd5:seconds") with the account's tokenKey. */
	private static boolean tokenOk(Store.Account a, String token) {
		if (token == null || token.isEmpty()) {
			return false;
		}
		String plain = new BlowFishECB(a.tokenKey).decrypt(token);
		int colon = plain.lastIndexOf(':');
		try {
			return colon > 0 && plain.substring(0, colon).equals(a.pwdMd5)
					&& Math.abs(Long.parseLong(plain.substring(colon + 1)) - now()) <= TOKEN_WINDOW_S;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String kv : text.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map(kv);
		m.put("result", 0);
		m.put("errmsg", "");
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static <T> List<T> page(List<T> all, int pos, int count) {
		int from = Math.max(0, Math.min(pos, all.size()));
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, count))));
	}

	static List<String> split(String list) {
		List<String> out = new ArrayList<>();
		for (String s : list.split(",")) {
			if (!s.isEmpty()) {
				out.add(s);
			}
		}
		return out;
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static byte[] rc4(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return cipher.doFinal(data);
	}
}
