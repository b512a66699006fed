/*
 * Wraps a long in a mutable, serializable holder whose equality and hash follow the stored value.
 */
package com.seldavo.util;

import java.io.Serializable;

public class UnsignedInt implements Serializable {

	private static final long serialVersionUID = 6753003233649445517L;

	private long value;

	public UnsignedInt(long value) {
		this.value = value;
	}

	public long getValue() {
		return this.value;
	}

	public void setValue(long value) {
		this.value = value;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean bEqual = false;
		if (null != o && o instanceof UnsignedInt) {
			UnsignedInt u = (UnsignedInt) o;
			if (null != u && u.getValue() == this.getValue()) {
				bEqual = true;
			}
		}

		return bEqual;
	}
	
	@Override
	public int hashCode() {
		// The cast keeps the low 32 bits, so 4294967295L hashes to -1. Equal values always hash
		// alike.
		return (int)getValue();
	}

}
