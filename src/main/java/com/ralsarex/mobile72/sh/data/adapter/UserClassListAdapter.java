package com.ralsarex.mobile72.sh.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The classes the user can switch to, one row each. */
public class UserClassListAdapter extends BaseAdapter {

	/** A class to pick: for a teacher the class, for a parent the child and the child's class. */
	public static class UserClass {
		public long id;
		/** The full name, for a teacher "school-grade-class". */
		public String name;
		/** The class's own name, as the list shows it. */
		public String clazzname;
	}

	private LayoutInflater mInflater;
	private List<UserClass> mList = new ArrayList<UserClass>();

	public UserClassListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public UserClass getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).clazzname);
		return convertView;
	}
}
