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
import com.seldavo.StandInAccount;
import com.seldavo.StandInProcess;
import com.seldavo.db.SharedPreferencesManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The account jobs from the app's start, against the stand-in: register with the first profile,
 * auto-login at the next start, log in and out, kick-out, reset and modify password. Accounts
 * that a job doesn't register itself are made on a gate socket with the app's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The timeout given to every wait in this class, the same for all jobs.
	 */
	private static final long WAIT = 30000;
	/**
	 * Every StandInAccount is made with this password, so the tests log in with it and check old
	 * and new passwords against it.
	 */
	private static final String PASSWORD = StandInAccount.PASSWORD;

	/**
	 * Resolves an app string resource, so messages that come from the app's resources are compared
	 * by id rather than by literal text.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** From the start to the register/login panel, where nothing is remembered. */
	private static AppDriver startToPanel() throws Exception {
		final AppDriver app = AppDriver.start();
		// Being on StartActivity is not enough; the idLLOpreate panel must also be visible before
		// the register and login buttons can be tapped.
		app.waitFor("the register/login panel", WAIT, () -> app.top() instanceof StartActivity
				&& app.top().findViewById(R.id.idLLOpreate).getVisibility() == View.VISIBLE);
		return app;
	}

	/** From the start to the login screen. */
	private static AppDriver startToLogin() throws Exception {
		AppDriver app = startToPanel();
		app.tap(R.id.idTVLogin);
		app.waitForScreen(LoginActivity.class, WAIT);
		return app;
	}

	/**
	 * loginFromPanel and modifyPassword call this again on the same screen after a refusal, so the
	 * second typing must leave only the new values in the fields.
	 */
	private static void login(AppDriver app, String phone, String password) throws Exception {
		app.type(R.id.idAccountName, phone);
		app.type(R.id.idPassword, password);
		app.tap(R.id.idBtnLogin);
	}

	/** An account with a profile, on no socket: its phone. */
	private static String newAccount() throws Exception {
		// Making the account gives it a profile on its own socket. Closing that socket leaves only
		// the phone, with no session of its own held open, for the app to log into from its
		// screens.
		StandInAccount account = new StandInAccount("小八", 0);
		account.socket.close();
		return account.phone;
	}

	private static void logout(AppDriver app) throws Exception {
		// The logout button raises a confirmation, and idOK accepts it; a logout always lands on
		// the login screen.
		app.tap(R.id.idBtnLogout);
		app.tap(R.id.idOK);
		app.waitForScreen(LoginActivity.class, WAIT);
	}

	/**
	 * The next start, the process going on: Home without typing, and the account's own settings
	 * (its preferences file; the radar switch here) come back with it.
	 */
	private static AppDriver nextStartKeepsSettings(AppDriver app) throws Exception {
		// Sets the radar switch to 1 before the restart, so reading 1 afterwards shows the
		// account's preferences file came back along with the remembered account.
		SharedPreferencesManager.getInstance().setNearNotify(1);
		// finishAll closes the screens, but UserManager keeps its account. nextStartLogsInByItself
		// clears it afterwards for the case of a new process.
		app.finishAll();
		AppDriver next = AppDriver.start();
		next.waitForScreen(HomeActivity.class, WAIT);
		assertEquals(1, SharedPreferencesManager.getInstance().getNearNotify());
		return next;
	}

	// The tests share the JVM's singletons, the files are new for each: each starts as a new
	// install, with no account in memory either.
	@Before
	public void setUp() {
		// Without this, an account logged in by an earlier test would send the start straight to
		// Home.
		UserManager.getInstance().clear();
	}

	// Register with a verify code, then the first profile with a head picture from the album:
	// Home follows, and the self tab shows the profile as the stand-in keeps it.
	@Test
	public void registerAndFirstProfile() throws Exception {
		final AppDriver app = startToPanel();
		app.tap(R.id.idTVRegister);
		app.waitForScreen(RegisterActivity.class, WAIT);
		String phone = StandInAccount.newPhone();
		app.type(R.id.idAccountName, phone);
		app.tap(R.id.idBtnGetVerifyCode);
		// Requesting a code first asks for a confirmation, and idOK accepts it.
		app.tap(R.id.idOK);
		app.waitForToast("获取成功，请耐心等待验证码信息", WAIT);
		app.type(R.id.idPassword, PASSWORD);
		app.type(R.id.idVerifyCode, String.valueOf(StandInProcess.verifyCode(phone)));
		// Registering needs the protocol box checked. The test never taps it, so it must start
		// checked.
		assertTrue(((RadioButton) app.view(R.id.idRBReadProtocol)).isChecked());
		app.tap(R.id.idBtnRegister);

		app.waitForScreen(BaseInfoSettingActivity.class, WAIT);
		app.tap(R.id.idImgHead);
		app.tap(R.id.idTVAlbum);
		// The album is an external activity. AppDriver records its start-for-result intent, and
		// the test answers it with deliver.
		app.waitFor("the album", WAIT, () -> !app.external().isEmpty());
		IntentForResult album = app.external().get(0);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// A solid blue 400x400 JPEG in the cache dir serves as the chosen picture; a file Uri to
		// it goes back as the album's result.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		app.deliver(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The picked picture passes through the cropper, and idBtnUse returns it to the profile
		// form.
		app.waitForScreen(CropperActivity.class, WAIT);
		app.tap(R.id.idBtnUse);
		app.waitForScreen(BaseInfoSettingActivity.class, WAIT);
		app.type(R.id.idEditTextNickname, "小七");
		app.tap(R.id.idRadioMale);
		app.tap(R.id.idBirthday);
		app.tap(R.id.idOK);
		app.tap(R.id.idBtnFinish);
		app.tap(R.id.idOK);

		app.waitForScreen(HomeActivity.class, WAIT);
		app.tap(R.id.idTabSelfLayout);
		// The nickname appears only once the profile reply is handled, hence a wait rather than an
		// assert.
		app.waitFor("the profile on the self tab", WAIT, () -> app.screen().contains("小七"));
		nextStartKeepsSettings(app);
	}

	// The next start logs the remembered account in by itself; in a new process, with nothing in
	// memory, it takes the account from the db.
	@Test
	public void nextStartLogsInByItself() throws Exception {
		final AppDriver next = nextStartKeepsSettings(new StandInAccount("小八", 0).startLoggedIn());
		// Records the log's length, so that only lines written after this point satisfy the wait
		// below.
		final int logged = AppDriver.log().length();
		next.tap(R.id.idTabSelfLayout);
		// the profile's reply handled (no reply of this process left to come after it ends)
		next.waitFor("the profile on the self tab", WAIT, () -> next.screen().contains("小八")
				&& AppDriver.log().indexOf("event get user info succeed", logged) >= 0);
		next.finishAll();
		// the system ended the process: nothing is left in memory, the files stay
		UserManager.getInstance().clear();
		// With UserManager empty, reaching Home again means the account was read from the db.
		AppDriver.start().waitForScreen(HomeActivity.class, WAIT);
	}

	// Log in: an empty field and a wrong password show the app's and the stand-in's messages.
	@Test
	public void loginFromPanel() throws Exception {
		String phone = newAccount();
		AppDriver app = startToLogin();
		// Submitting with both fields empty shows the app's own account-name error.
		app.tap(R.id.idBtnLogin);
		app.waitForToast(str(R.string.errorAccountName), WAIT);
		login(app, phone, "wrong1");
		app.waitForToast("账号或密码错误", WAIT);
		login(app, phone, PASSWORD);
		app.waitForScreen(HomeActivity.class, WAIT);
	}

	// Log out from Settings: the login screen keeps the account name only; the next start asks
	// again, and logging in again reaches Home.
	@Test
	public void logoutFromSettings() throws Exception {
		StandInAccount me = new StandInAccount("小八", 0);
		AppDriver app = me.startLoggedIn();
		Screens.openSettings(app, WAIT);
		logout(app);
		// Only the account name survives the logout; the password field comes back empty.
		assertEquals(me.phone, ((EditText) app.view(R.id.idAccountName)).getText().toString());
		assertEquals("", ((EditText) app.view(R.id.idPassword)).getText().toString());
		app.finishAll();
		me.startLoggedIn();
	}

	// The same account logging in elsewhere sends the app to the login screen with the reason.
	@Test
	public void secondLoginKicksOut() throws Exception {
		StandInAccount me = new StandInAccount("小八", 0);
		AppDriver app = me.startLoggedIn();
		// Logging the same account in on its own socket is the login elsewhere that pushes the app
		// out.
		me.login();
		app.waitForScreen(LoginActivity.class, WAIT);
		app.waitFor("the reason", WAIT, () -> app.screen().contains("您的账号已在其他设备登录"));
	}

	// Reset password from the login screen: a wrong code is refused, the right one sets the new
	// password, which the next login takes.
	@Test
	public void resetPassword() throws Exception {
		String phone = newAccount();
		AppDriver app = startToLogin();
		app.tap(R.id.idTVForgetPwd);
		app.waitForScreen(ResetPasswordActivity.class, WAIT);
		app.type(R.id.idETAccountNum, phone);
		app.tap(R.id.idBtnGetVerifyCode);
		app.tap(R.id.idOK);
		app.waitForToast("获取成功，请耐心等待验证码信息", WAIT);
		int code = StandInProcess.verifyCode(phone);
		app.type(R.id.idETPwd, "newpwd1");
		// The wrong code is the issued one plus one, wrapped so it stays six digits: 123456 gives
		// 123457, and 999999 gives 100000.
		app.type(R.id.idETVerifyCode, String.valueOf(code == 999999 ? 100000 : code + 1));
		app.tap(R.id.idTVSureToReset);
		app.waitForToast("验证码错误", WAIT);
		app.type(R.id.idETVerifyCode, String.valueOf(code));
		app.tap(R.id.idTVSureToReset);
		app.waitForToast(str(R.string.resetSucceed), WAIT);
		// After a successful reset the app goes back to the login screen, where the new password
		// is tried.
		app.waitForScreen(LoginActivity.class, WAIT);
		login(app, phone, "newpwd1");
		app.waitForScreen(HomeActivity.class, WAIT);
	}

	// Modify password from Settings: a wrong old password is refused; the new one is the one
	// that logs in after logging out.
	@Test
	public void modifyPassword() throws Exception {
		StandInAccount me = new StandInAccount("小八", 0);
		AppDriver app = me.startLoggedIn();
		Screens.openSettings(app, WAIT);
		app.tap(R.id.idPwdModifyLayout);
		app.waitForScreen(ModifyPasswordActivity.class, WAIT);
		app.type(R.id.idETOriginal, "wrong1");
		app.type(R.id.idETNew, "newpwd1");
		app.tap(R.id.idTVSure);
		app.waitForToast("原密码错误", WAIT);
		app.type(R.id.idETOriginal, PASSWORD);
		app.tap(R.id.idTVSure);
		app.waitForToast(str(R.string.modifyPwdSucceed), WAIT);
		app.tap(R.id.idBack);
		app.waitForScreen(SettingActivity.class, WAIT);
		logout(app);
		login(app, me.phone, PASSWORD);
		app.waitForToast("账号或密码错误", WAIT);
		login(app, me.phone, "newpwd1");
		app.waitForScreen(HomeActivity.class, WAIT);
	}
}
