/*
 * Shows the signed-in account's contacts as a list grouped by the key GB2Alpha gives each name,
 * with a letter bar that jumps between sections. Teachers also see a header with a create-group
 * entry and up to three contact groups. What is shown is read from the local DataSource on
 * background tasks. The refresh action and group dissolving fetch groups over the network, store
 * them locally, then rerun both local loads. onCreateView inflates the group header and initViews
 * wires it up; each non-empty contact load then calls initData, which rebuilds the letter index
 * and makes a new adapter, while isGetTeacherContacts (set by the segmented tabs) chooses which
 * contacts load and whether the group slots show.
 */
package com.ralsarex.mobile72.sh.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.SchoolApp;
import com.ralsarex.mobile72.sh.activity.ContactsCreatGroupActivity;
import com.ralsarex.mobile72.sh.activity.ContactsGroupMembersActivity;
import com.ralsarex.mobile72.sh.activity.ContactsMemberInfoActivity;
import com.ralsarex.mobile72.sh.activity.quickbar.ContactsAdapter;
import com.ralsarex.mobile72.sh.activity.quickbar.PinnedHeaderListView;
import com.ralsarex.mobile72.sh.activity.quickbar.QuickAlphabeticBar;
import com.ralsarex.mobile72.sh.activity.utils.GB2Alpha;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.sh.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.sh.datasource.DataSource;
import com.ralsarex.mobile72.sh.fragment.SchoolFragment;
import com.ralsarex.mobile72.sh.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.sh.task.clazzwork.DissolveGroupTask;
import com.ralsarex.mobile72.sh.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.sh.task.network.RequestUtils;
import com.ralsarex.mobile72.sh.utils.L;
import com.ralsarex.mobile72.sh.widget.MyDialog;
import com.ralsarex.mobile72.sh.widget.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends SchoolFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private FrameLayout contacts_content_container;
	private LinearLayout empty_layout;
	private TextView shuaxin_tv;
	private RelativeLayout layout_radio;
	SegmentedRadioGroup segmentText;
	private LinearLayout new_group_layout, add_group_layout1, add_group_layout2, add_group_layout3;
	private DissolveGroupTask dissolveGroupTask;

	private MyDialog mDialog;

	/**
	 * Loads contacts for the current tab off the main thread. A non-empty result replaces
	 * contactResult and rebuilds the list through initData. A null or empty result only swaps in
	 * the empty layout and leaves contactResult as it was.
	 */
	private class LoadContacts extends AsyncTask<Integer, Void, List<ClazzWorkContact>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ClazzWorkContact> doInBackground(Integer... params) {
			// The store gets the account name, whether the account is a teacher, the selected tab
			// and the class id; the tab flag is read when this runs, not when the task was
			// created.
			return mDataSource.getIMContacts(getAccount().getAccountName(), isTeacher(), isGetTeacherContacts,
					getAccount().getClassId());
		}

		@Override
		protected void onPostExecute(List<ClazzWorkContact> result) {
			System.out.println(result);
			if (result == null || result.size() == 0) {
				empty_layout.setVisibility(View.VISIBLE);
				contacts_content_container.setVisibility(View.GONE);
			} else {
				contactResult = result;
				initData();
			}
		}
	}

	/**
	 * Reads groups from the local store. An empty or null result hides the three slots, and the
	 * new-group entry off the teacher list, but does not touch groupResult.
	 */
	private class LoadGroups extends AsyncTask<Integer, Void, List<ClazzWorkContactGroup>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ClazzWorkContactGroup> doInBackground(Integer... params) {
			return mDataSource.getContactGroups(getAccount().getAccountName(), true);
		}

		@Override
		protected void onPostExecute(List<ClazzWorkContactGroup> result) {
			if (result == null || result.size() == 0) {
				// On the teacher tab the create-group entry stays reachable even when no groups
				// exist.
				new_group_layout.setVisibility(isGetTeacherContacts ? View.VISIBLE : View.GONE);
				add_group_layout1.setVisibility(View.GONE);
				add_group_layout2.setVisibility(View.GONE);
				add_group_layout3.setVisibility(View.GONE);
			} else {
				// The old list object is emptied, then groupResult points at the returned list;
				// slot clicks and long clicks read groupResult by index, so it must match what
				// init3HeadView drew.
				groupResult.clear();
				groupResult = result;
				init3HeadView();
			}
		}
	}
	private boolean flag = false;
	private PinnedHeaderListView contactResultView ;
	private ContactsAdapter mContactAdapter;
	View headerView;

	/** 字母快速索引栏 **/
	private QuickAlphabeticBar mQuickAlphabeticBar;
	/** 首字母分组标识 **/
	private List<String> mSections;
	/** 按首字母分组的联系人数据 **/
	private Map<String, List<ClazzWorkContact>> mMap;
	/** 各首字母分组的起始位置 **/
	private List<Integer> mPositions;
	/** 首字母在列表中的索引 **/
	private Map<String, Integer> mIndexer;

	/**
	 * Starts empty so the first initData call from onActivityCreated builds an empty adapter
	 * before any load finishes.
	 */
	private List<ClazzWorkContact> contactResult = new ArrayList<ClazzWorkContact>();
	private List<ClazzWorkContactGroup> groupResult = new ArrayList<ClazzWorkContactGroup>();

	/**
	 * true is the first tab (teacher contacts plus the group header), false the second; it also
	 * decides whether a member screen gets the type extra.
	 */
	private boolean isGetTeacherContacts = true;

	/**
	 * Set during field initialization from the superclass's mSchoolApp, before any lifecycle
	 * method runs.
	 */
	protected DataSource mDataSource = mSchoolApp.getDataSource();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
		initData();
		loadLocalContacts();
		loadLocalGroups();
	}

	private void loadLocalContacts() {
		L.d(this, "loadLocalContacts");
		new LoadContacts().execute();
	}

	private void loadLocalGroups() {
		L.d(this, "loadLocalGroups");
		new LoadGroups().execute();
	}

	/**
	 * Fetches groups over the network, optionally behind the wait dialog. Failure only closes the
	 * dialog. Success stores the result locally and rereads both lists, so the screen changes only
	 * through the local loads.
	 */
	public void getListFormNet(final boolean isHasDialog) {
		if (isHasDialog)
			showDialog(WaitDialog.class);
		GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {
			@Override
			protected void onFailed(Exception e) {
				if (isHasDialog) {
					dismissDialog(WaitDialog.class);
				}
			}

			@Override
			protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
				if (isHasDialog)
					dismissDialog(WaitDialog.class);
				// result.list is written under this account before the reloads, so they pick up
				// what was just stored.
				mDataSource.insertContact(getAccountName(), result.list);
				loadLocalContacts();
				loadLocalGroups();
			}
		};
		getGroupTask.execute();
	}

	/**
	 * Teacher tab: the create-group entry shows and one slot is filled per group, at most three.
	 * Other tab: everything in the header is hidden.
	 */
	private void init3HeadView() {
		if (isGetTeacherContacts) {
			new_group_layout.setVisibility(View.VISIBLE);
			add_group_layout1.setVisibility(View.GONE);
			add_group_layout2.setVisibility(View.GONE);
			add_group_layout3.setVisibility(View.GONE);
			// Index n fills slot n+1 and groups past the third are not drawn. For example, two
			// groups make slots 1 and 2 visible and leave slot 3 gone.
			for (int index = 0; index < groupResult.size(); index++) {
				if (index == 0) {
					add_group_layout1.setVisibility(View.VISIBLE);
					TextView tv = (TextView) add_group_layout1.findViewById(R.id.name_tv1);
					TextView tv1 = (TextView) add_group_layout1.findViewById(R.id.name_detail_tv1);
					tv1.setText("(共" + groupResult.get(index).group_members_count + "人)");
					tv.setText(groupResult.get(index).group_name);
				} else if (1 == index) {
					add_group_layout2.setVisibility(View.VISIBLE);
					TextView tv = (TextView) add_group_layout2.findViewById(R.id.name_tv2);
					TextView tv1 = (TextView) add_group_layout2.findViewById(R.id.name_detail_tv2);
					tv1.setText("(共" + groupResult.get(index).group_members_count + "人)");
					tv.setText(groupResult.get(index).group_name);
				} else if (2 == index) {
					add_group_layout3.setVisibility(View.VISIBLE);
					TextView tv = (TextView) add_group_layout3.findViewById(R.id.name_tv3);
					TextView tv1 = (TextView) add_group_layout3.findViewById(R.id.name_detail_tv3);
					tv1.setText("(共" + groupResult.get(index).group_members_count + "人)");
					tv.setText(groupResult.get(index).group_name);
				}
			}
		} else {
			new_group_layout.setVisibility(View.GONE);
			add_group_layout1.setVisibility(View.GONE);
			add_group_layout2.setVisibility(View.GONE);
			add_group_layout3.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contacts_fragment, container, false);
		// Inflated with no parent so initViews can look up the group slots in it and, for teachers
		// only, attach it to the list. onCreateView runs before onActivityCreated, so it exists
		// when initViews needs it.
		headerView = getLayoutInflater().inflate(R.layout.contacts_listview_header, null);
		return rootView;
	}

	private void initViews() {
		contacts_content_container = (FrameLayout) findViewById(R.id.contacts_content_container);
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		empty_layout.setVisibility(View.GONE);

		shuaxin_tv = (TextView) findViewById(R.id.shuaxin_tv);
		shuaxin_tv.setOnClickListener(this);

		layout_radio = (RelativeLayout) findViewById(R.id.layout_radio);

		// Only teachers get the tab switch, so for everyone else isGetTeacherContacts stays true.
		if (!isTeacher()) {
			layout_radio.setVisibility(View.GONE);
		}

		segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_text);
		segmentText.setOnCheckedChangeListener(this);

		new_group_layout = (LinearLayout) headerView.findViewById(R.id.new_group_layout);
		new_group_layout.setOnClickListener(this);
		add_group_layout1 = (LinearLayout) headerView.findViewById(R.id.add_group_layout1);
		add_group_layout1.setOnClickListener(this);
		add_group_layout2 = (LinearLayout) headerView.findViewById(R.id.add_group_layout2);
		add_group_layout2.setOnClickListener(this);
		add_group_layout3 = (LinearLayout) headerView.findViewById(R.id.add_group_layout3);
		add_group_layout3.setOnClickListener(this);

		add_group_layout1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Slot n indexes groupResult at n-1. The slot is only visible when init3HeadView
				// found a group at that index. Returning true keeps the release from opening the group.
				initMyDailog(groupResult.get(0));
				return true;
			}
		});
		add_group_layout2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				initMyDailog(groupResult.get(1));
				return true;
			}
		});
		add_group_layout3.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				initMyDailog(groupResult.get(2));
				return true;
			}
		});

		contactResultView = (PinnedHeaderListView) findViewById(R.id.contacts_list);
		contactResultView.setHeaderDividersEnabled(false);
		contactResultView.setIsNeedTopFlag(false);
		// Added as a non-selectable header, so its rows don't reach the list's item-click handler;
		// they use their own click listeners instead.
		if (isTeacher())
			contactResultView.addHeaderView(headerView, null, false);
		mQuickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.contacts_bladeview);
		mQuickAlphabeticBar.setOnItemClickListener(new QuickAlphabeticBar.OnLetterClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters with no contacts have no entry, so tapping them does nothing. The
				// indexer counts adapter rows; the teacher's group header comes before them.
				if (mIndexer.get(s) != null) {
					contactResultView.setSelection(mIndexer.get(s) + contactResultView.getHeaderViewsCount());
				}
			}
		});
		// Stays hidden until initData has built an index for it to use.
		mQuickAlphabeticBar.setVisibility(View.GONE);
	}

	/** 长按某个群组item，提示删除 */
	private void initMyDailog(final ClazzWorkContactGroup item) {

		// Confirmation dialog titled with the group name. The positive button dissolves the group
		// and the negative one only closes.
		mDialog = new MyDialog(getActivity(), item.group_name, "", "移除此群", "取消");
		mDialog.show();
		mDialog.positive.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();
				// The dialog is closed before the request starts; the group id is sent as a
				// string.
				dissolve(String.valueOf(item.group_id));
			}
		});
		mDialog.negative.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/** 请求删除某个群组的web api */
	private void dissolve(String id) {
		// Sends the dissolve request and reports the outcome with a toast. On success the groups
		// are fetched again behind the wait dialog, which in turn reloads both local lists and
		// redraws the slots.
		dissolveGroupTask = new DissolveGroupTask(RequestUtils.creatDissolveGroupParams(id)) {

			@Override
			protected void onFailed(Exception e) {
				Toast.makeText(getActivity(), "解散失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onSucceed(com.ralsarex.mobile72.sh.data.Result result) {
				Toast.makeText(getActivity(), "解散成功", Toast.LENGTH_SHORT).show();
				SchoolApp.getInstance().pullact();
				getListFormNet(true);
			}

		};
		dissolveGroupTask.execute();
	}

	private void initData() {
		empty_layout.setVisibility(View.GONE);
		contacts_content_container.setVisibility(View.VISIBLE);
		// The index must be rebuilt first because the new adapter is given the fresh mMap,
		// mSections and mPositions.
		preparecontactList();
		mContactAdapter = new ContactsAdapter(getActivity(), contactResult, mMap, mSections, mPositions, mQuickAlphabeticBar);
		contactResultView.setAdapter(mContactAdapter);
		// The adapter is also the scroll listener, so it can track the pinned header and the
		// letter bar as the list moves.
		contactResultView.setOnScrollListener(mContactAdapter);
		mQuickAlphabeticBar.setVisibility(View.VISIBLE);

		contactResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The contact comes from the tapped row's tag, which the adapter sets. On the
				// second tab the member screen also gets type "2".
				ClazzWorkContact c = (ClazzWorkContact) arg1.getTag();

				Intent i = new Intent(getActivity(), ContactsMemberInfoActivity.class).putExtra("member", c);

				if (!isGetTeacherContacts) {
					i.putExtra("type", "2");
				}

				startActivity(i);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (group == segmentText) {

			// Either tab change flips the flag and reloads both lists, so the contacts and the
			// header follow the chosen tab.
			if (checkedId == R.id.button_one) {
				isGetTeacherContacts = true;
				loadLocalContacts();
				loadLocalGroups();
			} else if (checkedId == R.id.button_two) {
				isGetTeacherContacts = false;
				loadLocalContacts();
				loadLocalGroups();
			}
		}
	}

	/*
	 * contactResult 按姓名首字母分组
	 */
	private boolean preparecontactList() {
		long st = System.currentTimeMillis();
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<ClazzWorkContact>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		for (ClazzWorkContact contact : contactResult) {

			// The key is whatever GB2Alpha returns for the name. Contacts with the same key share
			// a section and keep the order they had in contactResult.
			String firstName = new GB2Alpha().String2Alpha(contact.name);
			if (mSections.contains(firstName)) {
				mMap.get(firstName).add(contact);
			} else {
				mSections.add(firstName);
				List<ClazzWorkContact> list = new ArrayList<ClazzWorkContact>();
				list.add(contact);
				mMap.put(firstName, list);
			}
		}
		// Sections are sorted and offsets accumulate section sizes. Example: A has 2 contacts, C
		// has 3 and B has 1, giving order A, B, C with starts 0, 2 and 3. mIndexer gets the same
		// offsets, which the letter bar adds to the header count.
		Collections.sort(mSections);
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);
			mPositions.add(position);
			position += mMap.get(mSections.get(i)).size();
		}
		Log.i("处理城市数据", "preparecontactList耗时：" + (System.currentTimeMillis() - st) + "ms");
		// Always returns true.
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.shuaxin_tv:
			getListFormNet(true);
			break;
		case R.id.new_group_layout:
			startActivity(new Intent(getActivity(), ContactsCreatGroupActivity.class));
			break;
		// Slot n opens groupResult at index n-1, matching how init3HeadView filled it.
		case R.id.add_group_layout1:
			startActivity(new Intent(getActivity(), ContactsGroupMembersActivity.class).putExtra("group", groupResult.get(0)));
			break;
		case R.id.add_group_layout2:
			startActivity(new Intent(getActivity(), ContactsGroupMembersActivity.class).putExtra("group", groupResult.get(1)));
			break;
		case R.id.add_group_layout3:
			startActivity(new Intent(getActivity(), ContactsGroupMembersActivity.class).putExtra("group", groupResult.get(2)));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads both lists each time the fragment resumes, so data stored while another screen
		// was on top shows on return.
		loadLocalContacts();
		loadLocalGroups();
	}

	@Override
	public void onDestroy() {
		// Asks the task manager to stop the network tasks this fragment starts before the fragment
		// goes away.
		mTaskManager.stopTask(GetGroupTask.class);
		mTaskManager.stopTask(DissolveGroupTask.class);
		super.onDestroy();
	}

	public static class WaitDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.pleasewait);
		}

		@Override
		protected void onCancel() {
			// Cancelling the wait dialog calls stopAll on its task manager.
			mTaskManager.stopAll();
		}
	}
}
