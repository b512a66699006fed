/*
 * Plain holder for one emotion's attributes. Every field starts as empty text, so a missing
 * attribute reads as empty rather than null unless a setter is given null. type, id and url are
 * carried as given.
 */
package com.seldavo.bean;

/**
 * One emotion of emotion_config.xml: name is its drawable, phrase the text that stands for it.
 */
public class EmotionInfo {

	private String type = "";
	private String id = "";
	private String name = "";
	private String phrase = "";
	private String url = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
