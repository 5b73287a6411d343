/*
 * Lists group members in one of two modes, chosen by the "isCreate" extra. Both modes fill
 * mPersons and then show names() built from it, so list positions match mPersons indexes. In
 * picking mode the stored IM contacts become Person objects and the list allows several checks.
 * The OK button then stores the checked persons with BaseApplication.setTempSelectPersons and
 * answers RESULT_OK, and the caller reads them from there. Otherwise the members of "groupId" are
 * read from the contact table and shown without choice.
 */
package com.ralsarex.mobile72.sh.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.stmt.SelectArg;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.Contact;
import com.ralsarex.mobile72.sh.data.Person;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Group members. With "isCreate" it lists the stored contacts to pick from and hands the pick
 * back through BaseApplication.setTempSelectPersons; otherwise it lists the stored members of the
 * group "groupId".
 */
public class GroupMemberListActivity extends BaseActivity {

	private ListView mListView;
	private ArrayList<Person> mPersons = new ArrayList<Person>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		boolean isCreate = getIntent().getBooleanExtra("isCreate", false);
		long groupId = getIntent().getLongExtra("groupId", 0);
		mListView = (ListView) findViewById(R.id.member_list);
		if (isCreate) {
			setTitle("选择成员");
			for (ClazzWorkContact contact : mApp.getDataSource().getAllIMContacts(getAccountName(), "")) {
				Person person = new Person();
				person.setId((int) contact.userid);
				person.setName(contact.name);
				// The avatar is the fixed upload base address followed by the stored avatar_url.
				person.setUseravatar("http://203.0.113.7/upload" + contact.avatar_url);
				mPersons.add(person);
			}
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mListView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice, names()));
			View ok = findViewById(R.id.member_ok);
			ok.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<Person> picked = new ArrayList<Person>();
					SparseBooleanArray checked = mListView.getCheckedItemPositions();
					// Picked persons keep list order. The result intent carries no extras; the
					// selection travels only through the application object.
					for (int i = 0; i < mPersons.size(); i++) {
						if (checked.get(i)) {
							picked.add(mPersons.get(i));
						}
					}
					BaseApplication.getInstance().setTempSelectPersons(picked);
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			setTitle("群组成员");
			// If the query throws, the error is only printed and an empty list is shown.
			try {
				// MyGroupActivity stores each group's members as contacts whose usertype is the group id.
				List<Contact> contacts = getDBHelper().getContactData().queryBuilder().where()
						.eq("loginName", new SelectArg(getCurAccount().getLoginname())).and()
						.eq("usertype", new SelectArg(groupId))
						.query();
				for (Contact contact : contacts) {
					Person person = new Person();
					// In this mode ids come from Contact.getId, while picking mode uses
					// ClazzWorkContact.userid.
					person.setId(contact.getId());
					person.setName(contact.getName());
					person.setUseravatar(contact.getAvatar());
					mPersons.add(person);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					names()));
		}
	}

	/**
	 * Names are returned in mPersons order, so adapter positions and mPersons indexes agree.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Person person : mPersons) {
			names.add(person.getName());
		}
		return names;
	}
}
