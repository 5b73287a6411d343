package com.ralsarex.mobile72.sh.activity;

import android.content.Context;
import android.content.Intent;

/** Opens the chat screen with one contact. */
public class NewChatActivity {

	public static Intent getIntent(Context context, long buddyId) {
		return new Intent(context, ChatActivity.class).putExtra("buddyId", buddyId);
	}
}
