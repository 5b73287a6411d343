/*
 * Lists the albums of the account's current class. onCreate asks the task manager for the albums
 * of getAccount().getClassId(), and the answer arrives in onUpdate. onUpdate refills mAlbums and
 * the adapter's labels in the same order, so a tapped position indexes straight into mAlbums when
 * ViewAlbumActivity is opened.
 */
package com.ralsarex.mobile72.sh.activity;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.ListAlbumResult;

/** The albums of the account's current class; a tap opens the album. */
public class ClassSpaceActivity extends SchoolActivity {

	private final List<ListAlbumResult.Album> mAlbums = new ArrayList<ListAlbumResult.Album>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitle(R.string.bj_space);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(mAdapter);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		empty.setText(R.string.class_space_empty);
		list.setEmptyView(empty);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListAlbumResult.Album album = mAlbums.get(position);
				startActivity(ViewAlbumActivity.getIntent(ClassSpaceActivity.this,
						getAccount().getClassId(), album.id, album.name));
			}
		});
		mTaskManager.getAlbumes(getAccount().getClassId());
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only result code 34 is handled; other codes are ignored. On failure onRequestFail runs
		// and the current list is kept.
		if (what != 34) {
			return;
		}
		if (!successed) {
			onRequestFail(data);
			return;
		}
		mAlbums.clear();
		mAlbums.addAll(((ListAlbumResult) data).list);
		mAdapter.clear();
		for (ListAlbumResult.Album album : mAlbums) {
			// Each label is the name followed by the picture count in full-width brackets. For
			// example, album "Trip" with 12 pictures shows "Trip（12张）".
			mAdapter.add(album.name + "（" + album.count + "张）");
		}
	}
}
