/*
 * Carries one topic's content as a Serializable bean: text, creation time, background URL, like
 * and floor counts, topic type, media URL and font colour. It defines TOPIC_TYPE_TEXT (0) and
 * TOPIC_TYPE_AUDIO (1) for topictype, and topictype's default of 0 equals the text type.
 */
package com.seldavo.bean;

import java.io.Serializable;

public class TopicData implements Serializable {

	public static final int TOPIC_TYPE_TEXT = 0x00;
	public static final int TOPIC_TYPE_AUDIO = 0x01;

	private static final long serialVersionUID = -463557059363493058L;
	private String content = "";
	private int createtime = 0;
	private String bgurl = "";
	private int likecount = 0;
	private int floorcount = 0;
	/**
	 * setTopictype stores any int, and mediaurl is independent of it, so an audio type with an
	 * empty mediaurl is accepted.
	 */
	private int topictype = 0;
	private String mediaurl = "";
	private int fontcolor = 0;

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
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

	public int getLikecount() {
		return likecount;
	}

	public void setLikecount(int likecount) {
		this.likecount = likecount;
	}

	public int getFloorcount() {
		return floorcount;
	}

	public void setFloorcount(int floorcount) {
		this.floorcount = floorcount;
	}

	public int getTopictype() {
		return topictype;
	}

	public void setTopictype(int topictype) {
		this.topictype = topictype;
	}

	public String getMediaurl() {
		return mediaurl;
	}

	public void setMediaurl(String mediaurl) {
		this.mediaurl = mediaurl;
	}

	public int getFontcolor() {
		return fontcolor;
	}

	public void setFontcolor(int fontcolor) {
		this.fontcolor = fontcolor;
	}
}
