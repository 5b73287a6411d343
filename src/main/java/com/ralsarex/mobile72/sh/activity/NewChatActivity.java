/*
 * Turns a contact id into a ChatActivity launch and closes itself at once. The id comes from the
 * "buddyId" extra set by getIntent. If the stored contact is found, its userid and name fill the
 * single-chat bundle. Otherwise the id itself is used for both, so id 42 gives chatid "42" and
 * title "42".
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;

/** Opens the chat with one stored contact, named by its id, and closes. */
public class NewChatActivity extends BaseActivity {

	public static Intent getIntent(Context context, long buddyId) {
		Intent intent = new Intent(context, NewChatActivity.class);
		intent.putExtra("buddyId", buddyId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long buddyId = getIntent().getLongExtra("buddyId", 0);
		ClazzWorkContact contact = mApp.getDataSource().getContactById(getAccountName(), buddyId);
		Bundle bundle = new Bundle();
		bundle.putString("chatid", "" + (contact == null ? buddyId : contact.userid));
		// Chat type 0 makes ChatActivity send single-chat messages. No isTempGroup flag is set, so
		// no prefix is added.
		bundle.putInt("chattype", 0);
		bundle.putString("name", contact == null ? "" + buddyId : contact.name);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("data", bundle);
		startActivity(intent);
		finish();
	}
}
