/*
 * Both ends are included, so from 3 to 5 covers three numbers: to - from + 1. Every value is 0
 * until set.
 */
package com.seldavo.bean;

/**
 * An inclusive range of default topic image numbers from topicimg_config.xml.
 */
public class TopicDefaultImgInfo {

	private int version;
	private int from;
	private int to;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}
}
