package com.ralsarex.mobile72.sh.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;

/**
 * Shows a web page. Extras: "url", "title" and, for apps that sign the user in, "token", which
 * goes to the page as its "token" query parameter.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setTitle(getIntent().getStringExtra("title"));

		String url = getIntent().getStringExtra("url");
		String token = getIntent().getStringExtra("token");
		if (!TextUtils.isEmpty(token)) {
			url = Uri.parse(url).buildUpon().appendQueryParameter("token", token)
					.build().toString();
		}
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open in this view, not in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
