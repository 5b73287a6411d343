/*
 * Shows an indeterminate progress dialog whose text each subclass supplies. When the user cancels
 * the dialog, the subclass's own onCancel() runs, and it can stop the awaited work through the
 * shared task manager.
 */
package com.ralsarex.mobile72.sh.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsarex.mobile72.sh.task.TaskManager;

/** A wait dialog; cancelling it calls onCancel(). */
public abstract class ProgressDialogFragment extends DialogFragment {

	protected TaskManager mTaskManager = TaskManager.getInstance();

	protected abstract String getMessage();

	protected abstract void onCancel();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getMessage());
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		onCancel();
	}
}
