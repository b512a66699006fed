/*
 * Validates user-entered fields for login, profile and posts. Every method returns true when the
 * value is rejected and false when it is accepted. The checks use whole-string regex matches,
 * character counts or byte counts in the platform default charset. Several reject an empty string
 * before any pattern is tried.
 */
package com.seldavo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtil {
	
	/**
	 * The number of characters one expression token is assumed to take in the raw text when
	 * comment and chat lengths are measured.
	 */
	private static final int EMO_STR_LEN = 6;
	
	/**
	 * matches() needs the whole string to fit, so "13800000000" is accepted, while a 12-digit
	 * value or one not starting with 1 is rejected.
	 */
	public static boolean isIllegalAccountName(String strAccountName) {
		boolean bRet = true;
		if (strAccountName.isEmpty()) {
			return bRet;
		}
		//11 digits starting with 1
		String regex = "1[0-9]{10}";
		Pattern pat = Pattern.compile(regex);
		Matcher mc = pat.matcher(strAccountName);
		if (mc.matches()) {
			bRet = false;
		}
		return bRet;
	}
	
	public static boolean isIlleagalPassword(String strPwd) {
		boolean bRet = true;
		if (strPwd.isEmpty()) {
			return bRet;
		}
		//letters, digits and @!#$%^&*.~
		String regex = "^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,15}$";
		Pattern pat = Pattern.compile(regex);
		Matcher mc = pat.matcher(strPwd);
		if (mc.matches()) {
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Rejects when the confirmation is empty, fails the password format or differs from strPwd by
	 * exact comparison. Only the confirmation's format is checked here.
	 */
	public static boolean isIlleagalCheckPassword(String strPwd, String strCheckPwd) {
		boolean bRet = false;
		if (strCheckPwd.isEmpty()) {
			return true;
		}
		bRet = isIlleagalPassword(strCheckPwd);
		if (!bRet) {
			int compare = 0;
			compare = strPwd.compareTo(strCheckPwd);
			if (compare != 0) {
				return true;
			}
		}
		return bRet;
	}
	
	public static boolean isIlleagalVerifyCode(String strVerifyCode) {
		boolean bRet = true;
		if (strVerifyCode.isEmpty()) {
			return bRet;
		}
		//6 digits
		String regex = "^\\d{6}$";
		Pattern pat = Pattern.compile(regex);
		Matcher mc = pat.matcher(strVerifyCode);
		if (mc.matches()) {
			bRet = false;
		}
		return bRet;
	}
	
	public static boolean isIlleagalIosUuid(String strUuid) {
		boolean bRet = true;
		if (strUuid.isEmpty()) {
			return bRet;
		}
		// Three alphanumeric groups of 2, 2 and 12 characters joined by hyphens, 18 characters in
		// all.
		String regex = "[0-9a-zA-Z]{2}-[0-9a-zA-Z]{2}-[0-9a-zA-Z]{12}";
		Pattern pat = Pattern.compile(regex);
		Matcher mc = pat.matcher(strUuid);
		if (mc.matches()) {
			bRet = false;
		}
		return bRet;
	}
	
	public static boolean isIlleagalAndroidBtName(String strName) {
		boolean bRet = true;
		if (strName.isEmpty()) {
			return bRet;
		}
		// Alphanumeric groups of 8, 4 and 3 characters joined by hyphens, 17 characters in all.
		String regex = "[0-9a-zA-Z]{8}-[0-9a-zA-Z]{4}-[0-9a-zA-Z]{3}";
		Pattern pat = Pattern.compile(regex);
		Matcher mc = pat.matcher(strName);
		if (mc.matches()) {
			bRet = false;
		}
		return bRet;
	}
	
	public static boolean isIlleagalNickname(String strNickname) {
		boolean bRet = false;
		if (strNickname == null || strNickname.isEmpty()) {
			return true;
		}
		int len = strNickname.length();
		if (len > 15) {
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Unlike the other text checks, an empty string is accepted here; only null or more than 50
	 * characters is rejected.
	 */
	public static boolean isIlleagalOneselfWords(String strOneselfWords) {
		boolean bRet = false;
		if (strOneselfWords == null) {
			return true;
		}
		int len = strOneselfWords.length();
		if (len > 50) {
			bRet = true;
		}
		return bRet;
	}
	
	public static boolean isIlleagalSchool(String strSchool) {
		boolean bRet = false;
		if (strSchool == null || strSchool.isEmpty()) {
			return true;
		}
		int len = strSchool.length();
		if (len > 20) {
			bRet = true;
		}
		return  bRet;
	}
	
	public static boolean isIlleagalPlace(String strPlace) {
		boolean bRet = true;
		if (strPlace == null || strPlace.isEmpty()) {
			return bRet;
		}
		// Counts encoded bytes, not characters. Under UTF-8, the Android default, a three-byte
		// character counts as 3, so seven such characters (21 bytes) are rejected while twenty
		// ASCII letters pass.
		byte[] data = strPlace.getBytes();
		if (data.length <= 20) {
			bRet = false;
		}
		return bRet;
	}
	
	public static boolean isIlleagalWeight(String strWeight) {
		boolean bRet = true;
		try {
			// Non-numeric, blank or null input makes Integer.valueOf throw NumberFormatException;
			// the exception is caught and the value stays rejected. The accepted range is 20 to
			// 250 inclusive.
			int weight = Integer.valueOf(strWeight);
			if (weight >= 20 && weight <= 250) {
				bRet = false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static boolean isIlleagalHeight(String strHeight) {
		boolean bRet = true;
		try {
			// Uses the same parsing rules as isIlleagalWeight, with the range 50 to 250 inclusive.
			int height = Integer.valueOf(strHeight);
			if (height >= 50 && height <= 250) {
				bRet = false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static boolean isIlleagalJob(String strJob) {
		boolean bRet = true;
		if (strJob == null || strJob.isEmpty()) {
			return bRet;
		}
		byte[] data = strJob.getBytes();
		if (data.length <= 40) {
			bRet = false;
		}
		return bRet;
	}
	
	public static boolean isIlleagalTopic(String strTopic) {
		boolean bRet = false;
		if (strTopic == null || strTopic.isEmpty()) {
			return true;
		}
		int len = strTopic.length();
		if (len > 60) {
			bRet = true;
		}
		return bRet;
	}
	
	public static boolean isIlleagalComment(String strComment) {
		boolean bRet = true;
		if (strComment == null || strComment.isEmpty()) {
			return bRet;
		}
		int len = strComment.length();
		EmotionUtil util = EmotionUtil.getInstance();
		int emoCount = util.getExpressionCount(strComment);
		// Counts each expression as one character: with EMO_STR_LEN at 6 the length drops by 5 per
		// expression, so 110 characters holding 3 expressions count as 95 and are accepted.
		len = len - emoCount * EMO_STR_LEN + emoCount;
		if (len <= 100) {
			bRet = false;
		}
		return bRet;
	}
	
	public static boolean isIlleagalChatMsg(String strMsg) {
		boolean bRet = true;
		if (strMsg == null || strMsg.isEmpty()) {
			return bRet;
		}
		int len = strMsg.length();
		EmotionUtil util = EmotionUtil.getInstance();
		int emoCount = util.getExpressionCount(strMsg);
		// Uses the same counting as isIlleagalComment and the same limit of 100.
		len = len - emoCount * EMO_STR_LEN + emoCount;
		if (len <= 100) {
			bRet = false;
		}
		return bRet;
	}
	
	public static boolean isIlleagalWelcomeWords(String words) {
		if (words == null || words.isEmpty()) {
			return true;
		}
		if (words.length() > 40) {
			return true;
		}
		return false;
	}
}
