package com.ralsarex.mobile72.sh.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;

/**
 * Placeholder for the chat screen, which the temporary-groups work supplies: it only names the
 * contact in the "buddyId" extra.
 */
public class ChatActivity extends SchoolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		ClazzWorkContact buddy = mDataSource.getContactById(getAccountName(), getIntent().getLongExtra("buddyId", 0));
		view.setText(buddy == null ? "" : buddy.name);
		setContentView(view);
	}
}
