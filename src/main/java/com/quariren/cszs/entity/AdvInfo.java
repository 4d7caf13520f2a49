package com.quariren.cszs.entity;

/**
 * One page of a top banner: the image it shows.
 */
public class AdvInfo extends BaseObject {

	private static final long serialVersionUID = 1L;

	private String imagesrc;

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}
}
