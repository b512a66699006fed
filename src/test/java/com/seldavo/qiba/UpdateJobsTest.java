/*
 * Runs the app under Robolectric against an OSS store reached over HTTP, and publishes a release
 * before the app starts so that its start-up config update finds it. store() does the raw signed
 * PUT or DELETE, and release() builds on it: it writes apk_config.xml from its arguments and a
 * version_config.xml made from the shipped copy. The test taps through the offer, a failed
 * download, a repeated download and the install intent, then relaunches with the release made
 * necessary. tearDown puts the shipped version_config back and deletes what the test added.
 */
package com.seldavo.qiba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;
import com.seldavo.processbar.NumberProgressBar;
import com.seldavo.service.QBService;
import com.seldavo.util.PathManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The version update job: a new release put into the stand-in's OSS store as its operator does
 * (the apk in qb-apk, apk_config.xml and a version_config.xml that lists it in qb-config) is found
 * by the app's config update at its start; Home and Settings offer it, a failed download can be
 * tried again, the download shows its progress, the installer gets the apk, and a release marked
 * necessary cannot be declined.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

	/**
	 * Three uses of this name must agree: the object key in qb-apk, apk_name in apk_config.xml,
	 * and the file name the app saves under PathManager.getVersionDir().
	 */
	private static final String APK = "qiba_2.0.apk";
	/**
	 * Resolved against the working directory. release() works only if this file holds exactly
	 * <versions version="2"> and a closing </versions>, because String.replace leaves the text
	 * unchanged when nothing matches.
	 */
	private static final File SHIPPED_VERSIONS = new File("stubs/data/oss/qb-config/version_config.xml");

	/** A signed PUT (data) or DELETE (null) of an object, with the stand-in store's own key. */
	public static void store(String bucket, String key, byte[] data) throws Exception {
		String method = data == null ? "DELETE" : "PUT";
		// Base64 of the MD5 of the body, sent as Content-Md5. For a DELETE, md5 and type are empty
		// strings, and those empty strings are what gets signed in their place.
		String md5 = data == null ? "" : Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
		String type = data == null ? "" : "application/octet-stream";
		// One string serves as both the signed date and the Date header, so the two cannot differ.
		String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		// Calls the static standin.Oss.sign by name through reflection. The arguments follow
		// TokenGenerator.generateToken's order: method, md5, type, date, an empty x-oss header
		// string, and the resource, e.g. /qb-apk/qiba_2.0.apk.
		String auth = ReflectionHelpers.callStaticMethod(Class.forName("standin.Oss"), "sign",
				ClassParameter.from(String.class, method), ClassParameter.from(String.class, md5),
				ClassParameter.from(String.class, type), ClassParameter.from(String.class, date),
				ClassParameter.from(String.class, ""), ClassParameter.from(String.class, "/" + bucket + "/" + key));
		// The bucket is the first label of the host, the same address form
		// OSSService.openConnection builds.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + bucket + ".oss-cn-beijing.aliyuncs.com/" + key)
				.openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Date", date);
		c.setRequestProperty("Authorization", auth);
		if (data != null) {
			c.setRequestProperty("Content-Type", type);
			c.setRequestProperty("Content-Md5", md5);
			c.setDoOutput(true);
			c.getOutputStream().write(data);
		}
		// A DELETE must give 204 even for a key that was never put. Otherwise tearDown fails after
		// a test that stopped before uploading the apk.
		assertEquals(data == null ? 204 : 200, c.getResponseCode());
	}

	/** Release 2.0: the apk_config that the version_config of that version lists. */
	private static void release(int versions, int apkConfig, int necessary) throws Exception {
		// The apk entry has version_code 2, the given necessary flag (0 or 1) and a description
		// whose :: the offer dialog shows as a line break, which offered() expects.
		store("qb-config", "apk_config.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<apks version=\"" + apkConfig
				+ "\">\n\t<apk version_code=\"2\" version_name=\"2.0\" apk_name=\"" + APK + "\" necessary=\"" + necessary
				+ "\" description=\"faster::fewer crashes\"/>\n</apks>\n").getBytes(StandardCharsets.UTF_8));
		// The shipped file is read fresh on each call, so a second release() edits the original
		// text rather than adding a second apk_config entry.
		String shipped = new String(Files.readAllBytes(SHIPPED_VERSIONS.toPath()), StandardCharsets.UTF_8);
		// Raises the versions number and appends an apk_config entry. For example, release(3, 1,
		// 0) turns <versions version="2"> into <versions version="3"> and adds <version
		// version_name="apk_config" version_value="1"/> before </versions>.
		store("qb-config", "version_config.xml", shipped.replace("<versions version=\"2\">", "<versions version=\""
				+ versions + "\">").replace("</versions>", "\t<version version_name=\"apk_config\" version_value=\""
				+ apkConfig + "\"/>\n</versions>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs even when the test fails, so the next test starts from the shipped version_config
	 * without these two objects.
	 */
	@After
	public void tearDown() throws Exception {
		store("qb-config", "version_config.xml", Files.readAllBytes(SHIPPED_VERSIONS.toPath()));
		store("qb-config", "apk_config.xml", null);
		store("qb-apk", APK, null);
	}

	/**
	 * True when the screen text holds the offer title followed by the two description lines that
	 * release() joined with ::.
	 */
	private static boolean offered(AppDriver app) {
		return app.screen().contains("发现新版本\nfaster\nfewer crashes");
	}

	@Test
	public void releaseIsOfferedDownloadedInstalledAndANecessaryOneExits() throws Exception {
		StandInAccount me = new StandInAccount("me", 1);
		// Published before login, so the config update at start finds versions 3 and an optional
		// release (necessary 0).
		release(3, 1, 0);
		final AppDriver app = me.startLoggedIn();

		// Home offers it; declined, the app goes on
		app.waitFor("the update offered on Home", 15000, () -> offered(app));
		app.tap(R.id.idCancel);
		assertTrue(app.top() instanceof HomeActivity);

		// Settings offers it again; the apk is not in the store yet, so the download fails
		Screens.openSettings(app, 5000);
		// Asserted with no wait, so the offer must already be on screen when the tap returns.
		app.tap(R.id.idCheckVersionLayout);
		assertTrue(offered(app));
		// OK starts the download. qb-apk holds no object yet, so the download fails.
		app.tap(R.id.idOK);
		app.waitFor("the download to fail", 15000, () -> app.screen().contains("新版本下载失败，重新下载吗？"));

		// once it is there, downloading again shows the progress, then the installer and the app ends
		byte[] apk = new byte[20000];
		new Random().nextBytes(apk);
		store("qb-apk", APK, apk);
		app.tap(R.id.idOK);
		app.waitFor("the download", 15000, () -> app.screen().contains("新版本已下载完成，现在安装吗？"));
		// Keeps the last shown dialog that holds the progress bar. If no dialog had one, progress
		// stays null and the next assertion throws NullPointerException.
		Dialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.idProcessBar) != null) {
				progress = d;
			}
		}
		assertEquals(100, ((NumberProgressBar) progress.findViewById(R.id.idProcessBar)).getProgress());
		// The path is built by string concatenation, so getVersionDir() has to end with a
		// separator.
		File file = new File(PathManager.getVersionDir() + APK);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		app.tap(R.id.idOK);
		IntentForResult install = app.external().get(0);
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals(Uri.fromFile(file), install.intent.getData());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		// Ending means both no activity on top and QBService no longer running.
		app.waitFor("the app to end", 5000, () -> app.top() == null && app.service(QBService.class) == null);

		// the release made necessary: launched again (its process lives on), declining it ends the app
		release(4, 2, 1);
		final AppDriver again = AppDriver.start();
		// This start gets a longer wait than the first, and Home must be on top as well as the
		// offer showing.
		again.waitFor("the update offered on Home", 30000, () -> again.top() instanceof HomeActivity && offered(again));
		again.tap(R.id.idCancel);
		// Only the activities are checked here, not QBService.
		again.waitFor("the app to end", 5000, () -> again.top() == null);
	}
}
