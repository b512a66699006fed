/*
 * Builds and creates the app's storage folders and resource URIs. getBaseDir picks a root folder,
 * first on external storage and otherwise under the data directory, and every subfolder getter
 * appends one name to it. Each getter creates its folder through makeDir and returns the path with
 * a trailing slash, or "" on failure. Nested folders are built one level at a time because makeDir
 * creates only the last path element. Nothing is cached, so each call checks or creates the
 * folders again.
 */
package com.seldavo.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.seldavo.qiba.QiBaApplication;
import com.seldavo.qiba.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class PathManager {
	
	private static Logger mLogger = Logger.getLogger(PathManager.class);
	
	public static String getCachePath() {
		return Environment.getDownloadCacheDirectory().getPath();
	}
	
	public static String getDataPath() {
		return Environment.getDataDirectory().getPath() + "/data";
	}
	
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	public static String getPicturesPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
	}
	
	public static String getSystemPath() {
		return Environment.getRootDirectory().getPath();
	}
	
	public static Uri getCgVideoUri(Activity act) {
		return null;
	}
	
	/**
	 * Looks the drawable up by name in this package's resources and wraps its numeric id in the
	 * image loader's drawable scheme, so the loader can display it like any other image URI.
	 */
	public static String getDrawablePath(Context ctx, String resName) {
		int intResourceId = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
		String path = ImageDownloader.Scheme.DRAWABLE.wrap("" + intResourceId);
		return path;
	}
	
	public static Uri getNotifySound() {
		Context ctx = QiBaApplication.getApplication();
		// Forms an android.resource URI from the package name and the raw resource id, which a
		// sound player can open without copying the file out.
		Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.msg_notify);
		return uri;
	}
	
	/**
	 * The root folder must exist before it is returned, so callers can append a subfolder name
	 * right after the trailing slash.
	 */
	public static String getBaseDir() {
		String dir = "";
		boolean bRet = false;
		//sdcard
		dir = getSdcardPath();
		// External storage is tried first. For example, "/sdcard" becomes
		// "/sdcard/com.seldavo.qiba/" if that folder exists or can be made.
		if (dir != null && !dir.isEmpty()) {
			dir += "/com.seldavo.qiba";
			bRet = makeDir(dir);
			if (bRet) {
				dir += "/";
				return dir;
			}
		}
		
		// Fallback: the data directory plus "/data", then the package folder. If both locations
		// fail, "" is returned and every subfolder getter gives up.
		dir = getDataPath();
		if (dir != null && !dir.isEmpty()) {
			dir += "/com.seldavo.qiba";
			bRet = makeDir(dir);
			if (bRet) {
				dir += "/";
			} else {
				dir = "";
			}
		} else {
			dir = "";
		}
		return dir;
	}
	
	/**
	 * Every getter of this shape returns base + name + "/", or "" after logging. Callers must
	 * check for "" before building file paths on the result.
	 */
	public static String getTempDir() {
		String dir = getBaseDir();
		if (dir.isEmpty()) {
			mLogger.e("get temp dir failed...for base dir is empty");
			return "";
		}
		dir = dir + "temp";
		boolean bRet = makeDir(dir);
		if (bRet) {
			dir += "/";
		} else {
			dir = "";
			mLogger.e("make temp dir failed...");
		}
		return dir;
	}
	
	public static String getUsersDir() {
		String dir = getBaseDir();
		if (dir.isEmpty()) {
			mLogger.e("get users dir failed...for base dir is empty");
			return "";
		}
		dir = dir + "users";
		boolean bRet = makeDir(dir);
		if (bRet) {
			dir += "/";
		} else {
			dir = "";
			mLogger.e("make users dir failed...");
		}
		return dir;
	}
	
	/**
	 * Builds users/<accountid>/chatimagecache/ one level at a time. A null or empty account id
	 * returns "" without logging, and a failure to make the account folder returns "" without
	 * logging too.
	 */
	public static String getChatPictureDir(String accountid) {
		String dir = "";
		if (accountid == null || accountid.isEmpty()) {
			return dir;
		}
		dir = getUsersDir();
		if (dir.isEmpty()) {
			mLogger.e("get chat picture dir failed...for users dir is empty");
			return "";
		}
		boolean bRet = false;
		dir = dir + accountid;
		bRet = makeDir(dir);
		if (bRet) {
			dir = dir + "/";
		} else {
			dir = "";
			return dir;
		}
		// The account folder now ends in "/", so the cache folder name is appended directly. The
		// audio getter below follows the same steps with "chataudiocache".
		dir = dir + "chatimagecache";
		bRet = makeDir(dir);
		if (bRet) {
			dir = dir + "/";
		} else {
			dir = "";
			mLogger.e("make chat picture dir failed...");
		}
		return dir;
	}
	
	public static String getChatAudioDir(String accountid) {
		String dir = "";
		if (accountid == null || accountid.isEmpty()) {
			return dir;
		}
		dir = getUsersDir();
		if (dir.isEmpty()) {
			mLogger.e("get chat audio dir failed...for users dir is empty");
			return "";
		}
		boolean bRet = false;
		dir = dir + accountid;
		bRet = makeDir(dir);
		if (bRet) {
			dir = dir + "/";
		} else {
			dir = "";
			return dir;
		}
		dir = dir + "chataudiocache";
		bRet = makeDir(dir);
		if (bRet) {
			dir = dir + "/";
		} else {
			dir = "";
			mLogger.e("make chat audio dir failed...");
		}
		return dir;
	}
	
	public static String getDatabaseDir() {
		String dir = getBaseDir();
		if (dir.isEmpty()) {
			mLogger.e("get database dir failed...for base dir is empty");
			return "";
		}
		dir = dir + "databases";
		boolean bRet = makeDir(dir);
		if (bRet) {
			dir += "/";
		} else {
			dir = "";
			mLogger.e("make head dir failed...");
		}
		return dir;
	}
	
	public static String getLogDir() {
		String dir = getBaseDir();
		if (dir.isEmpty()) {
			mLogger.e("get log dir failed...for base dir is empty");
			return "";
		}
		dir = dir + "qblog";
		boolean bRet = makeDir(dir);
		if (bRet) {
			dir += "/";
		} else {
			dir = "";
			mLogger.e("make log dir failed...");
		}
		return dir;
	}
	
	public static String getImageCacheDir() {
		String dir = getBaseDir();
		if (dir.isEmpty()) {
			mLogger.e("get image cache dir failed...for base dir is empty");
			return "";
		}
		dir = dir + "imgcache";
		boolean bRet = makeDir(dir);
		if (bRet) {
			dir += "/";
		} else {
			dir = "";
			mLogger.e("make image cache dir failed...");
		}
		return dir;
	}
	
	public static String getVersionDir() {
		String dir = getBaseDir();
		if (dir.isEmpty()) {
			mLogger.e("get version dir failed...for base dir is empty");
			return "";
		}
		dir = dir + "qbver";
		boolean bRet = makeDir(dir);
		if (bRet) {
			dir += "/";
		} else {
			dir = "";
			mLogger.e("make version dir failed...");
		}
		return dir;
	}
	
	public static String getBuslineDir() {
		String dir = getBaseDir();
		if (dir.isEmpty()) {
			mLogger.e("get busline dir failed...for base dir is empty");
			return "";
		}
		dir = dir + "qbbus";
		boolean bRet = makeDir(dir);
		if (bRet) {
			dir += "/";
		} else {
			dir = "";
			mLogger.e("make busline dir failed...");
		}
		return dir;
	}
	
	public static String getNewApkDir() {
		String dir = getBaseDir();
		if (dir.isEmpty()) {
			mLogger.e("get new apk dir failed...for base dir is empty");
			return "";
		}
		dir = dir + "qbver";
		boolean bRet = makeDir(dir);
		if (bRet) {
			dir += "/";
		} else {
			dir = "";
			mLogger.e("make new apk dir failed...");
		}
		return dir;
	}
	
	/**
	 * Success means the path exists afterwards, either already present or just made. File.mkdir
	 * creates only the final element, so the parent must exist first. A null or empty path returns
	 * false.
	 */
	public static boolean makeDir(String dir) {
		boolean bRet = false;
		if (dir == null || dir.isEmpty()) {
			return bRet;
		}
		File file = new File(dir);
		bRet = file.exists();
		if (!bRet) {
			bRet = file.mkdir();
		}
		
		return bRet;
	}
}
