/*
 * Checks the app's background services under Robolectric: the foreground notification QBService
 * holds, its restart when the screen is unlocked, and the wifi report that runs once the user logs
 * in. The fake scan results are set before the app starts, so the report has networks to send.
 * Reports are counted in AppDriver's log with count(), and time moves forward by idling the main
 * looper in 10 s steps.
 */
package com.seldavo.qiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;
import com.seldavo.service.AssistService;
import com.seldavo.service.QBService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowService;

/**
 * The background jobs: QBService in the foreground, restarted by ServiceReceiver, and the
 * heartbeat's wifi reports to the stand-in while the logged-in Home is up.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	/**
	 * Counts the occurrences by splitting with limit -1, which keeps trailing empty pieces; for
	 * example, "a x b x" split on "x" gives three pieces, so the count is 2. The line is used as a
	 * regex, and the texts passed here have no special characters.
	 */
	private static int count(String text, String line) {
		return text.split(line, -1).length - 1;
	}

	@Test
	public void serviceStaysInForegroundRestartsOnUnlockAndReportsWifi() throws Exception {
		Application ctx = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Two networks with distinct BSSIDs, signal levels and frequencies, set before
		// AppDriver.start so the first scan the app reads returns them.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "0a:00:00:00:00:01", "", -50, 2412),
				ShadowScanResult.newInstance("shop", "0a:00:00:00:00:02", "", -70, 2437)));
		StandInAccount me = new StandInAccount("me", 1);
		AppDriver app = AppDriver.start();

		// QBService holds the foreground with id 65535; AssistService took the same id and stopped,
		// which takes the notification off the bar
		ShadowService qb = shadowOf(app.service(QBService.class));
		assertEquals(65535, qb.getLastForegroundNotificationId());
		assertEquals(Notification.PRIORITY_MIN, qb.getLastForegroundNotification().priority);
		assertFalse(qb.isForegroundStopped());
		assertNull(app.service(AssistService.class));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification is left in the manager under that id after AssistService stopped.
		assertNull(shadowOf(nm).getNotification(65535));

		// unlocking the screen starts QBService again through ServiceReceiver
		ctx.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow records each startService call; peeking shows the next one without removing
		// it.
		Intent restart = shadowOf(ctx).peekNextStartedService();
		assertEquals(QBService.class.getName(), restart.getComponent().getClassName());

		// Home reports the wifi around at once, then every 31st heartbeat (10 s each)
		me.logIn(app);
		app.waitFor("the first wifi report", 15000, () -> count(AppDriver.log(), "report wifi succeed") == 1);
		// Thirty 10 s heartbeats, 300 s in all, follow the first report; the count must stay at 1
		// until the thirty-first heartbeat below.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		// Lets any pending work finish before the log is counted, so a late report is not missed.
		app.idle(1000);
		assertEquals(1, count(AppDriver.log(), "report wifi succeed"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		app.waitFor("the second wifi report", 15000, () -> count(AppDriver.log(), "report wifi succeed") == 2);
	}
}
