package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;

/** The members of a group that messages can be sent to. */
public class ListSmsContact extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<ClazzWorkContact> list = new ArrayList<ClazzWorkContact>();
}
