/*
 * Only the four-argument constructor sets type and obj; the two-argument one leaves type as "" and
 * obj null, and subscriber stays "" until setSubscriber is called. Content and subscriber are
 * public, so code can also read or change them without the accessors.
 */
package com.seldavo.qiba.module;

/**
 * An event posted on EventBus: its id, a text (an error text on failure), the subscriber tag of
 * the screen that asked, a type that tells which list it answers, and the reply object.
 */
public class EventPkg {

	private int id;
	public String content;
	public String subscriber = "";
	private String type = "";
	private Object obj;

	public EventPkg(int id, String content) {
		this.id = id;
		this.content = content;
	}

	public EventPkg(int id, String content, String type, Object obj) {
		this(id, content);
		this.type = type;
		this.obj = obj;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSubscriber(String subscriber) {
		this.subscriber = subscriber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
