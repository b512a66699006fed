/*
 * A mutable int holder whose equals and hashCode use the current value, so a setValue while the
 * object is a HashMap or HashSet key leaves the entry filed under the old hash.
 */
package com.seldavo.util;

import java.io.Serializable;

/**
 * Wraps an int, and neither the constructor nor the setter checks its range (MsgId keeps its
 * inner ids above 65535, so they never match an id read from the wire).
 */
public class UnsignedShort implements Serializable {

	private static final long serialVersionUID = -1203957356021874613L;

	private int value;

	public UnsignedShort(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedShort && ((UnsignedShort) o).getValue() == this.getValue();
	}

	@Override
	public int hashCode() {
		return getValue();
	}
}
