/*
 * Searches stored data as the user types. Every text change clears mGroups and, for "type" 1,
 * refills it with the current account's groups whose name contains the text, then refreshes the
 * adapter that shares that list. For any other type the list stays empty. Tapping a result opens
 * ChatActivity with a temporary-group chat bundle.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.stmt.SelectArg;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.adapter.MyGroupAdapter;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.data.Group;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored data. "type" 1 finds the account's stored groups whose name holds the text
 * and opens the chat of the one tapped.
 */
public class LocalSearchResultActivity extends BaseActivity {

	private int mType;
	private List<Group> mGroups = new ArrayList<Group>();
	private MyGroupAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_search_result);
		mType = getIntent().getIntExtra("type", 0);
		if (mType == 1) {
			setTitle("搜索群组");
		}
		ListView listView = (ListView) findViewById(R.id.search_list);
		mAdapter = new MyGroupAdapter(this, mGroups);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The same chat data as the group list sends.
				Bundle bundle = new Bundle();
				// chatid is the plain group id. ChatActivity adds the temporary-group prefix
				// because isTempGroup is true.
				bundle.putString("chatid", "" + mGroups.get(pos).getGroupId());
				bundle.putInt("chattype", 1);
				bundle.putInt("type", 1);
				bundle.putBoolean("isTempGroup", true);
				bundle.putString("name", mGroups.get(pos).getName());
				Intent intent = new Intent(LocalSearchResultActivity.this, ChatActivity.class);
				intent.putExtra("data", bundle);
				startActivity(intent);
			}
		});
		((EditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the field, runs a new search.
				search(s.toString());
			}
		});
	}

	private void search(String keyword) {
		mGroups.clear();
		if (mType == 1) {
			try {
				// The text goes into a SelectArg between % signs, so "ma" matches any name
				// containing "ma". Empty text matches all of the account's groups.
				mGroups.addAll(getDBHelper().getGroupDao().queryBuilder().where()
						.eq("loginName", new SelectArg(getCurAccount().getLoginname())).and()
						.like("name", new SelectArg("%" + keyword + "%")).query());
			} catch (SQLException e) {
				// When the query fails, the list stays empty because it was cleared above.
				e.printStackTrace();
			}
		}
		// The adapter holds mGroups itself, so notifying it is enough.
		mAdapter.notifyDataSetChanged();
	}
}
