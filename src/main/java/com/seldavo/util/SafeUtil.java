/*
 * Wraps the app's encryption helpers behind one shared instance. Outgoing data is encrypted with
 * BlowFishECB, using either the token key or the data key held by UserModule. Passwords use the
 * key from Utility.getPwdKey. Incoming uin bytes are decrypted with RC4 using UserModule's RC4
 * key. Methods that depend on a UserModule key return "" when that key is not set.
 */
package com.seldavo.util;

import com.seldavo.qiba.module.UserModule;

public class SafeUtil {
	
	private static SafeUtil sIns = null;
	private UserModule mUserModule = null;
	private Logger mLogger = null;
	
	private SafeUtil() {
		mUserModule = UserModule.getInstance();
		mLogger = Logger.getLogger(SafeUtil.class);
	}
	
	public static SafeUtil getInstance() {
		if (sIns == null) {
			sIns = new SafeUtil();
		}
		return sIns;
	}
	
	public String encryptToken(String data) {
		String token = mUserModule.getTokenKey();
		if (token == null || token.isEmpty()) {
			return "";
		}
		if (data == null || data.isEmpty()) {
			return "";
		}
		BlowFishECB ecb = new BlowFishECB(token);
		return ecb.encrypt(data);
	}
	
	public String encryptData(String data) {
		String dataKey = mUserModule.getDataKey();
		if (dataKey == null || dataKey.isEmpty()) {
			return "";
		}
		if (data == null || data.isEmpty()) {
			return "";
		}
		 BlowFishECB ecb = new BlowFishECB(dataKey);
		return ecb.encrypt(data);
	}
	
	public String encryptPwd(String md5Pwd) {
		String pwdKey = Utility.getPwdKey();
		BlowFishECB ecb = new BlowFishECB(pwdKey);
		return ecb.encrypt(md5Pwd);
	}
	
	public String decryptPwd(String pwd) {
		String pwdKey = Utility.getPwdKey();
		BlowFishECB ecb = new BlowFishECB(pwdKey);
		return ecb.decrypt(pwd);
	}
	
	public String decryptUin(byte[] uin) {
		String rc4Key = mUserModule.getRC4Key();
		// Logs only whether the key is present, never its value.
		mLogger.i("rc4 key:%s", (rc4Key == null || rc4Key.isEmpty()) ? "empty" : "set");
		if (rc4Key == null || rc4Key.isEmpty()) {
			return "";
		}
		return RC4.decryptionRC4(uin, rc4Key);
	}
}
