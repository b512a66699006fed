/*
 * Adds no state or behaviour; its constructor hands all four values to EventPkg.
 */
package com.seldavo.qiba.module;

public class GetUserInfoEventPkg extends EventPkg {

	public GetUserInfoEventPkg(int id, String content, String type, Object obj) {
		super(id, content, type, obj);
	}
}
