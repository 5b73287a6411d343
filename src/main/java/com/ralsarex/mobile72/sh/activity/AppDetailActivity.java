/*
 * Shows the details of one app passed in by the launching intent, and lets the user open,
 * subscribe to, try or unsubscribe from it. onCreate fills the header from that summary and calls
 * fetchData, whose server reply becomes the apps list of priced entries. loadView then fills the
 * detail views and rebinds both action buttons for one entry, and a list row tap shows another
 * entry. The buttons start web view, auth or external activities, or call fetchAuthData to
 * unsubscribe. That call, an OK result from another activity and several button paths re-run
 * fetchData, and every request shares one tag so onDestroy can cancel them together.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.sh.Consts;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.AppDetail;
import com.ralsarex.mobile72.sh.data.AppHot;
import com.ralsarex.mobile72.sh.data.http.AppBean;
import com.ralsarex.mobile72.sh.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.sh.utils.StatusUtils;
import com.ralsarex.mobile72.sh.utils.UIUtilities;
import com.ralsarex.mobile72.sh.utils.Utils;
import com.ralsarex.mobile72.sh.widget.MyCommonDialog;
import com.ralsarex.mobile72.sh.widget.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Tags every request this screen queues, so onDestroy can cancel them all at once.
	 */
	private static final String TAG = AppDetailActivity.class.getSimpleName();

	private MyCommonDialog mDialog;
	/**
	 * Image options for the header icon, while mDefaultOptions2 is for gallery pictures; both
	 * cache on disc and show a placeholder while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions mDefaultOptions1;
	private DisplayImageOptions mDefaultOptions2;
	private LinearLayout mGalleryLinearLayout;
	private ImageView appImage, free_img;
	private TextView appNameText, single_price, yybz;
	private TextView text_person_num, app_ss;
	private TextView appDescText;
	private TextView appDownloadCount, appSize;
	/**
	 * Picture URLs of the entry given to the first loadImg call, split on semicolons; choosePics
	 * holds the same URLs as a list for the picture viewer.
	 */
	private String[] mPhotosStringArray;
	/**
	 * Replaced by each successful fetchData reply, after its removal step; list positions and
	 * adapter rows index into it.
	 */
	private List<AppDetail> apps;
	/**
	 * Filled only once, and its being non-empty is what keeps loadImg from building the gallery
	 * again on later loadView calls.
	 */
	private ArrayList<String> choosePics = new ArrayList<String>();

	/**
	 * Summary read from the launching intent; its id is the one every fetchData call sends.
	 */
	private AppHot appHot;
	private NoScrollListView charges;
	private AppDetailListAdapter adapter;

	private Button back, mfss, dg_btn;
	private View v1;
	/**
	 * Set only by onNewIntent from a view link.
	 */
	private AppBean appBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail1);
		setTitle(R.string.title_detail);

		// The launching intent must carry a serializable AppHot under "app"; with no extras,
		// getExtras() returns null and this line throws.
		this.appHot = (AppHot) getIntent().getExtras().getSerializable("app");

		mDefaultOptions1 = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.showStubImage(R.drawable.appdetail_icon_def)
				.showImageForEmptyUri(R.drawable.appdetail_icon_def)
				.showImageOnFail(R.drawable.appdetail_icon_def).build();
		mDefaultOptions2 = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.showStubImage(R.drawable.appdetail_def)
				.showImageForEmptyUri(R.drawable.appdetail_def)
				.showImageOnFail(R.drawable.appdetail_def).build();
		mGalleryLinearLayout = (LinearLayout) findViewById(R.id.galleryLinearLayout);
		charges = (NoScrollListView) findViewById(R.id.charges);
		appImage = (ImageView) findViewById(R.id.app_icon);
		free_img = (ImageView) findViewById(R.id.free_img);
		appNameText = (TextView) findViewById(R.id.app_name);
		text_person_num = (TextView) findViewById(R.id.text_person_num);
		app_ss = (TextView) findViewById(R.id.app_ss);
		yybz = (TextView) findViewById(R.id.yybz);
		single_price = (TextView) findViewById(R.id.single_price);
		appDownloadCount = (TextView) findViewById(R.id.app_download_count);
		appDescText = (TextView) findViewById(R.id.app_desc);
		appSize = (TextView) findViewById(R.id.app_size);
		v1 = findViewById(R.id.v1);
		back = (Button) findViewById(R.id.back);
		mfss = (Button) findViewById(R.id.mfss);
		dg_btn = (Button) findViewById(R.id.dg_btn);
		back.setOnClickListener(this);

		// The list gets an adapter only inside fetchData, so rows, and therefore taps, exist only
		// after a fetch has set apps and adapter.
		charges.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row redraw comes first, then loadView rebinds both buttons to the tapped
				// entry.
				adapter.setSelectedIndex(position);
				loadView(apps.get(position));
			}
		});

		imageLoader.displayImage(appHot.getLogo(), appImage, mDefaultOptions1);
		appNameText.setText(appHot.getName());
		// The download count and its label are made visible only when the in-app mode differs from
		// "0"; a null mode would throw here.
		if (!appHot.getInapp_mode().equals("0")) {
			appDownloadCount.setVisibility(View.VISIBLE);
			text_person_num.setVisibility(View.VISIBLE);
		}
		appDownloadCount.setText(appHot.getOrder_num());
		// The reply arrives asynchronously, so the body views keep their layout state until the
		// response listener runs.
		fetchData(appHot.getId());

	}

	/**
	 * This can run several times: after each fetch and on each list row tap. The branches below
	 * mostly show views: only some of them hide free_img, and the free one hides mfss. Other views
	 * shown by an earlier entry therefore stay shown. The click listeners are replaced on every
	 * call, so they always act on the entry passed in last.
	 */
	private void loadView(final AppDetail app) {
		if (app != null) {
			app_ss.setText(app.getAuthor());
			appDescText.setText(app.getIntroduction());
			// The branches are keyed on in-app mode "0", "1" or "2" and order mode "0" or "1",
			// where order mode "1" gets the unsubscribe labels; each pair matches at most one
			// branch, and a pair not listed changes no button. For example, in-app "1" with order
			// "0" shows the trial and order buttons plus a monthly price.
			if (app.getInapp_mode().equals("0")
					&& !app.getOrder_mode().equals("1")) {
				if (app.getSource_id().equals("2")) {
					dg_btn.setText("进入使用");
				} else {
					dg_btn.setText("免费开通");
				}
				free_img.setVisibility(View.VISIBLE);
				dg_btn.setVisibility(View.VISIBLE);
				mfss.setVisibility(View.GONE);
			}
			if (app.getInapp_mode().equals("0")
					&& app.getOrder_mode().equals("1")) {
				mfss.setBackgroundResource(R.drawable.greybtn);
				mfss.setText("取消开通");
				dg_btn.setBackgroundResource(R.drawable.greebtn);
				dg_btn.setText("进入使用");
				dg_btn.setVisibility(View.VISIBLE);
				mfss.setVisibility(View.VISIBLE);
			}
			if (app.getInapp_mode().equals("1")
					&& app.getOrder_mode().equals("1")) {
				mfss.setBackgroundResource(R.drawable.greybtn);
				mfss.setText("退订应用");
				dg_btn.setBackgroundResource(R.drawable.greebtn);
				dg_btn.setText("进入使用");
				dg_btn.setVisibility(View.VISIBLE);
				mfss.setVisibility(View.VISIBLE);
				v1.setVisibility(View.VISIBLE);
				free_img.setVisibility(View.GONE);
				// The price text is price_me followed by a per-month suffix, so a price of 5 is
				// shown as "5元/月".
				single_price.setText(app.getPrice_me() + "元/月");
				single_price.setVisibility(View.VISIBLE);
			}
			if (app.getInapp_mode().equals("2")
					&& app.getOrder_mode().equals("1")) {
				mfss.setBackgroundResource(R.drawable.greybtn);
				mfss.setText("退订应用");
				dg_btn.setBackgroundResource(R.drawable.greebtn);
				dg_btn.setText("进入使用");
				dg_btn.setVisibility(View.VISIBLE);
				mfss.setVisibility(View.VISIBLE);
				v1.setVisibility(View.VISIBLE);
			}
			if (app.getInapp_mode().equals("1")
					&& app.getOrder_mode().equals("0")) {
				mfss.setBackgroundResource(R.drawable.surebtn);
				mfss.setText("免费试用");
				dg_btn.setBackgroundResource(R.drawable.greebtn);
				dg_btn.setText("现在订购");
				dg_btn.setVisibility(View.VISIBLE);
				mfss.setVisibility(View.VISIBLE);
				v1.setVisibility(View.VISIBLE);
				free_img.setVisibility(View.GONE);
				single_price.setText(app.getPrice_me() + "元/月");
				single_price.setVisibility(View.VISIBLE);
			}
			if (app.getInapp_mode().equals("2")
					&& app.getOrder_mode().equals("0")) {
				mfss.setBackgroundResource(R.drawable.surebtn);
				mfss.setText("免费试用");
				dg_btn.setBackgroundResource(R.drawable.greebtn);
				dg_btn.setText("现在订购");
				dg_btn.setVisibility(View.VISIBLE);
				mfss.setVisibility(View.VISIBLE);
				v1.setVisibility(View.VISIBLE);
			}
			// The help link is shown only for source "1".
			if (app.getSource_id().equals("1")) {
				yybz.setVisibility(View.VISIBLE);
			}

			// Guests only get a toast. Otherwise order mode "0" with source "2" opens the launcher
			// URL in a web view, other order mode "0" entries go to the auth screen, and any other
			// order mode starts or downloads a type "1" native app or opens the callback URL for
			// other types.
			dg_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BaseApplication.getInstance().isNoLogin) {
						Toast.makeText(AppDetailActivity.this,
								"尊敬的游客，完整功能需成为和校园用户后才能使用",
								Toast.LENGTH_SHORT).show();
					} else {
						if (app.getOrder_mode().equals("0")
								&& app.getSource_id().equals("2")) {
							if (!app.getType().equals("3")) {
								// The page is reloaded before the web view opens; the token extra
								// is added only for auth type "1".
								fetchData(AppDetailActivity.this.appHot.getId());
								Intent mIntent = new Intent(
										AppDetailActivity.this,
										WebViewActivity.class);
								mIntent.putExtra("url", app.getLauncher_url());
								mIntent.putExtra("title", app.getName());
								if (app.getAuth_type().equals("1")) {
									mIntent.putExtra("token", app.getOpenid());
								}
								startActivity(mIntent);
							}

						} else {
							if (app.getOrder_mode().equals("0")) {
								Intent auth_intent = new Intent(
										AppDetailActivity.this,
										AppAuthActivity.class);
								auth_intent.putExtra("app", app);
								// Request code 112 is not checked on return, because
								// onActivityResult refetches for any OK result.
								startActivityForResult(auth_intent, 112);
							} else {
								if (app.getType().equals("1")) {
									// An installed app is started with the entry's openid as
									// "appToken", and the launcher URL is passed along only when
									// it is non-empty.
									if (Utils
											.checkApkExist(AppDetailActivity.this,
													app.getLauncher_path())) {
										Map<String, Object> params = new HashMap<String, Object>();
										params.put("appToken", app.getOpenid());
										LogUtils.e("*****************appToken**");
										if (TextUtils.isEmpty(app
												.getLauncher_url())) {
											Utils.runAppByParam(
													AppDetailActivity.this,
													app.getLauncher_path(),
													params);

										} else {
											Utils.runAppByParam(
													AppDetailActivity.this,
													app.getLauncher_path(),
													app.getLauncher_url(),
													params);
										}

									} else {
										// The download URL is opened only when it is not null, not
										// the literal text "null" and not empty; anything else
										// gets the empty-address toast.
										if (app.getUrl() != null
												&& !"null".equals(app.getUrl())
												&& !TextUtils.isEmpty(app
														.getUrl())) {
											startActivity(new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(app.getUrl())));
										} else {
											UIUtilities
													.showToast(
															AppDetailActivity.this,
															"应用下载地址为空");
										}
									}

								} else {
									// Type id "4" from source "1" only gets an info dialog; both
									// of its listeners just dismiss it.
									if (app.getTypeId().equals("4")
											&& app.getSource_id().equals("1")) {
										mDialog = new MyCommonDialog(
												AppDetailActivity.this,
												"温馨提示",
												"请前往和校园网站http://www.campus-portal.example/app\n下载使用。",
												"", "知道了");
										mDialog.setCancelable(false);
										mDialog.setCancelListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (mDialog.isShowing()) {
													mDialog.dismiss();
												}
											}
										});
										mDialog.setOkListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (mDialog.isShowing()) {
													mDialog.dismiss();
												}
											}
										});
										mDialog.show();
									} else {
										// As on the source "2" path, the page is refreshed before
										// the callback URL opens.
										fetchData(AppDetailActivity.this.appHot
												.getId());
										Intent mIntent = new Intent(
												AppDetailActivity.this,
												WebViewActivity.class);
										mIntent.putExtra("url",
												app.getCallbackurl());
										mIntent.putExtra("title", app.getName());
										if (app.getAuth_type().equals("1")) {
											mIntent.putExtra("token",
													app.getOpenid());
										}

										startActivity(mIntent);
									}

								}
							}
						}
					}

				}

			});

			yybz.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AppDetailActivity.this,
							WebViewActivity.class);
					intent.putExtra("title", "使用帮助");
					intent.putExtra("url", app.getHelp_url());
					startActivity(intent);
				}
			});

			// Guests get the same toast. An order mode "1" entry needs confirmation before
			// fetchAuthData unsubscribes. With order mode "0", in-app mode "1" or "2" starts a
			// trial through the callback URL in a web view, or shows an info dialog instead.
			mfss.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BaseApplication.getInstance().isNoLogin) {
						Toast.makeText(AppDetailActivity.this,
								"尊敬的游客，完整功能需成为和校园用户后才能使用",
								Toast.LENGTH_SHORT).show();
					} else {
						if (app.getOrder_mode().equals("1")) {
							mDialog = new MyCommonDialog(AppDetailActivity.this,
									"提示消息", "确定要退订该应用吗？", "取消", "确定");
							mDialog.setCancelable(true);
							mDialog.setCancelListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (mDialog.isShowing()) {

										mDialog.dismiss();
									}
								}
							});
							mDialog.setOkListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The isShowing check means a tap arriving after dismiss sends
									// no second unsubscribe request.
									if (mDialog.isShowing()) {

										fetchAuthData(app.getId(),
												app.getService_id());
										mDialog.dismiss();
									}
								}
							});
							mDialog.show();
						}

						// Unlike the dg_btn paths, these trial web views always pass the openid as
						// token.
						if (app.getInapp_mode().equals("1")
								&& app.getOrder_mode().equals("0")) {
							if (app.getTypeId().equals("4")
									&& app.getSource_id().equals("1")) {
								mDialog = new MyCommonDialog(
										AppDetailActivity.this, "温馨提示",
										"请前往和校园网站http://www.campus-portal.example/app\n下载并试用。",
										"", "知道了");
								mDialog.setCancelable(false);
								mDialog.setCancelListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
									}
								});
								mDialog.setOkListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
									}
								});
								mDialog.show();
							} else {
								fetchData(AppDetailActivity.this.appHot.getId());
								Intent mIntent = new Intent(
										AppDetailActivity.this,
										WebViewActivity.class);
								mIntent.putExtra("url", app.getCallbackurl());
								mIntent.putExtra("title", app.getName());
								mIntent.putExtra("token", app.getOpenid());
								startActivity(mIntent);
							}
						}
						if (app.getInapp_mode().equals("2")
								&& app.getOrder_mode().equals("0")) {
							// In-app mode "2" chooses the dialog by a missing callback URL, null
							// or empty, rather than by type id and source.
							if (app.getCallbackurl() == null
									|| app.getCallbackurl().equals("")) {
								mDialog = new MyCommonDialog(
										AppDetailActivity.this, "温馨提示",
										"请前往和校园网站http://www.campus-portal.example/app\n下载并试用。",
										"", "知道了");
								mDialog.setCancelable(false);
								mDialog.setCancelListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
									}
								});
								mDialog.setOkListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mDialog.isShowing()) {
											mDialog.dismiss();
										}
									}
								});
								mDialog.show();
							} else {
								fetchData(AppDetailActivity.this.appHot.getId());
								Intent mIntent = new Intent(
										AppDetailActivity.this,
										WebViewActivity.class);
								mIntent.putExtra("url", app.getCallbackurl());
								mIntent.putExtra("title", app.getName());
								mIntent.putExtra("token", app.getOpenid());
								startActivity(mIntent);
							}
						}
					}

				}
			});
			loadImg(app);
		}
	}

	/**
	 * Lists the entries in apps with name and monthly price; the selected row's radio button is
	 * checked and the same flag is written onto its AppDetail.
	 */
	public class AppDetailListAdapter extends BaseAdapter {
		/**
		 * This starts at 0 to match fetchData, which loads entry 0 into the detail views first and
		 * then selects the entry it shows.
		 */
		private int selectedIndex = 0;

		public void setSelectedIndex(int position) {
			selectedIndex = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reads the activity's apps field directly, so it follows whatever list fetchData last
			// stored.
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Inflated rows keep their ViewHolder in the tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AppDetailActivity.this)
						.inflate(R.layout.app_detail_item, null);
				viewHolder.rb_light = (RadioButton) convertView
						.findViewById(R.id.rb_light);
				viewHolder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The radio button is display only; making it unclickable leaves the tap to the row,
			// where setSelectedIndex handles it.
			viewHolder.rb_light.setClickable(false);
			AppDetail appDetail = apps.get(position);
			if (selectedIndex == position) {
				viewHolder.rb_light.setChecked(true);
				appDetail.setSeletedStatus(true);
			} else {
				viewHolder.rb_light.setChecked(false);
				appDetail.setSeletedStatus(false);
			}
			// With a single entry there is nothing to choose, so the radio button is hidden.
			if (apps.size() < 2) {
				viewHolder.rb_light.setVisibility(View.GONE);
			}
			viewHolder.app_name.setText(appDetail.getName());
			viewHolder.price.setText(appDetail.getPrice_me() + "元/月");
			return convertView;
		}

	}

	/**
	 * Caches one row's child views between getView calls.
	 */
	class ViewHolder {
		RadioButton rb_light;
		TextView app_name;
		TextView price;
	}

	/**
	 * Builds the gallery once, one inflated item per semicolon-separated URL of intro_imgs, so
	 * "a.png;b.png" gives two thumbnails with positions 0 and 1. Later calls do nothing while
	 * choosePics holds URLs, so switching entries keeps the first entry's pictures.
	 */
	private void loadImg(AppDetail app) {

		if (choosePics.size() <= 0) {
			mPhotosStringArray = app.getIntro_imgs().split(";");
			for (int j = 0; j < mPhotosStringArray.length; j++) {
				choosePics.add(mPhotosStringArray[j]);
			}

			for (int i = 0; i < mPhotosStringArray.length; i++) {
				View itemView = LayoutInflater.from(this).inflate(
						R.layout.item_app_detail_gallery, null);
				ImageView imageView = (ImageView) itemView
						.findViewById(R.id.imageView);
				imageLoader.displayImage(mPhotosStringArray[i], imageView,
						mDefaultOptions2);
				// Each thumbnail keeps its own index so the viewer opens on that picture.
				imageView.setOnClickListener(new PicClickListener(i));
				mGalleryLinearLayout.addView(itemView);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppDetailActivity.this.finish();
			break;
		}

	}

	/**
	 * Opens the full picture viewer with the whole URL list and the tapped index.
	 */
	class PicClickListener implements OnClickListener {
		private int position;

		PicClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AppDetailActivity.this,
					PictureReviewNetActivity.class);
			intent.putStringArrayListExtra("res", choosePics);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	/**
	 * Shows a progress dialog and posts a getAppDetailNew command for the id. On ret 0 the parsed
	 * entries go into apps and the views are redrawn; any other ret, or an empty list, shows the
	 * server's msg.
	 */
	private void fetchData(String id) {

		ProgressDialogUtils.showProgressDialog("正在获取详情",
				AppDetailActivity.this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getAppDetailNew");
		params.put("app_type", "1");
		params.put("id", id);

		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
				Consts.SERVER_AppDetailInfo, Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialogUtils.dismissProgressBar();
						if (response.optInt("ret") == 0) {
							try {
								apps = AppDetail.parseFromJsons(response
										.getJSONArray("data"));

							} catch (Exception e) {
								e.printStackTrace();
							}

							if (apps != null && apps.size() >= 1) {
								loadView(apps.get(0));
								int q = 0;
								if (apps.size() > 1) {
									boolean flag = false;
									// When several entries have order mode "1", the loop leaves
									// the last one's index in q.
									for (int i = 0; i < apps.size(); i++) {
										if (apps.get(i).getOrder_mode()
												.equals("1")) {
											flag = true;
											q = i;
										}
									}

									// drop the entry next to the subscribed one and show the subscribed one
									if (flag) {
										// For entries [A, B, C] with C subscribed, q is 2;
										// removing index 1 leaves [A, C], and C now sits at index
										// 1 = q - 1, which is why that index is loaded and later
										// selected. With q 0, index 1 is dropped and entry 0 stays
										// shown.
										if (q == 0) {
											apps.remove(q + 1);
										} else {
											apps.remove(q - 1);
											loadView(apps.get(q - 1));
										}
									}

								}

								// The choice list is built only when the first entry's in-app mode
								// is "2"; otherwise v1 is hidden.
								if (apps.get(0).getInapp_mode().equals("2")) {
									adapter = new AppDetailListAdapter();
									charges.setAdapter(adapter);
									// The row of the entry the detail views show is the selected one.
									adapter.setSelectedIndex(q > 0 ? q - 1 : 0);
								} else {
									v1.setVisibility(View.GONE);
								}

							} else {
								Toast.makeText(AppDetailActivity.this,
										response.optString("msg"),
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(AppDetailActivity.this,
									response.optString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors close the progress dialog first, then
						// StatusUtils reports them.
						ProgressDialogUtils.dismissProgressBar();
						StatusUtils.handleError(error,
								AppDetailActivity.this);
					}
				});

		// Queued under TAG so onDestroy can cancel it.
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result reloads the details, whatever the request code.
		if (resultCode == RESULT_OK) {
			fetchData(AppDetailActivity.this.appHot.getId());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only a view intent with data changes anything: its id and price_type query parameters go
		// into a new appBean, and the page shown is not reloaded.
		String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String id = uri.getQueryParameter("id");
				String priceType = uri.getQueryParameter("price_type");
				Log.e("id+priceType", id + priceType);
				appBean = new AppBean();
				// The "id" query parameter must be a decimal number; a link without one leaves the
				// id unset.
				try {
					appBean.setId(Long.valueOf(id));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				appBean.setPrice_type(priceType);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the tagged requests keeps their callbacks from touching this activity's views
		// and dialogs after it is gone.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
	}

	/**
	 * Sends companyAppGrantNew with type "2" for the entry id and service id; this is the request
	 * behind the unsubscribe confirmation.
	 */
	private void fetchAuthData(String id, String service_id) {
		ProgressDialogUtils.showProgressDialog("取消订购。。。",
				AppDetailActivity.this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "companyAppGrantNew");
		params.put("id", id);
		params.put("type", "2");
		params.put("service_id", service_id);
		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
				Consts.SERVER_appCompanyGrant, Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialogUtils.dismissProgressBar();
						// On success it broadcasts the app-list reload action, marks this
						// activity's result OK for its caller and refetches the details.
						if (response.optInt("ret") == 0) {
							Intent intents = new Intent(
									"com.ralsarex.educloud.ah.activity.applistload");
							sendBroadcast(intents);
							AppDetailActivity.this.setResult(RESULT_OK);
							fetchData(AppDetailActivity.this.appHot.getId());
						}

						// The server msg is toasted whether or not ret was 0.
						Toast.makeText(AppDetailActivity.this,
								response.optString("msg"),
								Toast.LENGTH_SHORT).show();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtils.dismissProgressBar();
						StatusUtils.handleError(error,
								AppDetailActivity.this);

					}
				});

		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);

	}

}
