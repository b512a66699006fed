/*
 * Checks the tribe tab with one other account placed near NEAR_XIDAN and the user located through
 * NearJobs. The tribe list must show the nearer tribe before the farther one, with a visitor
 * count. Tapping the nearer tribe opens its visitor page, which lists both accounts and today's
 * visit.
 */
package com.seldavo.qiba;

import static com.seldavo.qiba.NearJobs.NEAR_XIDAN;
import static com.seldavo.qiba.NearJobs.tapText;
import static org.junit.Assert.assertTrue;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TribeJobTest {

	/** The tribes nearest first, with their visitors; a tribe's page lists who came today. */
	@Test
	public void tribesNearbyAndTheirVisitors() throws Exception {
		// The other account is placed there before the user logs in, so it already counts as one
		// of the tribe's visitors.
		new StandInAccount("阿芳", 0).at(NEAR_XIDAN);
		final AppDriver app = NearJobs.login();
		NearJobs.locate(app);
		app.tap(R.id.idTabTribeLayout);
		app.waitFor("the tribes", 10000, () -> app.screen().contains("国贸CBD"));
		String shown = app.screen();
		// The order is checked by comparing the two names' positions in the screen text.
		assertTrue(shown, shown.indexOf("西单") < shown.indexOf("国贸CBD") && shown.contains("2人来过"));

		tapText(app, "西单");
		app.waitForScreen(TribeUserActivity.class, 5000);
		app.waitFor("her and me", 10000, () -> app.screen().contains("阿芳") && app.screen().contains("阿明"));
		assertTrue(app.screen().contains("今天来过"));
	}
}
