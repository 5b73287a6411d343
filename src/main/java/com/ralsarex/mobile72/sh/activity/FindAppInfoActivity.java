/*
 * Shows an app that arrives as a serializable AppInfo extra: its name as the title, an intro image
 * loaded from the web, its description, and a button that opens the app's file URL. start is the
 * entry point, because it stores the app under the single extra key that onCreate reads.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.data.AppInfo;
import com.ralsarex.mobile72.sh.utils.ImageUtils;

/** A partner app that is not installed: its picture, name, description and a download button. */
public class FindAppInfoActivity extends BaseActivity {

	private static final String EXTRA_APP = "app";

	public static void start(Context context, AppInfo app) {
		context.startActivity(new Intent(context, FindAppInfoActivity.class).putExtra(EXTRA_APP, app));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_app_info);
		final AppInfo app = (AppInfo) getIntent().getSerializableExtra(EXTRA_APP);
		setTitle(app.getName());
		ImageUtils.displayWebImage(app.getIntroImage(), (ImageView) findViewById(R.id.app_info_image));
		((TextView) findViewById(R.id.app_info_description)).setText(app.getDescription());
		findViewById(R.id.app_info_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW leaves the download to whichever app handles the URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getFileurl())));
			}
		});
	}
}
