package com.ralsarex.mobile72.sh.data;

import java.io.Serializable;

/**
 * An app as the store lists it: what the detail screen shows before the server answers.
 */
public class AppHot implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String logo;
	private String inapp_mode;
	private String order_num;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getInapp_mode() {
		return inapp_mode;
	}

	public String getOrder_num() {
		return order_num;
	}
}
