package com.ralsarex.mobile72.sh;

/** Server addresses of the app. */
public interface Consts {

	/** Main server: every call is a POST whose commandtype field names the command. */
	String SERVER_URL = "http://203.0.113.7/hexiaoyuan/api/client/service";

	/** App store: ordering and cancelling an app. */
	String SERVER_appCompanyGrant = "http://203.0.113.7/appstore/api/companyAppGrant";

	/** App store: an app's entries. */
	String SERVER_AppDetailInfo = "http://203.0.113.7/appstore/api/appDetailInfo";

	/** Marks the classes that take part in the result codes of TaskManager. */
	interface DATA_TYPE {
	}
}
