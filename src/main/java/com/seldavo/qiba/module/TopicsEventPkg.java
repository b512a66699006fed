/*
 * A separate EventPkg class whose constructor only forwards its four values to the parent.
 */
package com.seldavo.qiba.module;

public class TopicsEventPkg extends EventPkg {

	public TopicsEventPkg(int id, String content, String type, Object obj) {
		super(id, content, type, obj);
	}
}
