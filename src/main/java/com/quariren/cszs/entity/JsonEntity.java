package com.quariren.cszs.entity;

/**
 * One entry of a reply list, such as an ad or a goods picture: its id, name, type and image URL.
 */
public class JsonEntity extends BaseObject {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private String url;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
