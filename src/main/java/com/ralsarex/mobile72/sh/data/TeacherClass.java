package com.ralsarex.mobile72.sh.data;

/** A class the teacher teaches; its name reads "school-grade-class". */
public class TeacherClass extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;

	public TeacherClass() {
	}

	public TeacherClass(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
