/*
 * Holds a path through the screens that several job tests share: openSettings taps the self tab,
 * then its Settings entry, and returns SettingActivity once it is on top.
 */
package com.seldavo.qiba;

import com.seldavo.AppDriver;

/** Test helper: ways through the app's screens that several job tests take. */
class Screens {

	/** Home -> self tab -> Settings. */
	static SettingActivity openSettings(AppDriver app, long timeoutMs) throws Exception {
		app.tap(R.id.idTabSelfLayout);
		app.tap(R.id.idSettingLayout);
		return app.waitForScreen(SettingActivity.class, timeoutMs);
	}
}
