package com.seldavo.qiba;

import static org.junit.Assert.assertTrue;

import android.view.View;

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

/**
 * Test helper for the settings, update, radar and background jobs: an account registered with a
 * profile on a gate socket of its own (the app's tcpmsg messages; it stays logged in there until
 * the app logs in to it), its webapp requests made with its keys, and the app's login.
 */
class StandInAccount {
	static final String PASSWORD = "secret1";
	final Socket socket = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT);
	final String phone = "1371200" + (1000 + new Random().nextInt(9000));
	final String pwdMd5 = MD5.get32MD5(PASSWORD);
	final String accountId, tokenKey, dataKey;
	final long uid;

	/** sex 1 male, 0 female. */
	StandInAccount(String nickname, int sex) throws Exception {
		send(new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), phone));
		receive();
		send(new RegisterReq(new UnsignedInt(0), new UnsignedInt(0), phone, pwdMd5,
				StandInProcess.verifyCode(phone), new UnsignedByte((short) 1), "os", "model", 1));
		byte[] buf = receive();
		RegisterRsp rsp = new RegisterRsp(buf, buf.length);
		uid = rsp.getUid().getValue();
		accountId = rsp.getAccountId();
		tokenKey = rsp.getTokenKey();
		dataKey = rsp.getDataKey();
		send(new BaseInfoSettingReq(rsp.getUid(), new UnsignedInt(0), "", new UnsignedByte((short) sex), nickname,
				"1990-01-01"));
		receive();
	}

	/** Logs this account in to the started app from its register/login panel, as a user does: Home. */
	HomeActivity logIn(AppDriver app) throws Exception {
		socket.close();
		app.waitFor("the register/login panel", 60000, () -> app.top() instanceof StartActivity
				&& app.top().findViewById(R.id.idLLOpreate).getVisibility() == View.VISIBLE);
		click(app, R.id.idTVLogin);
		app.waitForScreen(LoginActivity.class, 5000);
		app.type(R.id.idAccountName, phone);
		app.type(R.id.idPassword, PASSWORD);
		click(app, R.id.idBtnLogin);
		return app.waitForScreen(HomeActivity.class, 15000);
	}

	/** A user's click: the app drops a click within half a second of the one before. */
	static void click(AppDriver app, int id) throws Exception {
		app.idle(600);
		app.click(id);
	}

	void send(OutMsg msg) throws Exception {
		socket.getOutputStream().write(msg.mBuf, 0, msg.GetBufferLen());
	}

	byte[] receive() throws Exception {
		socket.setSoTimeout(15000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int size = in.readUnsignedShort();
		byte[] buf = new byte[size];
		buf[0] = (byte) (size >> 8);
		buf[1] = (byte) size;
		in.readFully(buf, 2, size - 2);
		return buf;
	}

	/** A webapp request as the app makes it: accountid, token and form values ("params" encrypted). */
	String http(String path, String... kv) throws Exception {
		String token = new BlowFishECB(tokenKey).encrypt(pwdMd5 + ":" + System.currentTimeMillis() / 1000);
		String form = "accountid=" + accountId + "&token=" + URLEncoder.encode(token, "UTF-8");
		for (int i = 0; i < kv.length; i += 2) {
			String v = kv[i].equals("params") ? new BlowFishECB(dataKey).encrypt(kv[i + 1]) : kv[i + 1];
			form += "&" + kv[i] + "=" + URLEncoder.encode(v, "UTF-8");
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:19180" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(body, body.contains("\"result\":0"));
		return body;
	}
}
