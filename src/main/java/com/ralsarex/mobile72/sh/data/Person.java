/*
 * A serializable record of a group member: an int id, a display name and an avatar url. Each is
 * set and read through plain accessors with no checks.
 */
package com.ralsarex.mobile72.sh.data;

import java.io.Serializable;

/** A member picked for, or listed in, a temporary group. */
public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String useravatar;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUseravatar() {
		return useravatar;
	}

	public void setUseravatar(String useravatar) {
		this.useravatar = useravatar;
	}
}
