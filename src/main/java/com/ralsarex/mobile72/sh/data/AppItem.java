package com.ralsarex.mobile72.sh.data;

/**
 * One choice of a filter grid: the id sent back, the label shown and its state ("1" chosen).
 */
public class AppItem {

	private String id;
	private String name;
	private String state;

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
