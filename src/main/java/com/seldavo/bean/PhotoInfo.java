/*
 * Write-only holder: setters fill a gallery photo and no getter reads it back; every field starts
 * as empty text.
 */
package com.seldavo.bean;

/**
 * A photo of the gallery list: its media id, display name and image-loader path.
 */
public class PhotoInfo {

	private String photoId = "";
	private String photoName = "";
	private String photoPath = "";

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
