package com.zj.foot_city.local;

/**
 * One row of the city picker: the city's code and name, a short note, its index letters and
 * whether it is ticked.
 */
public class SortModel {

	private String code;
	private String name;
	private String msg;
	private String sortLetters;
	private boolean isSelect = false;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * The index letters in lower case for the search filter, which lower-cases what is typed; ""
	 * when none were set.
	 */
	public String getAllsortLetters() {
		return sortLetters == null ? "" : sortLetters.toLowerCase();
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
