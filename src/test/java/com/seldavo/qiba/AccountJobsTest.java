package com.seldavo.qiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.seldavo.AppDriver;
import com.seldavo.StandInProcess;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.tcpmsg.BaseInfoSettingReq;
import com.seldavo.tcpmsg.LoginReq;
import com.seldavo.tcpmsg.OutMsg;
import com.seldavo.tcpmsg.RegisterReq;
import com.seldavo.tcpmsg.RegisterRsp;
import com.seldavo.tcpmsg.VerifyCodeReq;
import com.seldavo.util.MD5;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start, against the stand-in: register with the first profile,
 * auto-login at the next start, log in and out, kick-out, reset and modify password. Accounts
 * that a job doesn't register itself are made on a gate socket with the app's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final long WAIT = 30000;
	private static final String PASSWORD = "secret1";
	private static int sNext = new Random().nextInt(9000);

	private static String newPhone() {
		return "1370700" + (1000 + sNext++ % 9000);
	}

	/** A user's tap: the app drops a click within half a second of the one before. */
	private static void tap(AppDriver app, int id) throws Exception {
		app.idle(550);
		app.click(id);
	}

	private static void waitToast(AppDriver app, final String text) throws Exception {
		app.waitFor("toast " + text, WAIT, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** From the start to the register/login panel, where nothing is remembered. */
	private static AppDriver startToPanel() throws Exception {
		final AppDriver app = AppDriver.start();
		app.waitFor("the register/login panel", WAIT, () -> app.top() instanceof StartActivity
				&& app.top().findViewById(R.id.idLLOpreate).getVisibility() == View.VISIBLE);
		return app;
	}

	private static void login(AppDriver app, String phone, String password) throws Exception {
		app.type(R.id.idAccountName, phone);
		app.type(R.id.idPassword, password);
		tap(app, R.id.idBtnLogin);
	}

	/** An account with a profile, logged in from the login screen: Home. */
	private static AppDriver startLoggedIn(String phone) throws Exception {
		newAccount(phone);
		AppDriver app = startToPanel();
		tap(app, R.id.idTVLogin);
		app.waitForScreen(LoginActivity.class, WAIT);
		login(app, phone, PASSWORD);
		app.waitForScreen(HomeActivity.class, WAIT);
		return app;
	}

	/** Home -> self tab -> Settings. */
	private static void openSettings(AppDriver app) throws Exception {
		tap(app, R.id.idTabSelfLayout);
		tap(app, R.id.idSettingLayout);
		app.waitForScreen(SettingActivity.class, WAIT);
	}

	private static void logout(AppDriver app) throws Exception {
		tap(app, R.id.idBtnLogout);
		tap(app, R.id.idOK);
		app.waitForScreen(LoginActivity.class, WAIT);
	}

	/** The user leaves every screen; the process goes on with its foreground service. */
	private static void closeApp(AppDriver app) throws Exception {
		while (app.top() != null) {
			app.top().finish();
			app.step();
		}
	}

	/**
	 * The next start, the process going on: Home without typing, and the account's own settings
	 * (its preferences file; the radar switch here) come back with it.
	 */
	private static AppDriver nextStartKeepsSettings(AppDriver app) throws Exception {
		SharedPreferencesManager.getInstance().setNearNotify(1);
		closeApp(app);
		AppDriver next = AppDriver.start();
		next.waitForScreen(HomeActivity.class, WAIT);
		assertEquals(1, SharedPreferencesManager.getInstance().getNearNotify());
		return next;
	}

	// The tests share the JVM's singletons, the files are new for each: each starts as a new
	// install, with no account in memory either.
	@Before
	public void setUp() {
		UserManager.getInstance().clear();
	}

	// Register with a verify code, then the first profile with a head picture from the album:
	// Home follows, and the self tab shows the profile as the stand-in keeps it.
	@Test
	public void registerAndFirstProfile() throws Exception {
		final AppDriver app = startToPanel();
		tap(app, R.id.idTVRegister);
		app.waitForScreen(RegisterActivity.class, WAIT);
		String phone = newPhone();
		app.type(R.id.idAccountName, phone);
		tap(app, R.id.idBtnGetVerifyCode);
		tap(app, R.id.idOK);
		waitToast(app, "获取成功，请耐心等待验证码信息");
		app.type(R.id.idPassword, PASSWORD);
		app.type(R.id.idVerifyCode, String.valueOf(StandInProcess.verifyCode(phone)));
		assertTrue(((RadioButton) app.view(R.id.idRBReadProtocol)).isChecked());
		tap(app, R.id.idBtnRegister);

		app.waitForScreen(BaseInfoSettingActivity.class, WAIT);
		tap(app, R.id.idImgHead);
		tap(app, R.id.idTVAlbum);
		app.waitFor("the album", WAIT, () -> !app.external().isEmpty());
		IntentForResult album = app.external().get(0);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		app.deliver(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		app.waitForScreen(CropperActivity.class, WAIT);
		tap(app, R.id.idBtnUse);
		app.waitForScreen(BaseInfoSettingActivity.class, WAIT);
		app.type(R.id.idEditTextNickname, "小七");
		tap(app, R.id.idRadioMale);
		tap(app, R.id.idBirthday);
		tap(app, R.id.idOK);
		tap(app, R.id.idBtnFinish);
		tap(app, R.id.idOK);

		app.waitForScreen(HomeActivity.class, WAIT);
		tap(app, R.id.idTabSelfLayout);
		app.waitFor("the profile on the self tab", WAIT, () -> app.screen().contains("小七"));
		nextStartKeepsSettings(app);
	}

	// The next start logs the remembered account in by itself; in a new process, with nothing in
	// memory, it takes the account from the db.
	@Test
	public void nextStartLogsInByItself() throws Exception {
		String phone = newPhone();
		final AppDriver next = nextStartKeepsSettings(startLoggedIn(phone));
		tap(next, R.id.idTabSelfLayout);
		next.waitFor("the profile on the self tab", WAIT, () -> next.screen().contains("nick" + phone));
		closeApp(next);
		// the system ended the process: nothing is left in memory, the files stay
		UserManager.getInstance().clear();
		AppDriver.start().waitForScreen(HomeActivity.class, WAIT);
	}

	// Log in: an empty field and a wrong password show the app's and the stand-in's messages.
	@Test
	public void loginFromPanel() throws Exception {
		String phone = newPhone();
		newAccount(phone);
		AppDriver app = startToPanel();
		tap(app, R.id.idTVLogin);
		app.waitForScreen(LoginActivity.class, WAIT);
		tap(app, R.id.idBtnLogin);
		waitToast(app, str(R.string.errorAccountName));
		login(app, phone, "wrong1");
		waitToast(app, "账号或密码错误");
		login(app, phone, PASSWORD);
		app.waitForScreen(HomeActivity.class, WAIT);
	}

	// Log out from Settings: the login screen keeps the account name only; the next start asks
	// again, and logging in again reaches Home.
	@Test
	public void logoutFromSettings() throws Exception {
		String phone = newPhone();
		AppDriver app = startLoggedIn(phone);
		openSettings(app);
		logout(app);
		assertEquals(phone, ((EditText) app.view(R.id.idAccountName)).getText().toString());
		assertEquals("", ((EditText) app.view(R.id.idPassword)).getText().toString());
		closeApp(app);

		AppDriver next = startToPanel();
		tap(next, R.id.idTVLogin);
		next.waitForScreen(LoginActivity.class, WAIT);
		login(next, phone, PASSWORD);
		next.waitForScreen(HomeActivity.class, WAIT);
	}

	// The same account logging in elsewhere sends the app to the login screen with the reason.
	@Test
	public void secondLoginKicksOut() throws Exception {
		String phone = newPhone();
		AppDriver app = startLoggedIn(phone);
		try (Socket other = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT)) {
			send(other, new LoginReq(new UnsignedInt(0), new UnsignedInt(0), phone, MD5.get32MD5(PASSWORD), 1, 0,
					new UnsignedByte((short) 1), "os", "model"));
			app.waitForScreen(LoginActivity.class, WAIT);
			app.waitFor("the reason", WAIT, () -> app.screen().contains("您的账号已在其他设备登录"));
		}
	}

	// Reset password from the login screen: a wrong code is refused, the right one sets the new
	// password, which the next login takes.
	@Test
	public void resetPassword() throws Exception {
		String phone = newPhone();
		newAccount(phone);
		AppDriver app = startToPanel();
		tap(app, R.id.idTVLogin);
		app.waitForScreen(LoginActivity.class, WAIT);
		tap(app, R.id.idTVForgetPwd);
		app.waitForScreen(ResetPasswordActivity.class, WAIT);
		app.type(R.id.idETAccountNum, phone);
		tap(app, R.id.idBtnGetVerifyCode);
		tap(app, R.id.idOK);
		waitToast(app, "获取成功，请耐心等待验证码信息");
		int code = StandInProcess.verifyCode(phone);
		app.type(R.id.idETPwd, "newpwd1");
		app.type(R.id.idETVerifyCode, String.valueOf(code == 999999 ? 100000 : code + 1));
		tap(app, R.id.idTVSureToReset);
		waitToast(app, "验证码错误");
		app.type(R.id.idETVerifyCode, String.valueOf(code));
		tap(app, R.id.idTVSureToReset);
		waitToast(app, str(R.string.resetSucceed));
		app.waitForScreen(LoginActivity.class, WAIT);
		login(app, phone, "newpwd1");
		app.waitForScreen(HomeActivity.class, WAIT);
	}

	// Modify password from Settings: a wrong old password is refused; the new one is the one
	// that logs in after logging out.
	@Test
	public void modifyPassword() throws Exception {
		String phone = newPhone();
		AppDriver app = startLoggedIn(phone);
		openSettings(app);
		tap(app, R.id.idPwdModifyLayout);
		app.waitForScreen(ModifyPasswordActivity.class, WAIT);
		app.type(R.id.idETOriginal, "wrong1");
		app.type(R.id.idETNew, "newpwd1");
		tap(app, R.id.idTVSure);
		waitToast(app, "原密码错误");
		app.type(R.id.idETOriginal, PASSWORD);
		tap(app, R.id.idTVSure);
		waitToast(app, str(R.string.modifyPwdSucceed));
		tap(app, R.id.idBack);
		app.waitForScreen(SettingActivity.class, WAIT);
		logout(app);
		login(app, phone, PASSWORD);
		waitToast(app, "账号或密码错误");
		login(app, phone, "newpwd1");
		app.waitForScreen(HomeActivity.class, WAIT);
	}

	/** Registers the phone with a profile (nickname "nick" + phone) on a gate socket of its own. */
	private static void newAccount(String phone) throws Exception {
		StandInProcess.start();
		try (Socket s = new Socket(StandInProcess.HOST, StandInProcess.GATE_PORT)) {
			send(s, new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), phone));
			receive(s);
			send(s, new RegisterReq(new UnsignedInt(0), new UnsignedInt(0), phone, MD5.get32MD5(PASSWORD),
					StandInProcess.verifyCode(phone), new UnsignedByte((short) 1), "os", "model", 1));
			byte[] buf = receive(s);
			RegisterRsp rsp = new RegisterRsp(buf, buf.length);
			send(s, new BaseInfoSettingReq(rsp.getUid(), new UnsignedInt(0), "", new UnsignedByte((short) 0),
					"nick" + phone, "1990-01-01"));
			receive(s);
		}
	}

	private static void send(Socket s, OutMsg msg) throws Exception {
		s.getOutputStream().write(msg.mBuf, 0, msg.GetBufferLen());
	}

	private static byte[] receive(Socket s) throws Exception {
		s.setSoTimeout(15000);
		DataInputStream in = new DataInputStream(s.getInputStream());
		int size = in.readUnsignedShort();
		byte[] buf = new byte[size];
		buf[0] = (byte) (size >> 8);
		buf[1] = (byte) size;
		in.readFully(buf, 2, size - 2);
		return buf;
	}
}
