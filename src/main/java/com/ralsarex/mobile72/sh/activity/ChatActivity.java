/*
 * Shows one chat's messages from the Ws.ThreadTable content provider and sends typed text.
 * onCreate reads the chat from the "data" bundle and binds a cursor over this account's rows for
 * mBuddyId, ordered by _ID. sendText inserts a row, hands a text message to IMClient and swaps in
 * a fresh cursor. onResume marks this chat as active in the chat service, and onPause clears it
 * with zero ids, so the active id is set only while the screen is in the foreground. The static
 * activityInstance lets other code reach the open screen, for example to call setNeedSetTitle.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.j256.ormlite.stmt.SelectArg;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.data.Group;
import com.ralsarex.mobile72.sh.im.provider.Ws;

import info.emm.messenger.IMClient;
import info.emm.messenger.MQ;

import java.sql.SQLException;

/**
 * 聊天界面. The bundle extra "data" names the chat: "chatid", "chattype" (1 for a group),
 * "isTempGroup" and "name", the title. The messages are kept in Ws.ThreadTable.
 */
public class ChatActivity extends BaseActivity {

	/** The chat screen that is open, or null. */
	public static ChatActivity activityInstance;

	private Bundle mData;
	/** The chat's id in the message store and the IM: "1031" + the group id for a temporary group. */
	private String mBuddyId;
	private int mChatType;
	private boolean needSetTitle;

	private ListView mListView;
	private EditText mInput;
	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// This is set before anything else so other code can reach the screen. onDestroy clears it
		// only if it still points here, so an older chat screen being destroyed does not clear a
		// newer one.
		activityInstance = this;
		mData = getIntent().getBundleExtra("data");
		mChatType = mData.getInt("chattype");
		// The prefix is plain string concatenation: chatid "25" becomes "103125". The result must
		// still parse as a long, because onResume passes it through Long.parseLong.
		if (mData.getBoolean("isTempGroup")) {
			mBuddyId = "1031" + mData.getString("chatid");
		} else {
			mBuddyId = mData.getString("chatid");
		}
		setTitle(mData.getString("name"));

		mListView = (ListView) findViewById(R.id.chat_list);
		mInput = (EditText) findViewById(R.id.chat_input);
		// The adapter owns the cursor. changeCursor in sendText and onDestroy closes the previous
		// one.
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, queryMessages(),
				new String[] { Ws.ThreadTable.CONTENT }, new int[] { android.R.id.text1 }, 0);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendText(mInput.getText().toString());
			}
		});
	}

	/** Asks the screen to read its title again from the stored group when it is next shown. */
	public void setNeedSetTitle(boolean needSetTitle) {
		this.needSetTitle = needSetTitle;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first, so the lookup runs once per request. The group is matched by
		// the numeric chatid, without the prefix, and by the current login name. If no group is
		// found or the query throws, the old title stays.
		if (needSetTitle) {
			needSetTitle = false;
			try {
				Group group = getDBHelper().getGroupDao().queryBuilder().where()
						.eq("groupId", new SelectArg(Integer.valueOf(mData.getString("chatid")))).and()
						.eq("loginName", new SelectArg(getCurAccount().getLoginname())).queryForFirst();
				if (group != null) {
					setTitle(group.getName());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// The prefixed id goes to the chat service together with the unchanged chat type.
		setActiveBuddy(Long.parseLong(mBuddyId), mChatType);
	}

	@Override
	protected void onPause() {
		// Zero for both values clears the active chat before the screen leaves the foreground.
		setActiveBuddy(0, 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) {
			activityInstance = null;
		}
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	private void setActiveBuddy(final long buddyId, final int chatType) {
		// The service call runs through callWhenServiceConnected. A RemoteException is only
		// printed.
		mApp.callWhenServiceConnected(new Runnable() {
			public void run() {
				try {
					mApp.getChatService().setActiveBuddyId(buddyId, chatType);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Cursor queryMessages() {
		// Returns only this account's rows for this chat, oldest first by _ID. The projection is
		// null, so all columns come back.
		return getContentResolver().query(Ws.ThreadTable.CONTENT_URI, null,
				Ws.ThreadTable.ACCOUNT_NAME + "=? AND " + Ws.ThreadTable.BUDDY_ID + "=?",
				new String[] { getAccountName(), mBuddyId }, Ws.ThreadTable._ID);
	}

	/** Stores the text as this chat's message, hands it to the IM and shows it. */
	private void sendText(String text) {
		// Empty text sends nothing. Text made only of spaces is still sent.
		if (text.length() == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Ws.ThreadTable.ACCOUNT_NAME, getAccountName());
		values.put(Ws.ThreadTable.BUDDY_ID, mBuddyId);
		values.put(Ws.ThreadTable.MSG_TYPE, Ws.ThreadTable.MSG_TYPE_TEXT);
		values.put(Ws.ThreadTable.CONTENT, text);
		values.put(Ws.ThreadTable.DATE, System.currentTimeMillis());
		// The local copy is stored first and separately from the IM send.
		getContentResolver().insert(Ws.ThreadTable.CONTENT_URI, values);

		MQ.VYMessage message = MQ.VYMessage.createSendMessage(MQ.VYMessage.Type.TEXT);
		message.addBody(new MQ.textMessageBody(text));
		// Chat type 1 becomes a group message; any other value becomes a single chat.
		message.setChatType(mChatType == 1 ? MQ.VYMessage.ChatType.CHATTYPE_GROUP
				: MQ.VYMessage.ChatType.CHATTYPE_SINGLE);
		message.setTo(mBuddyId);
		IMClient.getInstance().SendMessage(message);

		mInput.setText("");
		// A new query picks up the inserted row, and changeCursor closes the old cursor.
		mAdapter.changeCursor(queryMessages());
	}
}
