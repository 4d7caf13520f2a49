package com.quariren.cszs.v2;

import java.io.Serializable;

/**
 * One picked goods item as ChooseGoods and the scanner hand it back to MSRelease: the goods id,
 * its name and, for a package (type 3), the quantity. qut stays null until set.
 */
public class ViewEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String qut;

	public ViewEntity() {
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

	public String getQut() {
		return qut;
	}

	public void setQut(String qut) {
		this.qut = qut;
	}
}
