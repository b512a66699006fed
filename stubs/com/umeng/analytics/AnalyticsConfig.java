/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (com.umeng.analytics), used by
 * QiBaApplication. Analytics is an outside service that isn't rebuilt: the setting is ignored.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
