package com.seldavo.qiba;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.service.QBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static Class<?> shownTab(HomeActivity home) {
		Class<?> shown = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				shown = f.getClass();
			}
		}
		return shown;
	}

	// Home opens on the near tab; a chat notification's notify_type brings the message tab.
	@Test
	public void startsOnNearAndSwitchesTabOnNotifyType() {
		// The service the application starts inits the modules.
		Robolectric.buildService(QBService.class).create().startCommand(0, 1);
		UserManager.getInstance().setSelfInfo(10001L, "qb10001");
		SharedPreferencesManager.getInstance().setUserInfoConfig("qb10001");
		ActivityController<HomeActivity> ctl = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(NearAndBusFragment.class, shownTab(ctl.get()));

		ctl.newIntent(new Intent().putExtra("notify_type", "notify_msg_fragment"));
		assertEquals(MessageFragment.class, shownTab(ctl.get()));
	}
}
