package com.ralsarex.mobile72.sh.data.http;

/**
 * The app and price type named by a link that opens the detail screen.
 */
public class AppBean {

	private long id;
	private String price_type;

	public void setId(long id) {
		this.id = id;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}
}
