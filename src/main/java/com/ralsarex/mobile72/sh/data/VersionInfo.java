package com.ralsarex.mobile72.sh.data;

/** The newest version of the app that the server offers. */
public class VersionInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	public int version_code;
	public String version_name;
	public String url;
	public String description;
}
