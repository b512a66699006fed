/*
 * Serializable key for a followed bus line: city, line name, start and end stations, followed
 * station and direction. equals and hashCode both use exactly these six fields, so equal objects
 * always hash alike and work as HashMap or HashSet entries.
 */
package com.seldavo.bean;

import java.io.Serializable;

public class FollowedLineInfo implements Serializable {
	
	private static final long serialVersionUID = 3542511736588664802L;
	
	private String cityid = "";
	private String linename = "";
	private String startstation = "";
	private String endstation = "";
	private String followstation = "";
	private String direction = "";
	
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	public String getStartstation() {
		return startstation;
	}
	public void setStartstation(String startstation) {
		this.startstation = startstation;
	}
	public String getEndstation() {
		return endstation;
	}
	public void setEndstation(String endstation) {
		this.endstation = endstation;
	}
	public String getFollowstation() {
		return followstation;
	}
	public void setFollowstation(String followstation) {
		this.followstation = followstation;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	/**
	 * Compares all six string fields with String.equals; a null field in either object would
	 * throw.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof FollowedLineInfo))
			return false;
		FollowedLineInfo info = (FollowedLineInfo)(o);
		if(info.getCityid().equals(this.getCityid()) &&
				info.getDirection().equals(this.getDirection()) &&
				info.getEndstation().equals(this.getEndstation()) &&
				info.getFollowstation().equals(this.getFollowstation()) &&
				info.getLinename().equals(this.getLinename()) &&
				info.getStartstation().equals(this.getStartstation()))
			return true;
		else return false;
	}
	
	/**
	 * XORs the six field hashes, turns the result into decimal text and returns that text's hash.
	 * Example: an XOR of 5 becomes "5", whose hash is 53. Because XOR ignores order, swapping
	 * values between two fields gives the same hash, while equals still tells the two objects
	 * apart.
	 */
	@Override
	public int hashCode() {
		String str = String.valueOf(this.getCityid().hashCode() ^ this.getDirection().hashCode() ^
				this.getEndstation().hashCode() ^ this.getFollowstation().hashCode() ^ 
				this.getLinename().hashCode() ^ this.getStartstation().hashCode());
		return str.hashCode();
	}
}
