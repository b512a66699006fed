/*
 * Round-trips message metadata through Gson: fromJson builds an instance from the content string,
 * and toJson writes every field, including those still at their initial values.
 */
package com.seldavo.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The description of a voice (msgtype 2) or picture (msgtype 3) chat message. Its JSON is the
 * message content on the wire and in the database: url is where the file is stored, path the
 * local file.
 */
public class ChatMsgMeta {

	private int msgtype;
	private String url = "";
	private String path = "";
	private String filetype = "";
	private int filesize;
	private String filedesc = "";
	private int duration;
	/**
	 * width and height have no getters, yet toJson still writes them into the JSON.
	 */
	private int width;
	private int height;

	/**
	 * Returns null when the content is empty or isn't such JSON.
	 */
	public static ChatMsgMeta fromJson(String json) {
		try {
			// A field missing from the JSON keeps its initial value, because the default
			// constructor runs first; e.g. content without url leaves url as empty text.
			return new Gson().fromJson(json, ChatMsgMeta.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public String toJson() {
		// Serializes fields by reflection under their own names, so renaming a field changes the
		// JSON key, and content stored under the old key no longer fills it.
		return new Gson().toJson(this);
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public String getFiledesc() {
		return filedesc;
	}

	public void setFiledesc(String filedesc) {
		this.filedesc = filedesc;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
