/*
 * Tags an observer registration with an UnsignedShort id, and two filters are equal exactly when
 * their ids are equal.
 */
package com.seldavo.observer;

import com.seldavo.util.UnsignedShort;

public class ObserverFilter {
	
	private UnsignedShort id;
	
	public ObserverFilter(UnsignedShort id) {
		super();
		this.setId(id);
	}

	public UnsignedShort getId() {
		return id;
	}

	public void setId(UnsignedShort id) {
		this.id = id;
	}
	
	/**
	 * Delegates to UnsignedShort.equals, so distinct filter objects with equal ids match.
	 */
	public boolean equals(Object object) {
		boolean isEqual = false;
		if(null != object && object instanceof ObserverFilter){
			ObserverFilter objectFilter = (ObserverFilter)object;
			UnsignedShort id = objectFilter.getId();
			if(getId().equals(id))
				isEqual = true;
		}
		return isEqual;
	}
}
