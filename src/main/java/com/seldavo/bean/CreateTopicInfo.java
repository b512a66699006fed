/*
 * Groups a topic id, its TopicData and a like count. The fields have no initializers, so topicdata
 * is null and the numbers are 0 until set.
 */
package com.seldavo.bean;

public class CreateTopicInfo {

	private long topicid;
	private TopicData topicdata;
	private int like;
	
	public long getTopicid() {
		return topicid;
	}
	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}
	public TopicData getTopicdata() {
		return topicdata;
	}
	public void setTopicdata(TopicData topicdata) {
		this.topicdata = topicdata;
	}
	public int getLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	
}
