/*
 * Shows the details of the AppDetail passed in the launching intent under "app" and lets the user
 * order it. The agree button opens a confirm dialog. Its OK handler calls fetchData, which posts a
 * grant request through the application's shared Volley queue. A reply with ret 0 sends a
 * list-reload broadcast, sets RESULT_OK and closes the screen. The terms link opens
 * WebViewActivity with the app's terms URL.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.AppDetail;
import com.ralsarex.mobile72.sh.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.sh.utils.StatusUtils;
import com.ralsarex.mobile72.sh.widget.MyCommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;

import org.json.JSONObject;

public class AppAuthActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Set in initData from the intent and read later by onClick and the dialog's OK handler, so
	 * those rely on initData having run first.
	 */
	private AppDetail app;
	private ImageView app_icon;
	private TextView app_name, jszs, price, app_desc, app_download_count,responsibility;
	private Button back;

	private MyCommonDialog mDialog;

	/**
	 * Tag under which fetchData adds its request to the shared queue, so requests from this screen
	 * are grouped by the simple class name.
	 */
	private static final String TAG = AppAuthActivity.class.getSimpleName();
	
	private Button ty_btn;
	/**
	 * Gate for the agree button: 1 opens the confirm dialog, and any other value shows a toast
	 * asking the user to accept the terms instead.
	 */
	private int flag=1;

	/**
	 * Icon options: images are cached on disc, and the default icon drawable is shown while
	 * loading, for an empty URI and when loading fails.
	 */
	private DisplayImageOptions mDefaultOptions1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_auth);
		
		mDefaultOptions1 = new DisplayImageOptions.Builder().cacheOnDisc()
				.showStubImage(R.drawable.appdetail_icon_def)
				.showImageForEmptyUri(R.drawable.appdetail_icon_def)
				.showImageOnFail(R.drawable.appdetail_icon_def).build();
		
		app_icon = (ImageView) this.findViewById(R.id.app_icon);
		app_name = (TextView) this.findViewById(R.id.app_name);
		app_download_count = (TextView) this
				.findViewById(R.id.app_download_count);
		jszs = (TextView) this.findViewById(R.id.jszs);
		price = (TextView) this.findViewById(R.id.price);
		app_desc = (TextView) this.findViewById(R.id.app_desc);
		responsibility = (TextView) this.findViewById(R.id.responsibility);
		back = (Button) this.findViewById(R.id.back);
		ty_btn=(Button) this.findViewById(R.id.ty_btn);
		setTitle("应用授权");
		back.setOnClickListener(this);
		ty_btn.setOnClickListener(this);
		responsibility.setOnClickListener(this);
		// Runs after every findViewById above, because initData writes into those views.
		initData();
	}

	private void initData() {
		// The caller must put an AppDetail under "app"; with none, app is null and the calls below
		// throw NullPointerException.
		app = (AppDetail) this.getIntent().getSerializableExtra("app");
		imageLoader.displayImage(app.getLogo(), app_icon,mDefaultOptions1);
		app_name.setText(app.getName());
		app_download_count.setText(app.getAuthor());
		// Each Chinese full stop becomes a newline, so permission text "A。B。" shows A and B on
		// separate lines followed by an empty line.
		app_desc.setText(app.getAuthority().replace("。", "\n"));

		// Mode "0" is the free case: fixed free label, a longer button text and the title colour
		// on the price. Otherwise price_me gets a per-month suffix, e.g. "10" shows "10元/月".
		if (app.getInapp_mode().equals("0")) {
			jszs.setText(app.getName());
			price.setText("免费");
			ty_btn.setText("同意授权，免费开通");
			price.setTextColor(getResources().getColor(R.color.head_title_bg));
		} else {
			jszs.setText(app.getName());
			price.setText(app.getPrice_me()+ "元/月");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.responsibility:
			Intent intent=new Intent(AppAuthActivity.this, WebViewActivity.class);
			intent.putExtra("title", "和教育第三方应用授权服务条款");
			intent.putExtra("url", app.getNon_responsibility());
			startActivity(intent);
			break;
		case R.id.ty_btn:
			if(flag==1){
				// A new dialog is built on each tap and replaces mDialog; both listeners read the
				// field, so they act on the newest dialog.
				mDialog = new MyCommonDialog(this, "订购", "确认订购该应用吗？", "取消", "确定");
				mDialog.setCancelable(true);
				mDialog.setCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});

				mDialog.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request is sent only from inside this check, so a tap arriving after
						// the dialog is already dismissed orders nothing.
						if (mDialog.isShowing()) {
							mDialog.dismiss();

							fetchData(app.getId(),app.getService_id());
						}
					}
				});
				mDialog.show();
			}else{
				Toast.makeText(this, "请同意授权服务条款", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void fetchData(String id,String service_id) {
		// Shown before the request is queued; both the response and the error listener dismiss it.
		ProgressDialogUtils.showProgressDialog("正在订购", this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "companyAppGrantNew");
		params.put("id", id);
		params.put("type", "1");
		params.put("service_id", service_id);
		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
		Consts.SERVER_appCompanyGrant, Request.Method.POST, params, true,
			new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					ProgressDialogUtils.dismissProgressBar();
					// optInt yields 0 when "ret" is absent, so a reply without that key takes the
					// success branch.
					if (response.optInt("ret") == 0) {
						Intent intents = new Intent(
								"com.ralsarex.educloud.ah.activity.applistload");
						// Sent before finish so screens listening for this action reload their app
						// list.
						sendBroadcast(intents);
						setResult(RESULT_OK);
						finish();
						Toast.makeText(AppAuthActivity.this,
								response.optString("msg"), Toast.LENGTH_SHORT)
								.show();

					} else {
						Toast.makeText(AppAuthActivity.this,
								response.optString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					ProgressDialogUtils.dismissProgressBar();
					StatusUtils.handleError(arg0, AppAuthActivity.this);
				}
			});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}
}
