/*
 * Shows web pictures one at a time in a Gallery, from a list of URLs. The adapter loads each
 * picture with options that cache it on disc and show one default drawable while loading, for an
 * empty URL and on failure. Each selection sets the title to the one-based position over the
 * total.
 */
package com.ralsarex.mobile72.sh.activity;

import java.util.ArrayList;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.adapter.GalleryPictureAdapter;
import com.ralsarex.mobile72.sh.app.BaseActivity;

/**
 * Shows web pictures one at a time, swiped left and right. Extras: "res", the picture URLs, and
 * "position", the one shown first. The title tells which picture is shown, e.g. "2/3".
 */
@SuppressWarnings("deprecation")
public class PictureReviewNetActivity extends BaseActivity {

	private ArrayList<String> mPictures;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_review_net);
		mPictures = getIntent().getStringArrayListExtra("res");
		// The same drawable serves as the stub, the empty-URL image and the failure image.
		mOptions = new DisplayImageOptions.Builder().cacheOnDisc()
				.showStubImage(R.drawable.appdetail_def)
				.showImageForEmptyUri(R.drawable.appdetail_def)
				.showImageOnFail(R.drawable.appdetail_def).build();

		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new GalleryPictureAdapter<String>(this, mPictures) {
			@Override
			protected void show(String url, ImageView view) {
				imageLoader.displayImage(url, view, mOptions);
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setTitle((position + 1) + "/" + mPictures.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The title is also set here from the requested position, so it shows right away: position
		// 1 of 3 gives "2/3". A missing extra selects the first picture.
		int position = getIntent().getIntExtra("position", 0);
		gallery.setSelection(position);
		setTitle((position + 1) + "/" + mPictures.size());
	}
}
