/*
 * Creates a chat group from a typed name and contacts picked from the stored IM contacts. create
 * checks the input, shows the wait dialog and runs CreateGroupTask. On success getGroups runs
 * GetGroupTask, stores the returned groups with insertContact and closes the screen. The wait
 * dialog stays up from create until getGroups finishes either way. It is dismissed at once only if
 * the creation itself fails.
 */
package com.ralsarex.mobile72.sh.activity;

import java.util.List;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.Result;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.sh.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.sh.task.clazzwork.CreateGroupTask;
import com.ralsarex.mobile72.sh.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;

/**
 * Creates a group from a name and the stored contacts picked for it. Once the server has made it,
 * the groups are fetched again and stored before the screen closes.
 */
public class ContactsCreatGroupActivity extends SchoolActivity {

	private EditText ed;
	private ListView listView;
	private List<ClazzWorkContact> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_creat_group);
		ed = (EditText) findViewById(R.id.name_ed);
		listView = (ListView) findViewById(R.id.contacts_list);
		// contacts and the adapter share one list, so checked positions index contacts directly.
		contacts = mDataSource.getAllIMContacts(getAccountName(), "");
		listView.setAdapter(new ArrayAdapter<ClazzWorkContact>(this,
				android.R.layout.simple_list_item_multiple_choice, contacts));
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				create();
			}
		});
	}

	private void create() {
		String name = ed.getText().toString().trim();
		// The picked ids are joined with commas in list order. For example, picks at positions 0
		// and 2 with ids 7 and 9 give "7,9". A null checked array counts as no picks.
		StringBuilder ids = new StringBuilder();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < contacts.size(); i++) {
			if (checked != null && checked.get(i)) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(contacts.get(i).id);
			}
		}
		// Nothing is sent unless the trimmed name is non-empty and at least one contact is picked.
		// The name is checked first, so an empty name is reported even when no one is picked.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "群组名字不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (ids.length() == 0) {
			Toast.makeText(this, "请选择群组成员", Toast.LENGTH_SHORT).show();
			return;
		}
		showDialog(ContactsFragment.WaitDialog.class);
		Bundle params = new Bundle();
		params.putString("group_name", name);
		params.putString("member_ids", ids.toString());
		new CreateGroupTask(params) {

			@Override
			protected void onFailed(Exception e) {
				dismissDialog(ContactsFragment.WaitDialog.class);
				Toast.makeText(ContactsCreatGroupActivity.this, "创建群组失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(Result result) {
				Toast.makeText(ContactsCreatGroupActivity.this, "创建群组成功", Toast.LENGTH_SHORT).show();
				// The wait dialog is left showing until the group list request returns.
				getGroups();
			}
		}.execute();
	}

	private void getGroups() {
		// Asks for the groups with empty strings for the first and third parameters and "0" for
		// the second.
		new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {

			@Override
			protected void onFailed(Exception e) {
				// When fetching the groups fails, the screen still closes, and the store is not
				// updated.
				dismissDialog(ContactsFragment.WaitDialog.class);
				finish();
			}

			@Override
			protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
				dismissDialog(ContactsFragment.WaitDialog.class);
				mDataSource.insertContact(getAccountName(), result.list);
				finish();
			}
		}.execute();
	}
}
