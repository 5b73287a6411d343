package com.ralsarex.mobile72.sh.data;

/** A reply that carries nothing beyond its success. */
public class Result extends BaseData {

	private static final long serialVersionUID = 1L;
}
