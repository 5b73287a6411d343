package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

/** A page of a class's albums. */
public class ListAlbumResult extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<Album> list = new ArrayList<Album>();

	/** One album of a class. */
	public static class Album extends BaseData {

		private static final long serialVersionUID = 1L;

		public long id;
		public String name;
		public int count;
		public String time;
	}
}
