/*
 * Drives the near page from login onward. With both location providers off, the near page and the
 * bus page each end on their tip rather than the locating text. With GPS back on, a tap on the tip
 * relocates through NearJobs.locate. The list is then checked for order and distance, filtered to
 * women and opened on a row.
 */
package com.seldavo.qiba;

import static com.seldavo.qiba.NearJobs.GUOMAO;
import static com.seldavo.qiba.NearJobs.NEAR_XIDAN;
import static com.seldavo.qiba.NearJobs.XIDAN;
import static com.seldavo.qiba.NearJobs.locationManager;
import static com.seldavo.qiba.NearJobs.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearPeopleJobTest {

	/**
	 * Without a position the near page and the bus page end their locating with their tips; with
	 * GPS on, a tap on the tip lists the others nearest first with their distances, the filter keeps
	 * women only, and a row opens that user's page.
	 */
	@Test
	public void nearPeopleAfterLocatingFailedFilteredAndOpened() throws Exception {
		new StandInAccount("阿芳", 0).at(NEAR_XIDAN);
		new StandInAccount("阿强", 1).at(GUOMAO);
		// With both providers off, every locating attempt before GPS is turned back on below
		// fails.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		final AppDriver app = NearJobs.login();
		app.waitFor("the tip", 10000, () -> app.screen().contains("附近暂时没有人，点击刷新"));
		// The locating text must be gone as well, which shows the locating has ended.
		assertFalse(app.screen().contains("正在确定您的位置..."));
		app.tap(R.id.idTVRealTimeBus);
		app.waitForScreen(RTBusActivity.class, 5000);
		app.waitFor("the bus page's tip", 10000, () -> app.screen().contains("当前城市暂不支持实时公交"));
		assertFalse(app.screen().contains("正在确定您的位置..."));
		app.top().onBackPressed();
		app.waitForScreen(HomeActivity.class, 5000);

		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tapText(app, "附近暂时没有人，点击刷新");
		NearJobs.locate(app);
		String shown = app.screen();
		// 阿芳 is about 136 m from the XIDAN fix that was fed in, and 阿强 about 7.1 km, so her row
		// comes first.
		assertTrue(shown, shown.contains("阿强") && shown.indexOf("阿芳") < shown.indexOf("阿强"));
		// her distance from the position that the app reported, as her row shows it
		float[] metres = new float[1];
		Location.distanceBetween(XIDAN[0], XIDAN[1], NEAR_XIDAN[0], NEAR_XIDAN[1], metres);
		// The first distance line on screen is hers, since her row is first; the 5 m of slack
		// covers rounding.
		Matcher m = Pattern.compile("\n(\\d+)m\n").matcher(shown);
		assertTrue(shown, m.find());
		assertEquals(metres[0], Integer.parseInt(m.group(1)), 5);

		app.tap(R.id.idTVFilter);
		app.tap(R.id.idTVSexFemale);
		app.tap(R.id.idOK);
		app.waitFor("only women", 10000, () -> !app.screen().contains("阿强") && app.screen().contains("阿芳"));

		tapText(app, "阿芳");
		app.waitForScreen(OthersInfoActivity.class, 5000);
		app.waitFor("her page", 10000, () -> app.screen().contains("阿芳"));
	}
}
