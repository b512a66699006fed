/*
 * Immutable row of a search list. equals and hashCode both read content and direction through
 * String.valueOf, so two rows with the same two texts count as one in a hash set.
 */
package com.seldavo.bean;

/**
 * One row of the line, direction or station search lists: the text shown and the direction it
 * belongs to. Equal when both are equal, so a set drops repeated rows.
 */
public class RTBusSearchInfo {

	private String content;
	private String direction;

	public RTBusSearchInfo(String content, String direction) {
		this.content = content;
		this.direction = direction;
	}

	public String getContent() {
		return content;
	}

	public String getDirection() {
		return direction;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RTBusSearchInfo)) {
			return false;
		}
		RTBusSearchInfo info = (RTBusSearchInfo) o;
		// String.valueOf turns null into the text "null", so a null field matches another null
		// field, and also a field that holds the word null.
		return String.valueOf(content).equals(String.valueOf(info.content))
				&& String.valueOf(direction).equals(String.valueOf(info.direction));
	}

	@Override
	public int hashCode() {
		// Built from the same two values as equals, so equal rows hash alike.
		return String.valueOf(content).hashCode() * 31 + String.valueOf(direction).hashCode();
	}
}
