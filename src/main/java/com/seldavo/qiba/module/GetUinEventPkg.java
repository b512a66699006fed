/*
 * A separate EventPkg class whose constructor only forwards its four values to the parent.
 */
package com.seldavo.qiba.module;

public class GetUinEventPkg extends EventPkg {

	public GetUinEventPkg(int id, String content, String type, Object obj) {
		super(id, content, type, obj);
	}
}
