/*
 * A page of a class album's pictures. The list starts empty, so an empty page counts 0 rather than
 * failing.
 */
package com.ralsarex.mobile72.sh.data;

import java.util.ArrayList;
import java.util.List;

public class ListImageResult extends BaseData {

	private static final long serialVersionUID = 1L;

	private List<Image> list = new ArrayList<Image>();

	public List<Image> getImages() {
		return list;
	}

	/** How many pictures this page holds. */
	public int getCount() {
		return list.size();
	}
}
