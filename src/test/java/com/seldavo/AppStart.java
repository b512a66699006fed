/*
 * Launches the app through AppDriver, waits up to a minute for one of three end screens, then
 * prints that screen's text, in the order start, wait, short idle, print.
 */
package com.seldavo;

import android.view.View;

import com.seldavo.qiba.BaseInfoSettingActivity;
import com.seldavo.qiba.HomeActivity;
import com.seldavo.qiba.R;
import com.seldavo.qiba.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from its manifest's launcher under Robolectric,
 * against the stand-in servers, and prints the screen it reaches with its visible text: Home or
 * the first profile screen for a remembered account, else StartActivity's register/login panel.
 * Not one of the tests (surefire runs it only when asked for by name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		final AppDriver app = AppDriver.start();
		// && binds tighter than ||, so the panel's visibility is checked only when StartActivity
		// is on top; Home and the profile screen match at once.
		app.waitFor("the start to end", 60000, () -> app.top() instanceof HomeActivity
				|| app.top() instanceof BaseInfoSettingActivity
				|| app.top() instanceof StartActivity
						&& app.top().findViewById(R.id.idLLOpreate).getVisibility() == View.VISIBLE);
		app.idle(500);
		System.out.println("==== screen reached ====\n" + app.screen());
	}
}
