/*
 * Searches the locally stored contacts by keyword and lists the hits in alphabetical sections with
 * a letter index bar. Every edit of the search box updates keyWord and reruns a background query.
 * A non-empty result rebuilds the section map, positions and letter index and a new adapter. When
 * nothing is stored and the box is empty, an empty-state panel offers a refresh that downloads the
 * groups, stores them and reloads. Tapping a row opens the member detail screen for that contact.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.activity.quickbar.ContactsSearchAdapter;
import com.ralsarex.mobile72.sh.activity.quickbar.PinnedHeaderListView;
import com.ralsarex.mobile72.sh.activity.quickbar.QuickAlphabeticBar;
import com.ralsarex.mobile72.sh.activity.utils.GB2Alpha;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.sh.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.sh.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;
import com.ralsarex.mobile72.sh.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsSearchActivity extends SchoolActivity implements View.OnClickListener {

	private EditText ed;
	private LinearLayout title_left;
	private TextView title_right;
	private FrameLayout contacts_content_container;
	private LinearLayout empty_layout;
	private TextView shuaxin_tv;
	private List<ClazzWorkContact> contactResult ;
	/**
	 * An empty keyword means no filter. The background query reads it when it runs, so it uses
	 * whatever the box held at that moment.
	 */
	private String keyWord = "";

	private PinnedHeaderListView contactResultView;
	private Map<String, Integer> mIndexer;
	private List<String> mSections;
	private List<Integer> mPositions;
	private ContactsSearchAdapter mContactAdapter;
	private QuickAlphabeticBar mQuickAlphabeticBar;
	private Map<String, List<ClazzWorkContact>> mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_search);
		initTopBar();
		initViews();

		loadLocalContacts();
	}


	/**
	 * 查询时返回的输入结果 
	 */
	private void loadLocalContacts() {
		L.d(this, "loadLocalContacts");
		// Each call starts its own task, so typing can queue several queries, and every one that
		// returns results rebuilds the list.
		new LoadContacts().execute();
	}

	private class LoadContacts extends
	AsyncTask<Integer, Void, List<ClazzWorkContact>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ClazzWorkContact> doInBackground(Integer... params) {
			// Query filtered by the current account and the keyword.
			return mDataSource.getAllIMContacts(getAccount().getAccountName(),keyWord);
		}

		@Override
		protected void onPostExecute(List<ClazzWorkContact> result) {
			System.out.println(result.toString());
			// A non-empty result replaces contactResult and rebuilds everything. An empty result
			// with no keyword switches to the empty panel. An empty result with a keyword only
			// shows a toast, and the previous list stays visible.
			if(result != null && result.size() != 0 ){
				contactResult = result ;
				initData();
			}else{
				if(TextUtils.isEmpty(keyWord)){
					empty_layout.setVisibility(View.VISIBLE);
					contacts_content_container.setVisibility(View.GONE);
				}else{
					Toast.makeText(ContactsSearchActivity.this, "没有搜索到相关人员", 1000).show();
				}
			}
		}
	}


	/**
	 * 搜索的listview显示
	 */
	private void initData() {

		empty_layout.setVisibility(View.GONE);
		contacts_content_container.setVisibility(View.VISIBLE);
		// preparecontactList must run first, because the adapter is built from the mMap, mSections
		// and mPositions it creates.
		preparecontactList();
		mContactAdapter = new ContactsSearchAdapter(this, 
				contactResult, mMap, mSections, mPositions,mQuickAlphabeticBar);
		contactResultView.setAdapter(mContactAdapter);
		contactResultView.setOnScrollListener(mContactAdapter);

		mQuickAlphabeticBar.setVisibility(View.VISIBLE);
		contactResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on each row view carrying its contact as its tag, which is passed to the
				// detail screen as the serializable "member" extra.
				ClazzWorkContact c = (ClazzWorkContact) view.getTag();
				startActivity(new Intent(ContactsSearchActivity.this,ContactsMemberInfoActivity.class).putExtra("member", c));

			}
		});
	}

	/**
	 * 初始化标头
	 */
	private void initTopBar() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		ed = (EditText) findViewById(R.id.name_ed);
		ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both branches reload, so clearing the box brings back the unfiltered list rather
				// than the last hits.
				if (!TextUtils.isEmpty(ed.getText().toString().trim())) {

					keyWord = ed.getText().toString().trim();
					loadLocalContacts();
				}else{
					keyWord = "";
					loadLocalContacts();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initViews() {

		contacts_content_container = (FrameLayout) findViewById(R.id.contacts_content_container);
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		// The empty panel and the letter bar start hidden and are shown only once a query result
		// decides which one applies.
		empty_layout.setVisibility(View.GONE);
		shuaxin_tv = (TextView) findViewById(R.id.shuaxin_tv);
		shuaxin_tv.setOnClickListener(this);
		contactResultView  = (PinnedHeaderListView) findViewById(R.id.contacts_list);
		contactResultView.setIsNeedTopFlag(false);
		mQuickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.contacts_bladeview);
		mQuickAlphabeticBar
		.setOnItemClickListener(new QuickAlphabeticBar.OnLetterClickListener() {

			@Override
			public void onItemClick(String s) {
				// Letters that have no section in the current result are ignored.
				if (mIndexer.get(s) != null) {
					contactResultView.setSelection(mIndexer.get(s));
				}

			}
		});
		mQuickAlphabeticBar.setVisibility(View.GONE);
	}

	/** 
	 * 排序显示listView
	 */
	private boolean preparecontactList() {
		// Groups contacts under the GB2Alpha key of their name, sorts the keys and records where
		// each section starts. For example, sections A with 2, B with 3 and D with 1 contact give
		// positions 0, 2 and 5, and mIndexer maps A→0, B→2, D→5. Contacts keep query order within
		// a section.
		long st = System.currentTimeMillis();
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<ClazzWorkContact>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		for(ClazzWorkContact member : contactResult){
			String firstName = new GB2Alpha().String2Alpha(member.name);
			if (mSections.contains(firstName)) {
				mMap.get(firstName).add(member);
			} else {
				mSections.add(firstName);
				List<ClazzWorkContact> list = new ArrayList<ClazzWorkContact>();
				list.add(member);
				mMap.put(firstName, list);
			}
		}
		// Sorting happens after grouping, so the start offsets follow sorted key order with each
		// section's members counted one after another.
		Collections.sort(mSections);
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);
			mPositions.add(position);
			position += mMap.get(mSections.get(i)).size();
		}
		Log.i("处理传输数据", "preparecontactList耗时："
				+ (System.currentTimeMillis() - st) + "ms");

		return true;
	}


	/**
	 * 从网络获取数据
	 */
	private void getListFormNet() {
		// Shows the wait dialog and fetches every group. On success it stores the groups under the
		// account and reruns the local query. On failure it only closes the dialog.
		showDialog(ContactsFragment.WaitDialog.class);
		GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("",String.valueOf(0), "")) {
			protected void onFailed(Exception ex) {
				dismissDialog(ContactsFragment.WaitDialog.class);
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
				dismissDialog(ContactsFragment.WaitDialog.class);
				mDataSource.insertContact(getAccountName(), result.list);
				loadLocalContacts();

			}
		};
		getGroupTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Stops a pending group download so its callbacks do not run against a closed screen.
		mTaskManager.stopTask(GetGroupTask.class);
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the empty panel's refresh label is handled here.
		case R.id.shuaxin_tv:
			getListFormNet();
			break;
		}
	}

}
