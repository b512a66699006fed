package standin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server (standin.StandIn): the data that its gate and its HTTP stand-ins
 * share, kept in memory for the life of the process. Accounts (with the keys handed out at login
 * and the profile fields that the gate carries), the SMS verify codes (printed, not sent), the gate
 * connections of logged-in users (push() sends them a frame) and the frames queued for users who
 * are offline.
 */
public class Store {

	/** How long a verify code stays valid. */
	public static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
	public static final int CODES_PER_HOUR = 5;
	/** The verify codes are also written here, a line "phone code" each, for tests to read. */
	public static final File CODES_FILE = new File(System.getProperty("java.io.tmpdir"), "standin-codes.txt");

	public static class Account {
		public final long uid;
		public final String accountId;
		/** The account name: the phone number it registered with. */
		public final String name;
		public volatile String pwdMd5;
		/** Keys for the HTTP token (Blowfish), the params (Blowfish) and the uin (RC4). */
		public final String tokenKey = randomKey();
		public final String dataKey = randomKey();
		public final String rc4Key = randomKey();
		public final int createTime = (int) (System.currentTimeMillis() / 1000);
		/** The info version: raised whenever the profile changes. */
		public volatile long version = 1;
		/**
		 * Profile fields by their HTTP/JSON names (nickname, sex, headimage, birthday, accounttype,
		 * ...); the counters are worked out by Web.counters when asked.
		 */
		public final Map<String, String> profile = new ConcurrentHashMap<String, String>();

		Account(long uid, String name, String pwdMd5) {
			this.uid = uid;
			this.accountId = String.valueOf(800000 + uid);
			this.name = name;
			this.pwdMd5 = pwdMd5;
		}

		/** A profile field, "" when unset. */
		public String get(String field) {
			String v = profile.get(field);
			return v == null ? "" : v;
		}

		/** A numeric profile field, 0 when unset. */
		public int num(String field) {
			String v = get(field);
			return v.isEmpty() ? 0 : Integer.parseInt(v);
		}
	}

	/** A gate connection of a logged-in user. */
	public interface Conn {
		void send(byte[] frame);
	}

	private static final SecureRandom sRandom = new SecureRandom();
	private static long sNextUid = 10001;
	private static final Map<Long, Account> sByUid = new ConcurrentHashMap<Long, Account>();
	private static final Map<String, Account> sByName = new ConcurrentHashMap<String, Account>();
	private static final Map<String, Account> sByAccountId = new ConcurrentHashMap<String, Account>();
	/** phone -> {code, expiry time in ms} */
	private static final Map<String, long[]> sCodes = new ConcurrentHashMap<String, long[]>();
	private static final Map<String, List<Long>> sCodeTimes = new ConcurrentHashMap<String, List<Long>>();
	private static final Map<Long, Conn> sOnline = new ConcurrentHashMap<Long, Conn>();
	private static final Map<Long, List<byte[]>> sOffline = new ConcurrentHashMap<Long, List<byte[]>>();

	static String randomKey() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(Integer.toHexString(sRandom.nextInt(16)));
		}
		return sb.toString();
	}

	/** A new account, or null when the name is taken. */
	public static synchronized Account addAccount(String name, String pwdMd5) {
		if (sByName.containsKey(name)) {
			return null;
		}
		Account a = new Account(sNextUid++, name, pwdMd5);
		sByUid.put(a.uid, a);
		sByName.put(a.name, a);
		sByAccountId.put(a.accountId, a);
		return a;
	}

	public static Account byUid(long uid) {
		return sByUid.get(uid);
	}

	public static Account byAccountId(String accountId) {
		return accountId == null ? null : sByAccountId.get(accountId);
	}

	/** By account name (phone). */
	public static Account byName(String name) {
		return name == null ? null : sByName.get(name);
	}

	public static Collection<Account> accounts() {
		return sByUid.values();
	}

	/**
	 * Makes a new verify code for the phone and prints it (the SMS this stand-in doesn't send);
	 * -1 when the phone had CODES_PER_HOUR codes in the last hour already.
	 */
	public static synchronized int newCode(String phone) {
		long now = System.currentTimeMillis();
		List<Long> times = sCodeTimes.get(phone);
		if (times == null) {
			times = new ArrayList<Long>();
			sCodeTimes.put(phone, times);
		}
		while (!times.isEmpty() && times.get(0) < now - 3600 * 1000L) {
			times.remove(0);
		}
		if (times.size() >= CODES_PER_HOUR) {
			return -1;
		}
		times.add(now);
		int code = 100000 + sRandom.nextInt(900000);
		sCodes.put(phone, new long[] { code, now + CODE_LIFETIME_MS });
		System.out.println("VERIFYCODE " + phone + " " + code);
		try (FileWriter w = new FileWriter(CODES_FILE, true)) {
			w.write(phone + " " + code + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return code;
	}

	/** 0: right (the code is used up), 1: wrong or none, 2: expired. */
	public static int checkCode(String phone, int code) {
		long[] c = sCodes.get(phone);
		if (c == null || c[0] != code) {
			return 1;
		}
		sCodes.remove(phone);
		return c[1] < System.currentTimeMillis() ? 2 : 0;
	}

	/** Marks the user online on this connection; returns the connection it had before, if any. */
	public static Conn setOnline(long uid, Conn conn) {
		return sOnline.put(uid, conn);
	}

	/** Marks the user offline, if this connection is still the user's. */
	public static void setOffline(long uid, Conn conn) {
		sOnline.remove(uid, conn);
	}

	/** Sends a frame to the user's connection; false when the user is offline. */
	public static boolean push(long uid, byte[] frame) {
		Conn c = sOnline.get(uid);
		if (c == null) {
			return false;
		}
		c.send(frame);
		return true;
	}

	/** Sends a frame to the user, or keeps it until the user logs in. */
	public static synchronized void pushOrQueue(long uid, byte[] frame) {
		if (!push(uid, frame)) {
			List<byte[]> q = sOffline.get(uid);
			if (q == null) {
				q = new ArrayList<byte[]>();
				sOffline.put(uid, q);
			}
			q.add(frame);
		}
	}

	/** The frames kept for the user, removed from the queue. */
	public static synchronized List<byte[]> takeQueued(long uid) {
		List<byte[]> q = sOffline.remove(uid);
		return q == null ? new ArrayList<byte[]>() : q;
	}
}
