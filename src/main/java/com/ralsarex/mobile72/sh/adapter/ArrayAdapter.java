package com.ralsarex.mobile72.sh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a list of items; subclasses build the rows with mInflater. */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	private List<T> mList;

	public ArrayAdapter(Context context, List<T> list) {
		mInflater = LayoutInflater.from(context);
		mList = list == null ? new ArrayList<T>() : list;
	}

	/** Appends the items after those already held. */
	public void addAll(List<T> items) {
		mList.addAll(items);
	}

	/** Drops every item held. */
	public void clear() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
