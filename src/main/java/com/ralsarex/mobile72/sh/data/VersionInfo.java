package com.ralsarex.mobile72.sh.data;

public class VersionInfo extends BaseData {

	private static final long serialVersionUID = 1L;
}
