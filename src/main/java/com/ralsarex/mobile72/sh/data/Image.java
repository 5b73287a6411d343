/*
 * pid, url and url_head have no setters, and no constructor fills them. They stay 0 or null unless
 * something writes them reflectively.
 */
package com.ralsarex.mobile72.sh.data;

/** A picture of a class album. */
public class Image extends BaseData {

	private static final long serialVersionUID = 1L;

	private long pid;
	private String url;
	private String url_head;

	public long getPid() {
		return pid;
	}

	public String getUrl() {
		return url;
	}

	public String getUrl_head() {
		return url_head;
	}
}
