package com.seldavo.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.seldavo.qiba.QiBaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Static helpers. Times are in seconds since the epoch (as on the wire), ids are unique for the
 * process.
 */
public class Utility {

	// 手机类型: android
	private static final short PHONE_TYPE_ANDROID = 1;
	// 本地保存密码用的密钥: made at random on first use, so each install has its own, and kept
	// under this name in the app's private common_config
	private static final String PWD_KEY = "pwd_key";
	// 两次点击间隔小于该值(ms)视为快速点击
	private static final long FAST_CLICK_DURATION = 500;
	// 相邻两条聊天消息间隔超过该值(s)才显示时间
	private static final long MSG_TIME_DURATION = 5 * 60;

	private static AtomicInteger sMsgId = new AtomicInteger(0x1000);
	private static AtomicInteger sTimerId = new AtomicInteger(0);
	private static AtomicInteger sEvtId = new AtomicInteger(0);
	private static AtomicLong sSeq = new AtomicLong(0);
	private static long sLastClickTime = 0;

	/** Handler message id, unique in the process. */
	public static int getMsgId() {
		return sMsgId.incrementAndGet();
	}

	/** Timer task id, unique in the process. */
	public static int getTimerId() {
		return sTimerId.incrementAndGet();
	}

	/** EventBus event id, unique in the process. */
	public static int getEvtId() {
		return sEvtId.incrementAndGet();
	}

	/** Sequence number of a TCP request, 1, 2, 3... */
	public static long getSeq() {
		return sSeq.incrementAndGet();
	}

	/** Now, in seconds. */
	public static long getCurrentTS() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * How long before now a time was: "刚刚", "N分钟前", "N小时前", "N天前", or its date after 30 days.
	 */
	public static String twoTimeDistance(long time, long now) {
		long dis = now - time;
		if (dis < 60) {
			return "刚刚";
		} else if (dis < 60 * 60) {
			return (dis / 60) + "分钟前";
		} else if (dis < 24 * 60 * 60) {
			return (dis / (60 * 60)) + "小时前";
		} else if (dis < 30 * 24 * 60 * 60) {
			return (dis / (24 * 60 * 60)) + "天前";
		}
		return format("yyyy-MM-dd", time);
	}

	public static String convertToTimeHM(long time) {
		return format("HH:mm", time);
	}

	public static String convertToTimeDay(int time) {
		return format("yyyy-MM-dd", time);
	}

	public static String convertToTime(int time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** Seconds until a bus arrives, as shown: "即将到站" under a minute, else "N分钟". */
	public static String convertLeftTime(int leftTime) {
		if (leftTime < 60) {
			return "即将到站";
		}
		return (leftTime / 60) + "分钟";
	}

	/** True when the later message comes more than five minutes after the earlier one. */
	public static boolean isShowMsgTime(long preTime, long time) {
		return time - preTime > MSG_TIME_DURATION;
	}

	/** 1 when the time is today, 2 when it is yesterday, 0 otherwise. */
	public static int parseDate(int time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time * 1000L);
		Calendar today = Calendar.getInstance();
		if (isSameDay(day, today)) {
			return 1;
		}
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(day, today)) {
			return 2;
		}
		return 0;
	}

	private static boolean isSameDay(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000L));
	}

	public static int dp2Pix(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWithInPix() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightInPix() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWithInDp() {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (getScreenWithInPix() / density);
	}

	/** Shows the soft keyboard for the view, or hides it. */
	public static void setInputShow(boolean bShow, View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (bShow) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** True when this click follows the last one within half a second. */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean bFast = time - sLastClickTime < FAST_CLICK_DURATION;
		sLastClickTime = time;
		return bFast;
	}

	/** True when the device has a camera. */
	public static boolean checkCamera() {
		return Camera.getNumberOfCameras() > 0;
	}

	public static boolean copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null) {
			return false;
		}
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
		return true;
	}

	/** True when the app's process is in the foreground. */
	public static boolean isRunningForeground() {
		Context ctx = getContext();
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return false;
		}
		for (RunningAppProcessInfo info : list) {
			if (ctx.getPackageName().equals(info.processName)) {
				return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getLocalVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getLocalVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		Context ctx = getContext();
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static short getPhoneType() {
		return PHONE_TYPE_ANDROID;
	}

	public static int getRandomNum() {
		return new Random().nextInt(Integer.MAX_VALUE);
	}

	public static String getPhoneOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneSDK() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getPhoneManufacture() {
		return Build.MANUFACTURER;
	}

	public static String getCpuType() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	/** Name of the crash log file, from the time it is asked for; needs no application. */
	public static String getLogName() {
		return "qiba_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
	}

	public static String getLogBegin() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/** "com.seldavo.qiba.LoginActivity" gives "LoginActivity". */
	public static String getSplitClassName(String className) {
		return className.substring(className.lastIndexOf('.') + 1);
	}

	public static void writeDataToFile(String path, byte[] data, boolean bAppend) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(file, bAppend);
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Adds the BSSID of each wifi of the last scan to list. */
	public static void getWifiList(ArrayList<String> list) {
		WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wm.getScanResults();
		if (results == null) {
			return;
		}
		for (ScanResult result : results) {
			if (result.BSSID != null && !result.BSSID.isEmpty()) {
				list.add(result.BSSID);
			}
		}
	}

	/** BSSID of the wifi connected now, "" when none. */
	public static String getConnectingWifi() {
		WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info == null || info.getBSSID() == null) {
			return "";
		}
		return info.getBSSID();
	}

	public static synchronized String getPwdKey() {
		SharedPreferences spf = getContext().getSharedPreferences("common_config", Context.MODE_PRIVATE);
		String key = spf.getString(PWD_KEY, "");
		if (key.isEmpty()) {
			key = new BigInteger(128, new SecureRandom()).toString(16);
			spf.edit().putString(PWD_KEY, key).commit();
		}
		return key;
	}

	private static Context getContext() {
		return QiBaApplication.getApplication().getApplicationContext();
	}
}
