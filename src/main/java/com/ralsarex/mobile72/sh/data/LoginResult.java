package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

/** The login reply: the user, the token for later calls and the user's classes. */
public class LoginResult extends BaseData {

	private static final long serialVersionUID = 1L;

	public String token;
	public long userid;
	public String username;
	/** Account.TYPE_TEACHER or Account.TYPE_PARENT. */
	public int usertype;
	public long classid;
	public String classname;
	/** The parent's children with their classes. */
	public List<ParentClass> children = new ArrayList<ParentClass>();
}
