/*
 * Holds one track's media URL, null until set.
 */
package com.seldavo.audio;

/**
 * One track of a play list: the media URL.
 */
public class TrackInfo {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
