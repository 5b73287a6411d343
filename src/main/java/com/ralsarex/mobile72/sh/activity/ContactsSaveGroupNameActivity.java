/*
 * Renames a contact group whose id arrives in the "g_id" extra. The top bar's right button checks
 * the text, then sends a rename request while a wait dialog is shown. On success the screen
 * refreshes the full group list into local storage and closes. On failure it shows a toast and
 * stays open for another attempt.
 */
package com.ralsarex.mobile72.sh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.Result;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.sh.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.sh.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.sh.task.network.ModifyGroupNameTask;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;

import java.util.List;

public class ContactsSaveGroupNameActivity extends SchoolActivity {

	private String g_id;
	private LinearLayout title_left;
	private TextView title_right;
	private EditText ed;
	ModifyGroupNameTask modifyGroupNameTask;

	/**
	 * Created with the activity but executed only after a successful rename. Its failure is
	 * ignored, so the stored groups stay as they were. It is not stopped when the screen closes
	 * (right after starting it), so the stored names still pick up the rename.
	 */
	GetGroupTask getGroupTask = new GetGroupTask(
			RequestUtils.createGetGroupParams("",
					String.valueOf(0), "")) {
		protected void onFailed(Exception ex) {

		}

		@Override
		protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
			mDataSource.insertContact(getAccountName(), result.list);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_save_group_name);
		g_id = getIntent().getStringExtra("g_id");
		initTopBar();

	}

	private void initTopBar() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		title_right = (TextView) findViewById(R.id.title_right);
		ed = (EditText) findViewById(R.id.name_ed);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, and the trimmed text is what gets sent as
				// the new name.
				if (TextUtils.isEmpty(ed.getText().toString().trim())) {
					Toast.makeText(ContactsSaveGroupNameActivity.this,
							"群组名字不能为空", 1000).show();
				} else {
					showDialog(ContactsFragment.WaitDialog.class);
					modifyGroupNameTask(g_id, ed.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * Each click builds and runs a new task; the field keeps only the latest one. Both callbacks
	 * dismiss the wait dialog before showing their toast.
	 */
	private void modifyGroupNameTask(String groupid, String groupname) {
		modifyGroupNameTask = new ModifyGroupNameTask(RequestUtils
				.creatModifyGroupNameParams(groupid, groupname)) {

			@Override
			protected void onFailed(Exception ex) {
				dismissDialog(ContactsFragment.WaitDialog.class);
				Toast.makeText(ContactsSaveGroupNameActivity.this, "修改群组名失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			protected void onSucceed(Result result) {
				dismissDialog(ContactsFragment.WaitDialog.class);
				Toast.makeText(ContactsSaveGroupNameActivity.this, "修改群组名成功", Toast.LENGTH_SHORT)
						.show();
				getGroupTask.execute();
				finish();
			}

		};
		modifyGroupNameTask.execute();

	}

	@Override
	protected void onDestroy() {
		// Stops any pending rename registered with the task manager before the base class tears
		// down.
		mTaskManager.stopTask(ModifyGroupNameTask.class);
		super.onDestroy();
	}
}
