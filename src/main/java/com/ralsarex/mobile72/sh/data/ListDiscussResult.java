package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

/** A page of a class's circle posts. */
public class ListDiscussResult extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<Discuss> list = new ArrayList<Discuss>();
}
