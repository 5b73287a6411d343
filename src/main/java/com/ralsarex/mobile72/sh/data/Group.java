/*
 * Maps one temp_group row for ORMLite, tying a group id and name to the login that stored it.
 */
package com.ralsarex.mobile72.sh.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A temporary group stored per login. */
@DatabaseTable(tableName = "temp_group")
public class Group {

	/**
	 * The row key ORMLite generates on insert. It has no setter, and it is separate from the
	 * stored groupId.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int groupId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String loginName;

	public int getId() {
		return id;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
