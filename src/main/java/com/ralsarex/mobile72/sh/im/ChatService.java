package com.ralsarex.mobile72.sh.im;

import android.os.RemoteException;

/**
 * The app's chat service: it knows which chat the user has open, so that the messages of that
 * chat need no notice. In this build it runs in the app's own process.
 */
public class ChatService {

	private long mActiveBuddyId;
	private int mActiveChatType;

	public void setActiveBuddyId(long buddyId, int chatType) throws RemoteException {
		mActiveBuddyId = buddyId;
		mActiveChatType = chatType;
	}

	public long getActiveBuddyId() {
		return mActiveBuddyId;
	}

	public int getActiveChatType() {
		return mActiveChatType;
	}
}
