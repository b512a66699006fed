/*
 * A distinct EventPkg class that passes all four constructor values straight to EventPkg.
 */
package com.seldavo.qiba.module;

public class NearUsersEventPkg extends EventPkg {

	public NearUsersEventPkg(int id, String content, String type, Object obj) {
		super(id, content, type, obj);
	}
}
