/*
 * Holder for one comment: its floor id, text, time and author account id, plus the floor id,
 * account id, nickname and floor text of the entry it answers. All fields default to 0 or empty
 * strings.
 */
package com.seldavo.bean;

public class CommentInfo {
	
	private int floorid = 0;
	private String comment = "";
	private int commenttime = 0;
	private String srcaccountid = "";
	/**
	 * The numeric dstfloorid and the text dstfloor are kept as separate fields.
	 */
	private int dstfloorid = 0;
	private String dstaccountid = "";
	private String dstnickname = "";
	private String dstfloor = "";
	
	public int getFloorid() {
		return floorid;
	}
	public void setFloorid(int floorid) {
		this.floorid = floorid;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getCommenttime() {
		return commenttime;
	}
	public void setCommenttime(int commenttime) {
		this.commenttime = commenttime;
	}
	public String getSrcaccountid() {
		return srcaccountid;
	}
	public void setSrcaccountid(String srcaccountid) {
		this.srcaccountid = srcaccountid;
	}
	public int getDstfloorid() {
		return dstfloorid;
	}
	public void setDstfloorid(int dstfloorid) {
		this.dstfloorid = dstfloorid;
	}
	public String getDstaccountid() {
		return dstaccountid;
	}
	public void setDstaccountid(String dstaccountid) {
		this.dstaccountid = dstaccountid;
	}
	public String getDstnickname() {
		return dstnickname;
	}
	public void setDstnickname(String dstnickname) {
		this.dstnickname = dstnickname;
	}
	public String getDstfloor() {
		return dstfloor;
	}
	public void setDstfloor(String dstfloor) {
		this.dstfloor = dstfloor;
	}

}
