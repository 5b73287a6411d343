package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

/** A page of a class's net disk files. */
public class ListDiskRet extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<DiskFile> list = new ArrayList<DiskFile>();

	/** One file and the url it is served at. */
	public static class DiskFile extends BaseData {

		private static final long serialVersionUID = 1L;

		public long id;
		public long clazz_id;
		public String filename;
		public String url;
		public String username;
	}
}
