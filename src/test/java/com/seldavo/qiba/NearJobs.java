package com.seldavo.qiba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.seldavo.AppDriver;
import com.seldavo.StandInProcess;
import com.seldavo.tcpmsg.BaseInfoSettingReq;
import com.seldavo.tcpmsg.OutMsg;
import com.seldavo.tcpmsg.RegisterReq;
import com.seldavo.tcpmsg.RegisterRsp;
import com.seldavo.tcpmsg.VerifyCodeReq;
import com.seldavo.util.BlowFishECB;
import com.seldavo.util.MD5;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper of the nearby, tribe and bus jobs (one job a test class, so that each starts the
 * app in a process of its own): accounts made on the stand-in, the login from the screens, and
 * positions fed to the device's LocationManager.
 */
class NearJobs {
	/** 西单 (the user), a hundred metres east of it and 国贸, in degrees. */
	static final double[] XIDAN = { 39.9101, 116.3745 }, NEAR_XIDAN = { 39.9105, 116.3760 }, GUOMAO = { 39.9088, 116.4580 };

	/** Logs a fresh account in from the login screen: Home, which starts locating. */
	static AppDriver login() throws Exception {
		Account me = new Account("阿明", 1);
		final AppDriver app = AppDriver.start();
		app.waitFor("the register/login panel", 60000, () -> app.top() instanceof StartActivity
				&& app.top().findViewById(R.id.idLLOpreate).isShown());
		tap(app, R.id.idTVLogin);
		app.waitForScreen(LoginActivity.class, 5000);
		app.type(R.id.idAccountName, me.phone);
		app.type(R.id.idPassword, Account.PASSWORD);
		tap(app, R.id.idBtnLogin);
		app.waitForScreen(HomeActivity.class, 15000);
		return app;
	}

	/** The device is at 西单 until the near list has loaded. */
	static void locate(final AppDriver app) throws Exception {
		final int[] steps = { 0 };
		app.waitFor("the near list", 15000, () -> {
			if (steps[0]++ % 25 == 0) {
				Location l = new Location(LocationManager.GPS_PROVIDER);
				l.setLatitude(XIDAN[0]);
				l.setLongitude(XIDAN[1]);
				l.setAccuracy(10);
				l.setTime(System.currentTimeMillis());
				l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(locationManager()).simulateLocation(l);
			}
			return app.screen().contains("没有更多了");
		});
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A click after the app's fast-click guard (half a second) has passed. */
	static void tap(AppDriver app, int id) throws Exception {
		app.idle(550);
		app.click(id);
	}

	static void tapText(AppDriver app, String text) throws Exception {
		app.idle(550);
		app.clickText(text);
	}

	/** An account registered with a profile on the gate; requests as the app makes them. */
	static class Account {
		static final String PASSWORD = "secret1";
		final String phone = "1371100" + (1000 + new Random().nextInt(9000));
		final String pwdMd5 = MD5.get32MD5(PASSWORD);
		final String accountId, tokenKey, dataKey;

		Account(String nickname, int sex) throws Exception {
			StandInProcess.start();
			try (Socket socket = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT)) {
				send(socket, new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), phone));
				receive(socket);
				send(socket, new RegisterReq(new UnsignedInt(0), new UnsignedInt(0), phone, pwdMd5,
						StandInProcess.verifyCode(phone), new UnsignedByte((short) 1), "os", "model", 1));
				byte[] buf = receive(socket);
				RegisterRsp rsp = new RegisterRsp(buf, buf.length);
				accountId = rsp.getAccountId();
				tokenKey = rsp.getTokenKey();
				dataKey = rsp.getDataKey();
				send(socket, new BaseInfoSettingReq(rsp.getUid(), new UnsignedInt(0), "", new UnsignedByte((short) sex),
						nickname, "1990-01-01"));
				receive(socket);
			}
		}

		Account at(double[] place) throws Exception {
			http(19180, "/updatecoord", "lon=" + Math.round(place[1] * 1e6) + "&lat=" + Math.round(place[0] * 1e6) + "&type=gps");
			return this;
		}

		/** Follows line 1 of Beijing at a station in a direction, through the rtbus port. */
		Account follows(String station, int direction) throws Exception {
			http(19181, "/modifyfollowline", "cityid=010&linename=1路&stationname=" + station + "&direction=" + direction
					+ "&opt=0");
			return this;
		}

		private static void send(Socket socket, OutMsg msg) throws Exception {
			socket.getOutputStream().write(msg.mBuf, 0, msg.GetBufferLen());
		}

		private static byte[] receive(Socket socket) throws Exception {
			socket.setSoTimeout(15000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int size = in.readUnsignedShort();
			byte[] buf = new byte[size];
			buf[0] = (byte) (size >> 8);
			buf[1] = (byte) size;
			in.readFully(buf, 2, size - 2);
			return buf;
		}

		/** A POST with accountid, token and params (encrypted with the account's data key). */
		private void http(int port, String path, String params) throws Exception {
			String token = new BlowFishECB(tokenKey).encrypt(pwdMd5 + ":" + System.currentTimeMillis() / 1000);
			String form = "accountid=" + accountId + "&token=" + URLEncoder.encode(token, "UTF-8") + "&params="
					+ URLEncoder.encode(new BlowFishECB(dataKey).encrypt(params), "UTF-8");
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
			String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
			assertTrue(body, body.contains("\"result\":0"));
		}
	}
}
