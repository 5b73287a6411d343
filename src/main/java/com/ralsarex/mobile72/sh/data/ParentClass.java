/*
 * A child and the child's class. There are no setters, so the four-argument constructor is the
 * only way the shown code fills it.
 */
package com.ralsarex.mobile72.sh.data;

/** A child of the parent, with the child's class. */
public class ParentClass extends BaseData {

	private static final long serialVersionUID = 1L;

	private long childId;
	private String childName;
	private long classId;
	private String className;

	/**
	 * Leaves both ids at 0 and both names null.
	 */
	public ParentClass() {
	}

	/**
	 * DataSource.getParentClasses calls this with the cursor columns in this same order.
	 */
	public ParentClass(long childId, String childName, long classId, String className) {
		this.childId = childId;
		this.childName = childName;
		this.classId = classId;
		this.className = className;
	}

	public long getChildId() {
		return childId;
	}

	public String getChildName() {
		return childName;
	}

	public long getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}
}
