package com.ralsarex.mobile72.sh.task;

/** A task that a RequestManager can keep track of and stop. */
public interface IManageableTask {

	/** Stops the task: no result is reported after this. */
	void stop();

	/** The manager that keeps the task until it finishes. */
	void setManager(RequestManager manager);
}
