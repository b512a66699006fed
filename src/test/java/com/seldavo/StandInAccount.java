/*
 * Acts as a second user from the test itself, beside the app. The constructor registers the
 * account and sets its profile over its own gate socket; login() opens another gate session with
 * the same phone and keys, and logIn hands the account to the app's login screen after closing
 * that socket. Gate traffic goes through send and poll/receive, which share the list of frames
 * read but not yet asked for. Web calls go through post, which signs each form with token() and
 * encrypts the params value with dataKey.
 */
package com.seldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.HomeActivity;
import com.seldavo.qiba.LoginActivity;
import com.seldavo.qiba.R;
import com.seldavo.qiba.StartActivity;
import com.seldavo.tcpmsg.BaseInfoSettingReq;
import com.seldavo.tcpmsg.FollowNotify;
import com.seldavo.tcpmsg.LoginReq;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.OutMsg;
import com.seldavo.tcpmsg.RegisterReq;
import com.seldavo.tcpmsg.RegisterRsp;
import com.seldavo.tcpmsg.SendChatMsgReq;
import com.seldavo.tcpmsg.VerifyCodeReq;
import com.seldavo.util.BlowFishECB;
import com.seldavo.util.MD5;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.Utility;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

/**
 * Test helper: an account registered with a profile on the gate stand-in, on a gate socket of its
 * own with the app's tcpmsg messages (it stays logged in there until the app logs in to it), as a
 * second phone would be; its webapp, rtbus and OSS requests made with its keys; the app's login.
 */
public class StandInAccount {
	public static final String PASSWORD = "secret1";
	/**
	 * Starts at a random point below 90,000,000 so that separate runs tend to use different
	 * numbers; newPhone is synchronized because all instances share this counter.
	 */
	private static int sNext = new Random().nextInt(90000000);
	public final Socket socket;
	public final String phone, nickname, accountId, tokenKey, dataKey;
	public final String pwdMd5 = MD5.get32MD5(PASSWORD);
	public final long uid;
	/**
	 * Frames already read from the socket whose id nobody has asked for yet, kept in arrival
	 * order.
	 */
	private final List<byte[]> mFrames = new ArrayList<byte[]>();

	/** A phone number that no account of this run has. */
	public static synchronized String newPhone() {
		// % binds before +, so the suffix always has eight digits: sNext 89999999 gives 99999999,
		// and the next value, 90000000, wraps to 10000000.
		return "137" + (10000000 + sNext++ % 90000000);
	}

