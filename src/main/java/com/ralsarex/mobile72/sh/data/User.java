/*
 * The profile as public fields, each null or 0 until filled.
 */
package com.ralsarex.mobile72.sh.data;

/** The signed-in user's profile. */
public class User extends BaseData {

	private static final long serialVersionUID = 1L;

	public String profile_url;
	public int type;
	public String sex;
	public String integral;
}
