/*
 * Lists this month's messages of one type and records that type's latest count as seen. onCreate
 * reads the type, builds one month key, wires an empty list, marks the count and asks the task
 * manager for the messages. The rows arrive later through onUpdate, which the base class lets run
 * only while the screen is resumed. markSeen copies this type's fields from the stored latest
 * counts into the old record for the signed-in account and month.
 */
package com.ralsarex.mobile72.sh.activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.ListSmsResult;
import com.ralsarex.mobile72.sh.data.SmsCount;
import com.ralsarex.mobile72.sh.utils.DateUtils;
import com.ralsarex.mobile72.sh.utils.SmsCountUtils;

/**
 * This month's messages of one type (1 job, 2 notice, 3 scores, 4 safety). Opening the box marks
 * that type's count as seen, so the home tab's mark stays off.
 */
public class SmsBoxActivity extends SchoolActivity {

	private static final String EXTRA_TYPE = "type";
	private static final String[] TITLES = { "", "任务短信", "通知", "成绩", "平安短信" };

	private int mType;
	private String mMonth;
	private ArrayAdapter<String> mAdapter;

	public static Intent getIntent(Context context, int type) {
		return new Intent(context, SmsBoxActivity.class).putExtra(EXTRA_TYPE, type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// A missing extra falls back to type 2; the value indexes TITLES, so it must lie in 0 to
		// 4.
		mType = getIntent().getIntExtra(EXTRA_TYPE, 2);
		// The month key is taken once, so markSeen and the list request always use the same month.
		mMonth = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
		// Called after setContentView so BaseActivity.setTitle finds the title bar's TextView.
		setTitle(TITLES[mType]);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(mAdapter);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		empty.setText(R.string.sms_box_empty);
		list.setEmptyView(empty);
		markSeen();
		mTaskManager.getSmsList(mType, mMonth, 0, "");
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only a result 31 is cast to ListSmsResult; each message becomes one row: the sender
		// name, two spaces, the time, a line break, then the content.
		if (what == 31) {
			if (!successed) {
				onRequestFail(data);
				return;
			}
			List<String> rows = new ArrayList<String>();
			for (ListSmsResult.Sms sms : ((ListSmsResult) data).list) {
				rows.add(sms.sender_name + "  " + sms.time + "\n" + sms.content);
			}
			// Rows are replaced, not appended, so a repeated result does not show messages twice.
			mAdapter.clear();
			mAdapter.addAll(rows);
		} else if (what == 60 && successed) {
			// A later successful result 60 copies again whatever latest counts are stored by then.
			markSeen();
		}
	}

	/** Takes this type's fetched count as the seen one. */
	private void markSeen() {
		SmsCountUtils counts = SmsCountUtils.getinstance(this);
		SmsCount old = counts.getCountOld(getAccountName(), mMonth);
		SmsCount lasted = counts.getCountLasted(getAccountName(), mMonth);
		switch (mType) {
		// Type 2 takes both homemsg and notice; a type outside 1 to 4 copies nothing but still
		// writes the old record back.
		case 1:
			old.jobmsg = lasted.jobmsg;
			break;
		case 2:
			old.homemsg = lasted.homemsg;
			old.notice = lasted.notice;
			break;
		case 3:
			old.score = lasted.score;
			break;
		case 4:
			old.safemsg = lasted.safemsg;
			break;
		}
		counts.setCountLasted(true, getAccountName(), mMonth, old);
	}
}
