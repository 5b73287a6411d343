/*
 * Adapter for the user's groups, one row per group showing its name.
 */
package com.ralsarex.mobile72.sh.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.data.Group;

/** 我的群组列表：每行一个群组名称 */
public class MyGroupAdapter extends ArrayAdapter<Group> {

	public MyGroupAdapter(Context context, List<Group> groups) {
		super(context, groups);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the group id rather than the position, so click listeners get the group id
		// as their id argument.
		return getItem(position).getGroupId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_group, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_group_name);
		name.setText(getItem(position).getName());
		return convertView;
	}
}
