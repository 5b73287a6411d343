package com.ralsarex.mobile72.sh.data;

/** A reply whose payload is its list. */
public class CommonRet<T> extends BaseData {

	private static final long serialVersionUID = 1L;

	public T list;
}
