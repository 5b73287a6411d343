package com.ralsarex.mobile72.sh.data;

/** A message template; a private one carries the user it belongs to. */
public class TempInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	public long id;
	public long userid;
	public String content;
}