	/** sex 1 male, 0 female. */
	public StandInAccount(String nickname, int sex) throws Exception {
		StandInProcess.start();
		socket = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT);
		this.nickname = nickname;
		phone = newPhone();
		// The verify code must be requested, and its response seen, before RegisterReq, which
		// carries the code read back from the codes file; the profile request below needs the uid
		// from the register response.
		send(new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), phone));
		receive(MsgId.VERIFY_CODE_RSP_ID.getValue());
		send(new RegisterReq(new UnsignedInt(0), new UnsignedInt(0), phone, pwdMd5,
				StandInProcess.verifyCode(phone), new UnsignedByte((short) 1), "os", "model", 1));
		byte[] buf = receive(MsgId.REGISTER_RSP_ID.getValue());
		RegisterRsp rsp = new RegisterRsp(buf, buf.length);
		uid = rsp.getUid().getValue();
		accountId = rsp.getAccountId();
		tokenKey = rsp.getTokenKey();
		dataKey = rsp.getDataKey();
		send(new BaseInfoSettingReq(rsp.getUid(), new UnsignedInt(0), "", new UnsignedByte((short) sex), nickname,
				"1990-01-01"));
		receive(MsgId.BASEINFOSETTING_RSP_ID.getValue());
	}

	/**
	 * Copies the uid and keys of the original instead of reading them from the login response, and
	 * does not start the servers, because the account it copies already did.
	 */
	private StandInAccount(StandInAccount from) throws Exception {
		socket = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT);
		phone = from.phone;
		nickname = from.nickname;
		uid = from.uid;
		accountId = from.accountId;
		tokenKey = from.tokenKey;
		dataKey = from.dataKey;
		send(new LoginReq(new UnsignedInt(0), new UnsignedInt(0), phone, pwdMd5, 1, 0,
				new UnsignedByte((short) 1), "os", "model"));
		receive(MsgId.LOGIN_RSP_ID.getValue());
	}

	/** This account logged in again on a new socket (elsewhere, for the app). */
	public StandInAccount login() throws Exception {
		return new StandInAccount(this);
	}

	/** Logs this account in to the started app from its register/login panel, as a user does: Home. */
	public HomeActivity logIn(AppDriver app) throws Exception {
		// Closes this object's own gate socket before the app logs in, so send and receive fail
		// afterwards; web calls use no socket and still work.
		socket.close();
		app.waitFor("the register/login panel", 60000, () -> app.top() instanceof StartActivity
				&& app.top().findViewById(R.id.idLLOpreate).isShown());
		app.tap(R.id.idTVLogin);
		app.waitForScreen(LoginActivity.class, 5000);
		app.type(R.id.idAccountName, phone);
		app.type(R.id.idPassword, PASSWORD);
		app.tap(R.id.idBtnLogin);
		return app.waitForScreen(HomeActivity.class, 15000);
	}

	/** Starts the app and logs this account in: Home. */
	public AppDriver startLoggedIn() throws Exception {
		AppDriver app = AppDriver.start();
		logIn(app);
		return app;
	}

	public void send(OutMsg msg) throws Exception {
		socket.getOutputStream().write(msg.mBuf, 0, msg.GetBufferLen());
	}

	/** The first frame come with that message id, or null; frames of other ids wait for their turn. */
	public byte[] poll(int msgId) throws Exception {
		// Reads only what is already available. Each frame starts with a two-byte big-endian
		// length that counts those two bytes too, so a length of 10 is followed by 8 more bytes;
		// the length is written back so the buffer holds the whole frame.
		DataInputStream in = new DataInputStream(socket.getInputStream());
		while (in.available() > 0) {
			int size = in.readUnsignedShort();
			byte[] buf = new byte[size];
			buf[0] = (byte) (size >> 8);
			buf[1] = (byte) size;
			in.readFully(buf, 2, size - 2);
			mFrames.add(buf);
		}
		// The message id is bytes 2 and 3, big-endian; returning right after the remove keeps the
		// loop from going on over the changed list.
		for (byte[] f : mFrames) {
			if (((f[2] & 0xFF) << 8 | (f[3] & 0xFF)) == msgId) {
				mFrames.remove(f);
				return f;
			}
		}
		return null;
	}

	/** Waits for a frame that needs nothing of the app. */
	public byte[] receive(int msgId) throws Exception {
		byte[] f;
		// Up to 500 polls 20 ms apart, about ten seconds, before the assertion fails with the id
		// it waited for.
		for (int i = 0; (f = poll(msgId)) == null; i++) {
			assertTrue("no message " + msgId, i < 500);
			Thread.sleep(20);
		}
		return f;
	}

	/** The type of the next FollowNotify that the gate pushes to this account. */
	public short followNotify() throws Exception {
		byte[] buf = receive(MsgId.MESSAGE_BEFOLLOWED_NOTIFY_ID.getValue());
		return new FollowNotify(buf, buf.length).getType().getValue();
	}

	/** Sends a chat message of that type to the user, as the app sends one. */
	public void chat(StandInAccount to, int type, String content) throws Exception {
		// Returns only after the gate's send response, so a following step can count on the gate
		// having taken the message.
		send(new SendChatMsgReq(new UnsignedInt(uid), new UnsignedInt(to.uid), "", nickname,
				new UnsignedByte((short) type), content, (int) Utility.getCurrentTS(), Utility.getSeq()));
		receive(MsgId.MESSAGE_SENDCHATMSG_RSP_ID.getValue());
	}

	private String token() throws Exception {
		// The MD5 password and the current Unix time in seconds, joined by a colon, are encrypted
		// with tokenKey, so each request gets a fresh token.
		return URLEncoder.encode(new BlowFishECB(tokenKey).encrypt(pwdMd5 + ":" + System.currentTimeMillis() / 1000),
				"UTF-8");
	}

	/** A webapp request as the app makes it: accountid, token and form values ("params" encrypted). */
	public String http(String path, String... kv) throws Exception {
		return post(19180, path, kv);
	}

	private String post(int port, String path, String... kv) throws Exception {
		// kv holds name/value pairs and must have an even length; only the value named params is
		// encrypted, and every value is URL-encoded.
		String form = "accountid=" + accountId + "&token=" + token();
		for (int i = 0; i < kv.length; i += 2) {
			String v = kv[i].equals("params") ? new BlowFishECB(dataKey).encrypt(kv[i + 1]) : kv[i + 1];
			form += "&" + kv[i] + "=" + URLEncoder.encode(v, "UTF-8");
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Setting doOutput and writing the form makes this a POST; any body without "result":0
		// fails the test, with the body as the message.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(body, body.contains("\"result\":0"));
		return body;
	}

	public JsonObject json(String path, String... kv) throws Exception {
		return JsonParser.parseString(http(path, kv)).getAsJsonObject();
	}

	/** The user's info as this account gets it (a look at the user). */
	public String userInfo(StandInAccount user) throws Exception {
		return http("/getuserinfo", "params", "targetid=" + user.accountId + "&type=0");
	}

	public long publish(String content) throws Exception {
		return json("/createtopic", "bgurl", "topic_default2.jpg", "content", content, "fontcolor", "1", "type", "0",
				"mediaurl", "").get("topicid").getAsLong();
	}

	public void comment(long topicid, int dstfloorid, String text) throws Exception {
		http("/comment", "topicid", String.valueOf(topicid), "type", "1", "comment", text, "dstfloorid",
				String.valueOf(dstfloorid));
	}

	/** Reports this account at a place ({ lat, lon } in degrees), as located by GPS. */
	public StandInAccount at(double[] place) throws Exception {
		// Sent as whole millionths of a degree, latitude from place[0] and longitude from
		// place[1]: a latitude of 39.9 becomes 39900000.
		http("/updatecoord", "params", "lon=" + Math.round(place[1] * 1e6) + "&lat=" + Math.round(place[0] * 1e6)
				+ "&type=gps");
		return this;
	}

	/** Follows line 1 of Beijing at a station in a direction, through the rtbus port. */
	public StandInAccount follows(String station, int direction) throws Exception {
		// Goes to port 19181, the rtbus port, not the webapp port that http uses.
		post(19181, "/modifyfollowline", "params", "cityid=010&linename=1路&stationname=" + station + "&direction="
				+ direction + "&opt=0");
		return this;
	}

	/** Stores data in the chat bucket under this account's name, signed by the webapp: the key. */
	public String upload(String name, byte[] data) throws Exception {
		String key = accountId + "/" + name;
		// Base64 of the raw 16-byte digest, not hex.
		String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
		String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		// The token request carries the same Date and Content-Md5 as the PUT that follows; its
		// whole body becomes the PUT's Authorization unchanged.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:19180/getosstoken?accountid=" + accountId
				+ "&token=" + token() + "&method=PUT&ossheaders=&resource=/qb-chat/" + key).openConnection();
		c.setRequestProperty("Date", date);
		c.setRequestProperty("Content-Md5", md5);
		String auth = new String(c.getInputStream().readAllBytes(), "UTF-8");
		c = (HttpURLConnection) new URL(OSSUtil.parserChatMediaToUrl(key)).openConnection();
		c.setRequestMethod("PUT");
		c.setRequestProperty("Date", date);
		c.setRequestProperty("Content-Md5", md5);
		c.setRequestProperty("Authorization", auth);
		c.setDoOutput(true);
		c.getOutputStream().write(data);
		assertEquals(200, c.getResponseCode());
		return key;
	}

	/** An object of the chat bucket, by its key. */
	public static byte[] download(String key) throws Exception {
		// Reads with no signature or account keys.
		return new URL(OSSUtil.parserChatMediaToUrl(key)).openStream().readAllBytes();
	}
}
