/*
 * Carries one comment-style interaction as a Serializable bean: sender nickname, topic id, comment
 * type, time, floor and text. Fields start as empty strings, zeros or zero-valued wrappers.
 * Setters store the given reference directly, so an UnsignedByte or UnsignedInt passed in remains
 * the same object the caller holds.
 */
package com.seldavo.bean;

import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.Serializable;

public class InteractionInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = -7635108936589590736L;

	private String srcnickname = "";
	private long topicid = 0;
	/**
	 * commenttype and floorid use the unsigned wrappers, while JoinedTopicInfo holds the same two
	 * values as plain ints.
	 */
	private UnsignedByte commenttype = new UnsignedByte((short) 0);
	private int commenttime = 0;
	private UnsignedInt floorid = new UnsignedInt(0L);
	private String comment = "";

	public String getSrcnickname() {
		return srcnickname;
	}

	public void setSrcnickname(String srcnickname) {
		this.srcnickname = srcnickname;
	}

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

	public UnsignedByte getCommenttype() {
		return commenttype;
	}

	public void setCommenttype(UnsignedByte commenttype) {
		this.commenttype = commenttype;
	}

	public int getCommenttime() {
		return commenttime;
	}

	public void setCommenttime(int commenttime) {
		this.commenttime = commenttime;
	}

	public UnsignedInt getFloorid() {
		return floorid;
	}

	public void setFloorid(UnsignedInt floorid) {
		this.floorid = floorid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
