package com.seldavo.qiba;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Test helper for the topic and radio jobs: accounts made on the gate stand-in (the app logs one in
 * on its login screen; another acts through its own socket and HTTP calls, as a second phone would)
 * and taps on the rows of the app's lists.
 */
class TopicHelper {

	static final String PWD = "secret1";

	/** An account registered with a nickname on a gate socket of its own. */
	static class Peer {
		final String phone = "1370900" + (1000 + new Random().nextInt(9000));
		final String pwdMd5 = MD5.get32MD5(PWD);
		final Socket gate;
		final RegisterRsp reg;

		Peer(String nickname) throws Exception {
			StandInProcess.start();
			gate = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT);
			send(new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), phone));
			receive();
			send(new RegisterReq(new UnsignedInt(0), new UnsignedInt(0), phone, pwdMd5,
					StandInProcess.verifyCode(phone), new UnsignedByte((short) 1), "os", "model", 1));
			byte[] buf = receive();
			reg = new RegisterRsp(buf, buf.length);
			send(new BaseInfoSettingReq(reg.getUid(), new UnsignedInt(0), "", new UnsignedByte((short) 1), nickname,
					"1990-01-01"));
			receive();
		}

		String id() {
			return reg.getAccountId();
		}

		void send(OutMsg msg) throws Exception {
			gate.getOutputStream().write(msg.mBuf, 0, msg.GetBufferLen());
		}

		byte[] receive() throws Exception {
			gate.setSoTimeout(15000);
			DataInputStream in = new DataInputStream(gate.getInputStream());
			int size = in.readUnsignedShort();
			byte[] buf = new byte[size];
			buf[0] = (byte) (size >> 8);
			buf[1] = (byte) size;
			in.readFully(buf, 2, size - 2);
			return buf;
		}

		/** A webapp call with this account's id and token; "params" is encrypted as the app does. */
		JsonObject web(String path, String... kv) throws Exception {
			String token = new BlowFishECB(reg.getTokenKey()).encrypt(pwdMd5 + ":" + System.currentTimeMillis() / 1000);
			StringBuilder form = new StringBuilder("accountid=" + id() + "&token=" + URLEncoder.encode(token, "UTF-8"));
			for (int i = 0; i + 1 < kv.length; i += 2) {
				String v = kv[i].equals("params") ? new BlowFishECB(reg.getDataKey()).encrypt(kv[i + 1]) : kv[i + 1];
				form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(v, "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:19180" + path).openConnection(Proxy.NO_PROXY);
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}

		long publish(String content) throws Exception {
			return web("/createtopic", "bgurl", "topic_default2.jpg", "content", content, "fontcolor", "1", "type", "0",
					"mediaurl", "").get("topicid").getAsLong();
		}

		void comment(long topicid, int dstfloorid, String text) throws Exception {
			web("/comment", "topicid", String.valueOf(topicid), "type", "1", "comment", text, "dstfloorid",
					String.valueOf(dstfloorid));
		}
	}

	/** Starts the app and logs the account in on the login screen (its gate socket closed): Home. */
	static AppDriver loggedIn(Peer me) throws Exception {
		me.gate.close();
		AppDriver app = AppDriver.start();
		app.waitFor("the register/login panel", 60000, () -> app.top() instanceof StartActivity
				&& app.top().findViewById(R.id.idLLOpreate).isShown());
		tap(app, R.id.idTVLogin);
		app.waitForScreen(LoginActivity.class, 5000);
		app.type(R.id.idAccountName, me.phone);
		app.type(R.id.idPassword, PWD);
		tap(app, R.id.idBtnLogin);
		app.waitForScreen(HomeActivity.class, 15000);
		return app;
	}

	/** A user's tap: the app drops a click within half a second of the one before. */
	static void tap(AppDriver app, int id) throws Exception {
		tap(app, app.view(id));
	}

	static void tap(AppDriver app, View v) throws Exception {
		app.idle(550);
		v.performClick();
		app.step();
	}

	static ListView list(AppDriver app, int id) {
		return ((PullToRefreshListView) app.view(id)).getRefreshableView();
	}

	/** Rows of the list's adapter (headers and footers aside). */
	static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row as the list shows it. */
	static View row(ListView lv, int index) {
		int pos = index + lv.getHeaderViewsCount();
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		return v != null && pos <= lv.getLastVisiblePosition() ? v : lv.getAdapter().getView(pos, null, lv);
	}

	/** The visible text of a row, a line each. */
	static String rowText(ListView lv, int index) {
		StringBuilder sb = new StringBuilder();
		text(row(lv, index), sb);
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static void tapRow(AppDriver app, ListView lv, int index) throws Exception {
		app.idle(550);
		int pos = index + lv.getHeaderViewsCount();
		lv.performItemClick(row(lv, index), pos, lv.getItemIdAtPosition(pos));
		app.step();
	}

	/** Taps the load-more footer of the list (the footer view takes the click). */
	static void loadMore(AppDriver app, ListView lv) throws Exception {
		for (int pos = lv.getCount() - 1; pos >= 0; pos--) {
			View footer = lv.getAdapter().getView(pos, null, lv);
			if (footer.findViewById(R.id.idTVMore) != null) {
				tap(app, footer);
				return;
			}
		}
		throw new AssertionError("no load-more footer");
	}
}
