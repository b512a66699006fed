/*
 * Immutable pair of a row state code and a day-group name, both fixed by the constructor;
 * stateName is null only if the caller passes null.
 */
package com.seldavo.bean;

/**
 * How a row of the tribe member list is shown (see TribeUserAdapter) and the name of its day
 * group.
 */
public class TribeUserStateInfo {

	private int state;
	private String stateName;

	public TribeUserStateInfo(int state, String stateName) {
		this.state = state;
		this.stateName = stateName;
	}

	public int getState() {
		return state;
	}

	public String getStateName() {
		return stateName;
	}
}
