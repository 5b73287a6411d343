package com.ralsarex.mobile72.sh.data;

/** A post of the class circle; o_id names the post it forwards (0: none). */
public class Discuss extends BaseData {

	private static final long serialVersionUID = 1L;

	public long id;
	public long clazz_id;
	public String username;
	public String content;
	public String picpath;
	public String url;
	public long o_id;
	public String time;
}
