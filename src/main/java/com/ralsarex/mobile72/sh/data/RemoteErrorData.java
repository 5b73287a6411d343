package com.ralsarex.mobile72.sh.data;

/** Carries the failure of a request to the listeners. */
public class RemoteErrorData extends BaseData {

	private static final long serialVersionUID = 1L;

	private final Exception exception;

	public RemoteErrorData(Exception e) {
		exception = e;
	}

	public String getMessage() {
		return exception == null ? null : exception.getMessage();
	}
}
