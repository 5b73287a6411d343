package com.ralsarex.mobile72.sh.data.adapter;

import android.content.Context;

import java.util.ArrayList;

/** The classes the user can switch to, shown as MyAdapter shows them. */
public class UserClassListAdapter extends MyAdapter {

	/** A class to pick: for a teacher the class, for a parent the child and the child's class. */
	public static class UserClass {
		public long id;
		/** The full name, for a teacher "school-grade-class". */
		public String name;
		/** The class's own name, as the list shows it. */
		public String clazzname;
	}

	public UserClassListAdapter(Context context) {
		super(context, new ArrayList<UserClass>());
	}
}
