/*
 * Wraps one group of Article objects in a public, mutable list that the getter returns and the
 * setter replaces by reference.
 */
package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

public class ListArticle extends BaseData {

	private static final long serialVersionUID = 1517034065830079203L;

	public List<Article> msglist = new ArrayList<Article>();

	public List<Article> getArtList() {
		return msglist;
	}

	public void setArtList(List<Article> artList) {
		this.msglist = artList;
	}

}
