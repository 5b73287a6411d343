/*
 * Provides shared zero-length String and Object array constants.
 */
package com.ralsarex.mobile72.sh.task;

/**
 * 统一定义空字符串和对象
 * 
 */
public interface EmptyInstance {

	/**
	 * A zero-length array has no elements to change, so one instance can be shared.
	 */
	public final static String[] EMPTY_STRINGS = new String[] {};

	public final static Object[] EMPTY_ARRAY = new Object[] {};
}
