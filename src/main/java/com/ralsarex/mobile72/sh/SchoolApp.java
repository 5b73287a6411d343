package com.ralsarex.mobile72.sh;

import java.io.File;

import com.ralsarex.mobile72.sh.app.AccountManager;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.datasource.DataSource;
import com.ralsarex.mobile72.sh.im.ChatService;
import com.ralsarex.mobile72.sh.task.TaskManager;
import com.ralsarex.mobile72.sh.utils.UIUtilities;

/** The application: one task manager, one local database, one account manager. */
public class SchoolApp extends BaseApplication {

	private TaskManager mTaskManager;
	private DataSource mDataSource;
	private ChatService mChatService;

	public static SchoolApp getInstance() {
		return (SchoolApp) BaseApplication.getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTaskManager = new TaskManager();
		mDataSource = new DataSource(this);
		mAccountManager = new AccountManager(mDataSource);
		mChatService = new ChatService();
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	public AccountManager getAccountManager() {
		return mAccountManager;
	}

	/** Where downloaded apps are kept. */
	public File getWorkspaceDownload() {
		File dir = new File(getFilesDir(), "download");
		dir.mkdirs();
		return dir;
	}

	/** Tells the user that the lists are being pulled from the server again. */
	public void pullact() {
		UIUtilities.showToast(this, "正在刷新…");
	}

	public ChatService getChatService() {
		return mChatService;
	}

	/** Runs the runnable once the chat service is connected; it is connected from the start. */
	public void callWhenServiceConnected(Runnable runnable) {
		runnable.run();
	}
}
