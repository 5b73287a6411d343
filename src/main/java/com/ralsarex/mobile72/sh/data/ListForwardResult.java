package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

/** A page of a post's forwards. */
public class ListForwardResult extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<ListCommentResult.Comment> list = new ArrayList<ListCommentResult.Comment>();
}
