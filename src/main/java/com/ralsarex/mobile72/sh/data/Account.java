package com.ralsarex.mobile72.sh.data;

import com.ralsarex.mobile72.sh.SchoolApp;

/** A row of the account table: a signed-in user with the token the server gave at login. */
public class Account extends BaseData {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_TEACHER = 1;
	public static final int TYPE_PARENT = 2;

	private String accountName;
	private String accountPassword;
	private String token;
	private long userId;
	private String userName;
	private int userType;
	private long classId;
	private String className;
	private long lastSyncTeacherClass;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/** The name the account signs in with; the local stores key their rows by it. */
	public String getLoginname() {
		return accountName;
	}

	public String getAccountPassword() {
		return accountPassword;
	}

	public void setAccountPassword(String accountPassword) {
		this.accountPassword = accountPassword;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isTeacher() {
		return userType == TYPE_TEACHER;
	}

	public boolean isParent() {
		return userType == TYPE_PARENT;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getLastSyncTeacherClass() {
		return lastSyncTeacherClass;
	}

	public void setLastSyncTeacherClass(long lastSyncTeacherClass) {
		this.lastSyncTeacherClass = lastSyncTeacherClass;
	}

	/** The teacher's classes stored for this account. */
	public TeacherClass[] getTeacherClass() {
		return SchoolApp.getInstance().getDataSource().getTeacherClasses(accountName)
				.toArray(new TeacherClass[0]);
	}

	/** The classes of the parent's children stored for this account. */
	public ParentClass[] getParentClass() {
		return SchoolApp.getInstance().getDataSource().getParentClasses(accountName)
				.toArray(new ParentClass[0]);
	}
}
