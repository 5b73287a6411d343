package com.ralsarex.mobile72.sh.data;

public class TempInfo extends BaseData {

	private static final long serialVersionUID = 1L;
}
