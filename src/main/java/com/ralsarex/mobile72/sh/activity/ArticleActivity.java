/*
 * Shows one news article: it is launched with an Article in its intent, fills the title and time
 * from that object, then posts the article's id to a server and replaces the title, time, body
 * text and image with the server's reply. onCreate binds the views. onResume reads the intent and
 * starts the request each time the screen resumes. onDestroy cancels any request still queued
 * under the class tag. A progress dialog is shown before sending and dismissed in both the success
 * and error callbacks.
 */
package com.ralsarex.mobile72.sh.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.Article;
import com.ralsarex.mobile72.sh.http.WDJsonObjectNoDesRequest;
import com.ralsarex.mobile72.sh.utils.ImageUtils;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.sh.utils.StatusUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {

	/**
	 * Tag under which every request from this screen is queued, so onDestroy can cancel them
	 * together.
	 */
	private static final String TAG = ArticleActivity.class.getSimpleName();
	
	/**
	 * Extra key whose value marks whether the launch came from an ad or a notification; the shown
	 * code only writes it.
	 */
	private static final String EXTRAS_NOTIFY = "extras_notify";
	private Article article;
	TextView sub_title;
	TextView sub_time;
	TextView sub_content;
	private ImageView image;
	private LinearLayout loadingBar;
	private String ad_id;

	/**
	 * Puts the Article in as a Serializable extra under "article", the key onResume reads;
	 * NEW_TASK lets a context that is not an activity start it.
	 */
	public static void start(Context context, Article article) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra("article", article);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Returns the intent without starting it, so the caller decides how to launch it.
	 */
	public static Intent getIntent(Context context, String ad_id) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("ad_id", ad_id);
        intent.putExtra(EXTRAS_NOTIFY, "from_ad");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

	public static Intent getNotifyIntent(Context context) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra(EXTRAS_NOTIFY, "from_notify");
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articleactivity);
		sub_title = (TextView) findViewById(R.id.sub_title);
		sub_time = (TextView) findViewById(R.id.sub_time);
		sub_content = (TextView) findViewById(R.id.sub_content);
		image = (ImageView) findViewById(R.id.sub_image);
		setTitle("资讯详情");
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Read on every resume rather than once in onCreate, so coming back to the screen fetches
		// the article again.
		article = (Article) getIntent().getSerializableExtra("article");
		// The notification and ad intents carry no article, so there is nothing to show.
		if (article == null) {
			// super.onResume must still run before finishing, because the framework throws if an
			// activity skips it.
			super.onResume();
			finish();
			return;
		}
		sub_title.setText(article.getTopic_title());
		sub_time.setText(article.getTime());
		getArticle();
		super.onResume();
	}
	
	private void getArticle(){
		ProgressDialogUtils.showProgressDialog("正在获取资讯详情...", this, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", article.getTopic_id());
		String url = "http://203.0.113.7/hexiaoyuan/api/client/getinfodetail";
		WDJsonObjectNoDesRequest mRequest = new WDJsonObjectNoDesRequest(url, Method.POST, params, false,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ProgressDialogUtils.dismissProgressBar();
						// optInt returns 0 when "result" is missing, so a reply without it counts
						// as a failure and its "msg" is shown.
						if (response.optInt("result") == 1) {
							try {
								// getURLImage turns the relative img_path into a full address,
								// e.g. "a/b.jpg" becomes the cms base followed by "a/b.jpg".
								ImageUtils.displayWebImage(getURLImage(response.optString("img_path")), image);
								// TextView shows text as given, so "&nbsp;" entities are turned
								// into plain spaces.
								sub_content.setText(response.optString("content").replaceAll("&nbsp;", " "));
								sub_title.setText(response.optString("title"));
								sub_time.setText(response.optString("time"));
							} catch (Exception e) {
								StatusUtils.handleOtherError("获取资讯详情失败", ArticleActivity.this);
							}
						}else{
							StatusUtils.handleOtherError(response.optString("msg"), ArticleActivity.this);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtils.dismissProgressBar();
						// A network or server failure closes the screen after reporting it, unlike
						// a result other than 1, which keeps the title and time taken from the
						// intent.
						StatusUtils.handleOtherError(arg0.getMessage(), ArticleActivity.this);
						finish();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);

	}
	
	private String getURLImage(String url){
		return "http://203.0.113.7/cms/"+url;
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps the callbacks above from touching views of a destroyed activity.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}

	private void removeNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(Integer.parseInt(article.getTopic_id()));
	}

}
