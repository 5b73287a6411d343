/*
 * Wraps the teacher's classes in a list that starts empty. getTeacherClass hands out that list
 * itself.
 */
package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

public class ListTeacherClass extends BaseData {

	private static final long serialVersionUID = 1L;

	private List<TeacherClass> list = new ArrayList<TeacherClass>();

	public List<TeacherClass> getTeacherClass() {
		return list;
	}
}
