/*
 * Adds nothing to EventPkg; all four constructor values go straight to its constructor.
 */
package com.seldavo.qiba.module;

public class ContactsEventPkg extends EventPkg {

	public ContactsEventPkg(int id, String content, String type, Object obj) {
		super(id, content, type, obj);
	}
}
