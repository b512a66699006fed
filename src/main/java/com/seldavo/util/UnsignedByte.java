/*
 * Stores only the low 8 bits and compares by them, so equals and hashCode agree for inputs that
 * share those bits; e.g. 456 and 200 both hold 200.
 */
package com.seldavo.util;

import java.io.Serializable;

/**
 * An unsigned 8-bit value kept in a short: the constructor and the setter keep the low 8 bits, so a
 * byte read as -56 holds 200.
 */
public class UnsignedByte implements Serializable {

	private static final long serialVersionUID = -3514823694327361075L;

	private short value;

	public UnsignedByte(short value) {
		setValue(value);
	}

	public short getValue() {
		return this.value;
	}

	public void setValue(short value) {
		this.value = (short) (value & 0xFF);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedByte && ((UnsignedByte) o).getValue() == this.getValue();
	}

	@Override
	public int hashCode() {
		return getValue();
	}
}
