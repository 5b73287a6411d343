/*
 * Shows an album's pictures in a Gallery, starting at a given position, and can delete the
 * selected picture on the server. getIntent copies every extra of the opening activity into the
 * new intent, which is how the class and album ids arrive. It then adds the images, the album name
 * and the start position. The delete button passes those ids and the picture's pid to the task
 * manager. The answer comes back through onUpdate, which closes the progress dialog and, on
 * success, returns RESULT_OK with "isChanged".
 */
package com.ralsarex.mobile72.sh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.base.SchoolActivity;
import com.ralsarex.mobile72.sh.adapter.GalleryPictureAdapter;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.Image;
import com.ralsarex.mobile72.sh.utils.ImageUtils;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;

import java.util.ArrayList;

/**
 * 浏览相簿的照片, 从指定的一张开始, 左右滑动切换. "删除" deletes the shown picture on the server;
 * the screen then answers RESULT_OK with "isChanged" true, so the album reloads. The album and
 * class ids come with the extras of the screen that opens this one (ViewAlbumActivity).
 */
public class ImagePagerActivity extends SchoolActivity {

	private static final String EXTRAS_IMAGES = "extras_images";
	private static final String EXTRAS_ALBUM_NAME = "extras_album_name";
	private static final String EXTRAS_POSITION = "extras_position";
	/** ViewAlbumActivity's extras */
	private static final String EXTRAS_CLASS_ID = "extras_class_id";
	private static final String EXTRAS_ALBUM_ID = "extras_album_id";

	private ArrayList<Image> mImages;
	private String mAlbumName;
	private Gallery mGallery;

	public static Intent getIntent(Context from, ArrayList<Image> images, String albumName,
			int position) {
		Intent intent = new Intent(from, ImagePagerActivity.class);
		// The caller's extras are copied first, so the three extras put below replace any of the
		// caller's extras with the same names.
		if (from instanceof Activity && ((Activity) from).getIntent().getExtras() != null) {
			intent.putExtras(((Activity) from).getIntent().getExtras());
		}
		intent.putExtra(EXTRAS_IMAGES, images);
		intent.putExtra(EXTRAS_ALBUM_NAME, albumName);
		intent.putExtra(EXTRAS_POSITION, position);
		return intent;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		// This must be the serializable ArrayList that getIntent put in.
		mImages = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRAS_IMAGES);
		mAlbumName = getIntent().getStringExtra(EXTRAS_ALBUM_NAME);
		mGallery = (Gallery) findViewById(R.id.gallery);
		mGallery.setAdapter(new GalleryPictureAdapter<Image>(this, mImages) {
			@Override
			protected void show(Image image, ImageView view) {
				ImageUtils.displayWebImage(image.getUrl(), view);
			}
		});
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The title counts from one: position 2 of 5 pictures in album "Trip" gives "Trip
				// (3/5)".
				setTitle(mAlbumName + " (" + (position + 1) + "/" + mImages.size() + ")");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Without a position extra, the first picture is selected.
		mGallery.setSelection(getIntent().getIntExtra(EXTRAS_POSITION, 0));
		findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picture deleted is whichever one the gallery has selected when the button is
				// tapped.
				Image image = mImages.get(mGallery.getSelectedItemPosition());
				ProgressDialogUtils.showProgressDialog("正在删除...", ImagePagerActivity.this, false);
				// Missing album or class ids default to 0.
				getTaskManager().deleteAlbumImage(getIntent().getLongExtra(EXTRAS_ALBUM_ID, 0),
						image.getPid(), getIntent().getLongExtra(EXTRAS_CLASS_ID, 0));
			}
		});
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only result code 370 is handled. The progress dialog is closed whether or not the call
		// succeeded.
		if (what == 370) {
			ProgressDialogUtils.dismissProgressBar();
			if (successed) {
				Intent result = new Intent();
				result.putExtra("isChanged", true);
				setResult(RESULT_OK, result);
				finish();
			} else {
				// On failure the screen stays open on the same picture.
				onRequestFail(data);
			}
		}
	}
}
