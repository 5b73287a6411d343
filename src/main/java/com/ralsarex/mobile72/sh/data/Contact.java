/*
 * Maps one temp_contact row for ORMLite: each annotated field becomes a column, and loginName ties
 * the row to one login. ORMLite builds rows through the implicit no-arg constructor, so adding a
 * constructor with arguments means keeping a no-arg one too.
 */
package com.ralsarex.mobile72.sh.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A temporary group's member stored per login; usertype holds the group id. */
@DatabaseTable(tableName = "temp_contact")
public class Contact {

	/**
	 * _id is the key that ORMLite generates on insert. id is a separate value, stored as given,
	 * and is not part of the key.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String loginName;
	@DatabaseField
	private long usertype;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public long getUsertype() {
		return usertype;
	}

	public void setUsertype(long usertype) {
		this.usertype = usertype;
	}
}
