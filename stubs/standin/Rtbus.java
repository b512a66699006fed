// Stand-in for the app's real-time bus HTTP server (not in the repository), used by HttpMsgModule:
// followed lines, bus positions and same-line users, on the loopback port that server_config.xml gives
// for "rtbus". Cities and lines are those shipped for the app (qb-config/rtbuscity_config.xml and the
// qb-line zips in stubs/data/oss); buses run each line from its first to its last bus time.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A bus leaves the first station every HEADWAY_S from the line's starttime until its endtime and
 * takes STATION_S from one station to the next. getbuspos gives the buses still before the
 * followed station, nearest first: stations to go and seconds left.
 */
public class Rtbus {
	static final int PORT = 19181;
	static final int HEADWAY_S = 8 * 60;
	static final int STATION_S = 2 * 60;
	/** Line times are the city's local times. */
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	static class Line {
		String cityid, name, direction, starttime, endtime;
		final List<String> stations = new ArrayList<>();
	}

	static class Follow {
		String cityid, linename, direction, station;
		int time;
	}

	private static final List<Line> sLines = new ArrayList<>();
	private static final Map<String, List<Follow>> sFollows = new HashMap<>();

	public static void start() throws Exception {
		Element cities = parse(Oss.get("qb-config", "rtbuscity_config.xml"));
		NodeList cityList = cities.getElementsByTagName("city");
		for (int i = 0; i < cityList.getLength(); i++) {
			Element city = (Element) cityList.item(i);
			String pkname = city.getAttribute("pkname");
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Oss.get("qb-line", pkname + ".zip")))) {
				for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
					if (e.getName().equals(pkname + ".xml")) {
						readLines(city.getAttribute("id"), parse(zip.readAllBytes()));
					}
				}
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		Web.route(server, "/getfollowlines", Rtbus::getFollowLines);
		Web.route(server, "/modifyfollowline", Rtbus::modifyFollowLine);
		Web.route(server, "/getbuspos", Rtbus::getBusPos);
		Web.route(server, "/getsamelineusers", Rtbus::getSameLineUsers);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("I/Rtbus: rtbus on 127.0.0.1:" + PORT + ", " + sLines.size() + " line directions");
	}

	private static Object getFollowLines(Web.Req r) {
		List<Object> lines = new ArrayList<>();
		for (Follow f : follows(r.s("targetid"))) {
			Line l = line(f.cityid, f.linename, f.direction);
			lines.add(Web.map("cityid", f.cityid, "linename", f.linename, "startstation", l.stations.get(0),
					"endstation", l.stations.get(l.stations.size() - 1), "followstation", f.station, "direction", f.direction));
		}
		return Web.ok("count", lines.size(), "lines", lines);
	}

	/** opt 0 follows the line at a station (one station per line direction), 1 stops following it. */
	private static Object modifyFollowLine(Web.Req r) throws Web.Fail {
		String cityid = r.s("cityid"), linename = r.s("linename"), direction = r.s("direction");
		List<Follow> mine = follows(r.me.accountId);
		mine.removeIf(f -> f.cityid.equals(cityid) && f.linename.equals(linename) && f.direction.equals(direction));
		if (r.i("opt") == 0) {
			Line l = line(cityid, linename, direction);
			if (l == null || !l.stations.contains(r.s("stationname"))) {
				throw new Web.Fail(1, "线路或车站不存在");
			}
			Follow f = new Follow();
			f.cityid = cityid;
			f.linename = linename;
			f.direction = direction;
			f.station = r.s("stationname");
			f.time = Web.now();
			mine.add(f);
		}
		return Web.ok();
	}

	private static Object getBusPos(Web.Req r) throws Web.Fail {
		Line l = line(r.s("cityid"), r.s("linename"), r.s("direction"));
		int k = l == null ? -1 : l.stations.indexOf(r.s("stationname"));
		if (k < 0) {
			throw new Web.Fail(1, "线路或车站不存在");
		}
		int now = LocalTime.now(ZONE).toSecondOfDay();
		int first = LocalTime.parse(l.starttime).toSecondOfDay(), last = LocalTime.parse(l.endtime).toSecondOfDay();
		List<Map<String, Object>> buses = new ArrayList<>();
		for (int dep = first, no = 1; dep <= last && dep <= now; dep += HEADWAY_S, no++) {
			int arrive = dep + k * STATION_S;
			if (arrive >= now) {
				int at = (now - dep) / STATION_S;
				buses.add(Web.map("no", no, "stationcounts", k - at, "lefttime", arrive - now));
			}
		}
		buses.sort(Comparator.comparingInt(m -> (Integer) m.get("lefttime")));
		return Web.ok("linename", r.s("linename"), "followstation", r.s("stationname"), "startstation", l.stations.get(0),
				"endstation", l.stations.get(l.stations.size() - 1), "starttime", l.starttime, "endtime", l.endtime,
				"rtbusinfo", buses);
	}

	/** Users who follow the same line direction, nearest to the caller first. */
	private static Object getSameLineUsers(Web.Req r) {
		Web.Profile mine = Web.profile(r.me);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map.Entry<String, List<Follow>> e : sFollows.entrySet()) {
			Store.Account a = Store.byAccountId(e.getKey());
			for (Follow f : e.getValue()) {
				if (a != r.me && f.cityid.equals(r.s("cityid")) && f.linename.equals(r.s("linename"))
						&& f.direction.equals(r.s("direction"))) {
					all.add(Web.nearUser(a, mine));
				}
			}
		}
		all.sort(Comparator.comparingInt(m -> (Integer) m.get("distance")));
		List<Map<String, Object>> users = Web.page(all, r.i("pos"), r.i("wantcount"));
		return Web.ok("count", users.size(), "userlist", users);
	}

	/** How many line directions the account follows. */
	static int followCount(String accountid) {
		return follows(accountid).size();
	}

	private static List<Follow> follows(String accountid) {
		return sFollows.computeIfAbsent(accountid, k -> new ArrayList<>());
	}

	private static Line line(String cityid, String name, String direction) {
		for (Line l : sLines) {
			if (l.cityid.equals(cityid) && l.name.equals(name) && l.direction.equals(direction)) {
				return l;
			}
		}
		return null;
	}

	/** <lines><busline short_name direction starttime endtime><station name/>... */
	private static void readLines(String cityid, Element lines) {
		NodeList buslines = lines.getElementsByTagName("busline");
		for (int i = 0; i < buslines.getLength(); i++) {
			Element b = (Element) buslines.item(i);
			Line l = new Line();
			l.cityid = cityid;
			l.name = b.getAttribute("short_name");
			l.direction = b.getAttribute("direction");
			l.starttime = b.getAttribute("starttime");
			l.endtime = b.getAttribute("endtime");
			NodeList stations = b.getElementsByTagName("station");
			for (int j = 0; j < stations.getLength(); j++) {
				l.stations.add(((Element) stations.item(j)).getAttribute("name"));
			}
			sLines.add(l);
		}
	}

	private static Element parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}
}
