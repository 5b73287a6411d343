package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

/** A page of a post's comments. */
public class ListCommentResult extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<Comment> list = new ArrayList<Comment>();

	/** One comment; forwardflag 1 marks a forward, url a comment's file. */
	public static class Comment extends BaseData {

		private static final long serialVersionUID = 1L;

		public long id;
		public int forwardflag;
		public String username;
		public String content;
		public String url;
	}
}
