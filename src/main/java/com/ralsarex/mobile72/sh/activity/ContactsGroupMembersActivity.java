package com.ralsarex.mobile72.sh.activity;

import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;

/**
 * The stored members of the group in the "group" extra, under the group's stored name. A member
 * opens its details; the rename entry opens the group name screen.
 */
public class ContactsGroupMembersActivity extends SchoolActivity {

	private ClazzWorkContactGroup group;
	private ListView listView;
	private List<ClazzWorkContact> members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_group_members);
		group = (ClazzWorkContactGroup) getIntent().getSerializableExtra("group");
		listView = (ListView) findViewById(R.id.contacts_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(ContactsGroupMembersActivity.this, ContactsMemberInfoActivity.class)
						.putExtra("member", members.get(position)));
			}
		});
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContactsGroupMembersActivity.this, ContactsSaveGroupNameActivity.class)
						.putExtra("g_id", String.valueOf(group.group_id)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A rename comes back through the store, so the name is read from there each time.
		for (ClazzWorkContactGroup g : mDataSource.getContactGroups(getAccountName(), true)) {
			if (g.group_id == group.group_id) {
				group.group_name = g.group_name;
			}
		}
		setTitle(group.group_name);
		members = mDataSource.getGroupMembers(getAccountName(), group.group_id);
		listView.setAdapter(new ArrayAdapter<ClazzWorkContact>(this, android.R.layout.simple_list_item_1, members));
	}
}
