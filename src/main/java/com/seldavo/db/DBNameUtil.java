/*
 * Builds the user database file path and supplies the fixed table-name strings used by the
 * database layer.
 */
package com.seldavo.db;

import com.seldavo.util.PathManager;

public class DBNameUtil {
	public static String getUserDBPath() {
		String path = PathManager.getDatabaseDir();
		// An empty directory gives an empty path instead of a bare "user.db".
		return path.isEmpty() ? "" : path + "user.db";
	}
	
	public static String getUserInfoTableName () {
		return "USERINFO_";
	}
	
	public static String getLatestLoginedUserTableName () {
		return "LATESTLOGINED";
	}
}
