package com.ralsarex.mobile72.sh.task;

import java.util.ArrayList;
import java.util.List;

/** Keeps the running tasks, so they can be stopped by class or all at once. */
public class RequestManager {

	private final List<IManageableTask> mTasks = new ArrayList<IManageableTask>();

	public synchronized void manageTask(IManageableTask task) {
		mTasks.add(task);
		task.setManager(this);
	}

	/** Called by a task when it has finished. */
	public synchronized void finished(IManageableTask task) {
		mTasks.remove(task);
	}

	/** Stops the managed tasks that are instances of clss. */
	public synchronized <T extends IManageableTask> void stopTask(Class<T> clss) {
		for (IManageableTask task : new ArrayList<IManageableTask>(mTasks)) {
			if (clss.isInstance(task)) {
				task.stop();
				mTasks.remove(task);
			}
		}
	}

	public synchronized void stopAll() {
		for (IManageableTask task : mTasks) {
			task.stop();
		}
		mTasks.clear();
	}

	public synchronized int size() {
		return mTasks.size();
	}
}
