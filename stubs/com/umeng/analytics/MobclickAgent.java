/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), used by the app's
 * activities, fragments and QiBaApplication. Analytics is an outside service that isn't rebuilt:
 * these calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
