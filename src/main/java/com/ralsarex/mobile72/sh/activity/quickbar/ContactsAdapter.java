/*
 * Adapter for a contacts list split into sections. mPositions holds the flat position where each
 * section in mSections starts, and mMap holds each section's contacts, so a flat position maps to
 * a section and an offset inside it. getView shows the letter on a section's first row. The
 * pinned-header methods tell PinnedHeaderListView when the top header is pushed up, and onScroll
 * keeps the pinned header and QuickAlphabeticBar on the top section.
 */
package com.ralsarex.mobile72.sh.activity.quickbar;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.sh.utils.ImageUtils;

/**
 * The contacts laid out section by section in the order of sections; a row that starts a section
 * shows its letter. Each row's tag is its contact. As the list scrolls, the pinned header and the
 * letter bar follow the section at the top.
 */
public class ContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	protected final LayoutInflater mInflater;
	private final List<ClazzWorkContact> mList;
	private final Map<String, List<ClazzWorkContact>> mMap;
	private final List<String> mSections;
	private final List<Integer> mPositions;
	private final QuickAlphabeticBar mQuickAlphabeticBar;

	public ContactsAdapter(Context context, List<ClazzWorkContact> list,
			Map<String, List<ClazzWorkContact>> map, List<String> sections, List<Integer> positions,
			QuickAlphabeticBar bar) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mMap = map;
		mSections = sections;
		mPositions = positions;
		mQuickAlphabeticBar = bar;
	}

	@Override
	public int getCount() {
		// The row count comes from mList, which must hold as many contacts as all sections in mMap
		// together.
		return mList.size();
	}

	@Override
	public ClazzWorkContact getItem(int position) {
		int section = getSectionForPosition(position);
		// With section starts 0, 3 and 5, position 4 falls in section 1 and is item 4 - 3 = 1 of
		// that section's list.
		return mMap.get(mSections.get(section)).get(position - mPositions.get(section));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int getSectionForPosition(int position) {
		int section = 0;
		// This linear scan relies on mPositions rising from 0. Any position before the second
		// section's start gives section 0.
		while (section + 1 < mPositions.size() && mPositions.get(section + 1) <= position) {
			section++;
		}
		return section;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contacts_list_item, parent, false);
		}
		ClazzWorkContact contact = getItem(position);
		int section = getSectionForPosition(position);
		TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
		// Only the first row of a section shows its letter; recycled rows must hide it again,
		// hence the else branch.
		if (mPositions.get(section) == position) {
			alpha.setVisibility(View.VISIBLE);
			alpha.setText(mSections.get(section));
		} else {
			alpha.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(contact.name);
		// The contact's avatar_url is appended to a fixed upload address, and contact.type is
		// passed along with the image view.
		ImageUtils.displayAvatar("http://203.0.113.7/justtwonfs/manage/mms/upload" + contact.avatar_url,
				(ImageView) convertView.findViewById(R.id.avatar), contact.type);
		convertView.setTag(contact);
		return convertView;
	}

	@Override
	public View createPinnedHeader(ViewGroup parent) {
		return mInflater.inflate(R.layout.contacts_list_section, parent, false);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		// With section starts 0 and 3, position 2 at the top gives PUSHED_UP, because row 3 opens
		// the next section and pushes the header out.
		if (mPositions.contains(position + 1)) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		((TextView) header.findViewById(R.id.alpha)).setText(mSections.get(getSectionForPosition(position)));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int position = firstVisibleItem;
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			// firstVisibleItem counts the list's own header views, and these are subtracted to get
			// an adapter position.
			position -= ((PinnedHeaderListView) view).getHeaderViewsCount();
		}
		// Positions above the first contact or past the end leave the bar's letter unchanged.
		if (position >= 0 && position < getCount()) {
			mQuickAlphabeticBar.setCurrentLetter(mSections.get(getSectionForPosition(position)));
		}
	}
}
