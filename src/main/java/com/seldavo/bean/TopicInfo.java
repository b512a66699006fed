/*
 * Serializable holder for one post, made of its data object, a numeric post id, an account id
 * string and a like count, each read and written through a plain getter and setter.
 */
package com.seldavo.bean;

import java.io.Serializable;

/**
 * 一个帖子的详细信息
 *
 */
public class TopicInfo implements Serializable{
	
	private static final long serialVersionUID = -8115464464453800945L;
	
	private TopicData topicdata;	//该帖子的数据对象
	
	private long topicid;			//帖子ID
	
	private String accountid;
	

	private int like;
	
	/**
	 * Starts with an empty TopicData, id 0, an empty account id and 0 likes, so the getters return
	 * non-null values until a setter is passed null.
	 */
	public TopicInfo()
	{
		this.topicdata = new TopicData();
		this.topicid = 0;
		this.accountid = "";
		like = 0;
	}
	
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
	
	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}
	
	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}
	
}
