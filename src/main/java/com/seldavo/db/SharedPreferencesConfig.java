/*
 * Holds the key names under which SharedPreferencesManager stores and reads each setting. Every
 * key is a private constant returned unchanged by a static getter. This class does not decide
 * which preference file a key lands in; the manager does. Changing one of these strings leaves
 * values saved under the old name unreachable.
 */
package com.seldavo.db;

/**
 * Has only constants and static getters and keeps no state, so any caller can use the getters
 * without creating an instance.
 */
public class SharedPreferencesConfig {
	
	private static final String SHOWCG = "showcg";
	private static final String INTERACTION_NOTIFY = "interaction_notify";
	private static final String IS_IN_MESSAGE_FRAGMENT = "in_message_fragment";
	private static final String IS_IN_SETTING_ACTIVITY = "in_setting_activity";
	private static final String CHATTING_WITH_WHOM = "chatting_with_whom";
	private static final String MSG_NOTIFY = "new_msg_notify";
	private static final String MSG_NOTIFY_STYLE = "msg_notify_style";
	/**
	 * Its getter is getBottleNotify, not a name built from the constant, so search by the getter
	 * when tracing where the key is used.
	 */
	private static final String MSG_BOTTLE = "bottle_notify";	
	private static final String NEAR_NOTIFY = "near_notify";
	private static final String RADIO_IN_BG = "radio_in_bg";
	private static final String ACCOUNT_UID_PLACE = "account_uid_place";
	private static final String USERINFO_PLACE = "user_info_place";
	private static final String MODIFYINFO_PLACE = "modify_info_place";
	private static final String NEARPEOPLE_FILTERSEX = "nearpeople_filtersex";
	private static final String NEARPEOPLE_FILTERTIME = "nearpeople_filtertime";
	/**
	 * These three keys are written to the per-account file in the manager, so each account keeps
	 * its own stored path.
	 */
	private static final String TEMPHEADLOCAL = "temphead";
	private static final String TEMPWALLLOCAL = "tempwall";
	private static final String TEMPTOPICLOCAL = "temptopic";
	private static final String CITY_NAME = "city_name";
	private static final String CITY_CODE = "city_code";
	/**
	 * The manager stores latitude and longitude with putLong, so these keys hold whole numbers
	 * only.
	 */
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String LOCATE_TYPE = "locate_type";

	public static String getShowcg() {
		return SHOWCG;
	}
	
	public static String getNotifyStyle() {
		return MSG_NOTIFY_STYLE;
	}
	
	public static String getTempHeadLocal(){
		return TEMPHEADLOCAL;
	}
	
	public static String getTempWallLocal(){
		return TEMPWALLLOCAL;
    }
	
	public static String getTempTopicLocal(){
		return TEMPTOPICLOCAL;
    }

	public static String getInMessageFragment() {
		return IS_IN_MESSAGE_FRAGMENT;
	}
	
	public static String getInSettingActivity() {
		return IS_IN_SETTING_ACTIVITY;
	}
	
	public static String getChattingWithWhom() {
		return CHATTING_WITH_WHOM;
	}

	public static String getMsgNotify() {
		return MSG_NOTIFY;
	}
	
	public static String getInteractionNotify() {
		return INTERACTION_NOTIFY;
	}

	public static String getBottleNotify() {
		return MSG_BOTTLE;
	}

	public static String getNearNotify() {
		return NEAR_NOTIFY;
	}
	
	public static String getRadioInBg(){
		return RADIO_IN_BG;
	}

	public static String getAccountUidPlace() {
		return ACCOUNT_UID_PLACE;
	}
	
	public static String getUserinfoPlace() {
		return USERINFO_PLACE;
	}
	
	public static String getModifyInfoPlace() {
		return MODIFYINFO_PLACE;
	}
	
	public static String getNearPeopleSexFilter() {
		return NEARPEOPLE_FILTERSEX;
	}
	
	public static String getNearPeopleTimeFilter() {
		return NEARPEOPLE_FILTERTIME;
	}
	
	public static String getCityName() {
		return CITY_NAME;
	}
	
	public static String getCityCode() {
		return CITY_CODE;
	}
	
	public static String getLocateType() {
		return LOCATE_TYPE;
	}
	
	public static String getLongitude() {
		return LONGITUDE;
	}
	
	public static String getLatitude() {
		return LATITUDE;
	}
}
