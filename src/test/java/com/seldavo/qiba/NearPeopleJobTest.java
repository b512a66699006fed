package com.seldavo.qiba;

import static com.seldavo.qiba.NearJobs.GUOMAO;
import static com.seldavo.qiba.NearJobs.NEAR_XIDAN;
import static com.seldavo.qiba.NearJobs.locationManager;
import static com.seldavo.qiba.NearJobs.tap;
import static com.seldavo.qiba.NearJobs.tapText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.seldavo.AppDriver;
import com.seldavo.qiba.NearJobs.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearPeopleJobTest {

	/**
	 * Without a position the near page and the bus page end their locating with their tips; with
	 * GPS on, a tap on the tip lists the others nearest first, the filter keeps women only, and a
	 * row opens that user's page.
	 */
	@Test
	public void nearPeopleAfterLocatingFailedFilteredAndOpened() throws Exception {
		new Account("阿芳", 0).at(NEAR_XIDAN);
		new Account("阿强", 1).at(GUOMAO);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		final AppDriver app = NearJobs.login();
		app.waitFor("the tip", 10000, () -> app.screen().contains("附近暂时没有人，点击刷新"));
		assertFalse(app.screen().contains("正在确定您的位置..."));
		tap(app, R.id.idTVRealTimeBus);
		app.waitForScreen(RTBusActivity.class, 5000);
		app.waitFor("the bus page's tip", 10000, () -> app.screen().contains("当前城市暂不支持实时公交"));
		assertFalse(app.screen().contains("正在确定您的位置..."));
		app.top().onBackPressed();
		app.waitForScreen(HomeActivity.class, 5000);

		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tapText(app, "附近暂时没有人，点击刷新");
		NearJobs.locate(app);
		String shown = app.screen();
		assertTrue(shown, shown.contains("阿强") && shown.indexOf("阿芳") < shown.indexOf("阿强"));

		tap(app, R.id.idTVFilter);
		tap(app, R.id.idTVSexFemale);
		tap(app, R.id.idOK);
		app.waitFor("only women", 10000, () -> !app.screen().contains("阿强") && app.screen().contains("阿芳"));

		tapText(app, "阿芳");
		app.waitForScreen(OthersInfoActivity.class, 5000);
		app.waitFor("her page", 10000, () -> app.screen().contains("阿芳"));
	}
}
