/*
 * Binds each UserClass to a platform spinner layout and shows only its clazzname. The closed view
 * and each drop-down row go through the same bind step.
 */
package com.ralsarex.mobile72.sh.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.adapter.ArrayAdapter;
import com.ralsarex.mobile72.sh.data.adapter.UserClassListAdapter.UserClass;

import java.util.List;

/** The class picker's spinner: each class shows its own name. */
public class MyAdapter extends ArrayAdapter<UserClass> {

	public MyAdapter(Context context, List<UserClass> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * A recycled convertView is reused and only its text is reset. A new one is inflated with
	 * attachToRoot false, so the parent adds it itself. The cast relies on the platform spinner
	 * layouts having a TextView at their root.
	 */
	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = mInflater.inflate(layout, parent, false);
		}
		((TextView) convertView).setText(getItem(position).clazzname);
		return convertView;
	}
}
