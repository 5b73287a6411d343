package com.ralsarex.mobile72.sh.data;

/** A reply that carries nothing beyond its success, or the url of an uploaded picture. */
public class Result extends BaseData {

	private static final long serialVersionUID = 1L;

	public String url;
}
