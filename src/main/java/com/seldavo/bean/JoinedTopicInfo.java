/*
 * Describes one topic the user joined together with a comment on it. It combines topic fields
 * (content, background URL, media URL, type, font colour) with comment fields (text, time, floor,
 * comment type). Defaults are empty strings and zeros, and nothing is validated. Unlike TopicData
 * and InteractionInfo, it is not Serializable.
 */
package com.seldavo.bean;

public class JoinedTopicInfo {
	/**
	 * topicid is a long while every other numeric field here is an int.
	 */
	private long topicid = 0;
	private String content = "";
	private String bgurl = "";
	private String comment = "";
	private int commenttime = 0;
	private int floorid = 0;
	private int commenttype = 0;
	private String mediaurl = "";
	/**
	 * TopicData defines TOPIC_TYPE_TEXT (0) and TOPIC_TYPE_AUDIO (1) for its own topictype, but
	 * nothing here checks this value against them.
	 */
	private int topictype = 0;
	/**
	 * fontcolor is a single int, and how it maps to an actual colour is not decided in this class.
	 */
	private int fontcolor = 0;

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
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

	public int getFloorid() {
		return floorid;
	}

	public void setFloorid(int floorid) {
		this.floorid = floorid;
	}

	public int getCommenttype() {
		return commenttype;
	}

	public void setCommenttype(int commenttype) {
		this.commenttype = commenttype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBgurl() {
		return bgurl;
	}

	public void setBgurl(String bgurl) {
		this.bgurl = bgurl;
	}

	public String getMediaurl() {
		return mediaurl;
	}

	public void setMediaurl(String mediaurl) {
		this.mediaurl = mediaurl;
	}

	public int getTopictype() {
		return topictype;
	}

	public void setTopictype(int topictype) {
		this.topictype = topictype;
	}

	public int getFontcolor() {
		return fontcolor;
	}

	public void setFontcolor(int fontcolor) {
		this.fontcolor = fontcolor;
	}

}
