/*
 * Search results are laid out exactly like the contacts list. The constructor passes every
 * argument to ContactsAdapter unchanged and nothing is overridden, so the same section and
 * position rules hold.
 */
package com.ralsarex.mobile72.sh.activity.quickbar;

import java.util.List;
import java.util.Map;

import android.content.Context;

import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;

/** The search results, laid out like the contacts list. */
public class ContactsSearchAdapter extends ContactsAdapter {

	public ContactsSearchAdapter(Context context, List<ClazzWorkContact> list,
			Map<String, List<ClazzWorkContact>> map, List<String> sections, List<Integer> positions,
			QuickAlphabeticBar bar) {
		super(context, list, map, sections, positions, bar);
	}
}
