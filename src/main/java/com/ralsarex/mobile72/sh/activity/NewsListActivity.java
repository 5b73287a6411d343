/*
 * Shows a paged news list in which each row carries four articles. onCreate builds the
 * pull-to-refresh list, an optional header taken from SharedPreferences, and the adapter, then
 * initData shows a progress dialog and calls queryList. queryList posts the page number and page
 * size. The response is parsed with Gson, cut into groups of four by insert, and then added to the
 * adapter. The pull listeners set the shared fields action and page before each query, and the
 * response callback reads them to choose between replacing and appending rows and to roll back a
 * failed page. Image caches are cleared when the screen is destroyed.
 */
package com.ralsarex.mobile72.sh.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.adapter.ArrayAdapter;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.app.BaseApplication;
import com.ralsarex.mobile72.sh.data.Article;
import com.ralsarex.mobile72.sh.data.ListArticle;
import com.ralsarex.mobile72.sh.http.WDJsonObjectNoDesRequest;
import com.ralsarex.mobile72.sh.utils.ImageUtils;
import com.ralsarex.mobile72.sh.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.sh.utils.StatusUtils;
import com.ralsarex.mobile72.sh.utils.StringUtil;
import com.ralsarex.ui.widget.PullToRefreshBase;
import com.ralsarex.ui.widget.PullToRefreshBase.Mode;
import com.ralsarex.ui.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewsListActivity extends BaseActivity {
	private static final String TAG = NewsListActivity.class.getSimpleName();
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_MORE = 3;
	/**
	 * Since insert packs four articles into one row, a full page of 12 gives three list rows.
	 */
	public static final int DEFAULT_PAGE_SIZE = 12;// 默认的分页大小
	public static final int DEFAULT_CITY = 10;
	/**
	 * Read in the response callback: REFRESH clears the adapter first, and MORE rolls page back on
	 * a server failure.
	 */
	private int action = LISTVIEW_ACTION_INIT;
	private int city_no = DEFAULT_CITY;
	/**
	 * The page is 1-based and is sent as the "pages" parameter.
	 */
	private int page = 1;// 要取的页
	protected PullToRefreshListView mList;
	protected TextView mEmpty;
	protected View mProgressBar;
	List<ListArticle> l = new ArrayList<ListArticle>();
	private TextView lastPushTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articlelistactivity);
		setTitle("精彩资讯");
		mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		// This needs mList to be set already, because it calls mList.getRefreshableView(). It also
		// runs before setAdapter, which older ListView versions require for addHeaderView.
		initHeaderLayout();
		adapter = new ArticleListviewAdapter(this, null);
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mList.setClickable(false);
		// BOTH turns on pull-down (reload page 1) as well as pull-up (next page).
		mList.setMode(Mode.BOTH);
		mList.setDivider(null);
		mProgressBar = findViewById(R.id.progress_container);
		mList.setAdapter(adapter);
		mList.setOnRefreshListener(mOnRefreshListener);
		action = LISTVIEW_ACTION_INIT;
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}

	public void initData() {
		ProgressDialogUtils.showProgressDialog("正在获取资讯列表...",
				NewsListActivity.this, false);
		queryList();

	}

	public void queryList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pages", "" + page);
		params.put("pagesize", DEFAULT_PAGE_SIZE + "");
		WDJsonObjectNoDesRequest mRequest = new WDJsonObjectNoDesRequest(
				"http://203.0.113.7/hexiaoyuan/api/client/gettopicinfolist", Method.POST, params,
				false, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 处理返回数据
						ProgressDialogUtils.dismissProgressBar();
						// This ends the pull animation whatever the result, so the list never
						// stays stuck in a refreshing state.
						mList.onRefreshComplete();
						// Only a result of 1 counts as success; any other value, including a
						// missing field, shows the server's msg.
						if (response.optInt("result") == 1) {
							try {
								Gson gson = new Gson();
								ListArticle resData = gson.fromJson(response
										.toString(), ListArticle.class);
								// The new rows are appended to what the adapter already holds; a
								// pull-down's first page replaces them.
								if (action == LISTVIEW_ACTION_REFRESH) {
									adapter.clear();
								}
								adapter.addAll(insert(resData));
								adapter.notifyDataSetChanged();
								mList.setMode(Mode.BOTH);
							} catch (Exception e) {
								StatusUtils.handleOtherError("获取资讯列表失败",
										NewsListActivity.this);
							}
						} else {// 失败
							// A failed pull-up leaves the page it asked for to be asked again.
							if (action == LISTVIEW_ACTION_MORE) {
								page--;
							}
							StatusUtils.handleOtherError(
									response.optString("msg"),
									NewsListActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtils.dismissProgressBar();
						StatusUtils.handleOtherError(arg0.getMessage(),
								NewsListActivity.this);
						// Any network error closes the screen, whether it came from the first load
						// or from a later pull.
						NewsListActivity.this.finish();
					}
				});
		// The request is queued under this class's TAG in the application's shared queue.
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	/**
	 * 每次进行分组,4个一组,不足4个的剩余部分丢弃
	 */
	private List<ListArticle> insert(ListArticle resData) {
		List<ListArticle> result = new ArrayList<ListArticle>();
		// Integer division sets the row count. For example, 10 articles give 10 / 4 = 2 rows, and
		// articles 8 and 9 are not shown.
		int i = resData.getArtList().size() / 4;
		for (int j = 0; j < i; j++) {
			ListArticle tmp = new ListArticle();
			// Each group takes four consecutive articles: row j holds indices 4j to 4j+3.
			tmp.msglist.add(resData.getArtList().get(j * 4 + 0));
			tmp.msglist.add(resData.getArtList().get(j * 4 + 1));
			tmp.msglist.add(resData.getArtList().get(j * 4 + 2));
			tmp.msglist.add(resData.getArtList().get(j * 4 + 3));
			result.add(tmp);
		}

		return result;
	}

	private void doGetList() {
		
	}

	private void initHeaderLayout() {
		View headerLayout = LayoutInflater.from(this).inflate(
				R.layout.article_list_header, null);

		lastPushTitle = (TextView) headerLayout.findViewById(R.id.newMsgTitle);
		// Both preference keys end with the user id, so for user 42 the title is read from
		// "exticed_msg_title42".
		long userId = BaseApplication.getInstance().getDefaultAccount()
				.getUserId();
		SharedPreferences sp = BaseApplication.getInstance().getSp();
		final String title = sp.getString("exticed_msg_title"
				+ userId, "");
		final String url = sp.getString("exticed_msg_url" + userId,
				"");
		// The header is attached only when both title and url are non-empty. Otherwise
		// lastPushTitle still points into the unattached layout, and setting its text shows
		// nothing.
		if("".equals(title) || "".equals(url)){
			return;
		}
		mList.getRefreshableView().addHeaderView(headerLayout);
		lastPushTitle.setText(title);
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the stored url in WebViewActivity with a fixed title.
				Intent webIntent = new Intent(NewsListActivity.this,
						WebViewActivity.class);
				webIntent.putExtra("url", url);
				webIntent.putExtra("title", "详情");
				startActivity(webIntent);
			}
		});

	}

	private String getURLImage(String url) {
		// The relative image path is joined straight onto a fixed server prefix, with no check for
		// a leading slash.
		return "http://203.0.113.7/cms/" + url;
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		// Pull-down starts again from page 1, and its rows replace those shown.
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 重新请求第一页数据
			action = LISTVIEW_ACTION_REFRESH;
			page = 1;
			queryList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载下一页数据
			action = LISTVIEW_ACTION_MORE;
			// The page is advanced before the request is sent; the response callback steps it back
			// if the server reports failure.
			page++;
			queryList();
		}
	};

	/**
	 * Takes a string resource id, not a literal string.
	 */
	public void setEmpty(int resId){
		mEmpty.setText(resId);
	}
	
	private ArticleListviewAdapter adapter;

	public class ArticleListviewAdapter extends ArrayAdapter<ListArticle> {

		public ArticleListviewAdapter(Context ctx, List<ListArticle> l) {
			super(ctx, l);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: the child lookups run only when a row view is first inflated, and
			// recycled views reuse the holder stored in their tag.
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_list_item, parent,
						false);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time_title);
				viewHolder.first = (RelativeLayout) convertView
						.findViewById(R.id.first);
				viewHolder.second = (RelativeLayout) convertView
						.findViewById(R.id.second);
				viewHolder.three = (RelativeLayout) convertView
						.findViewById(R.id.three);
				viewHolder.four = (RelativeLayout) convertView
						.findViewById(R.id.four);
				viewHolder.first_txt = (TextView) convertView
						.findViewById(R.id.first_text);
				viewHolder.second_txt = (TextView) convertView
						.findViewById(R.id.second_text);
				viewHolder.three_txt = (TextView) convertView
						.findViewById(R.id.three_text);
				viewHolder.four_txt = (TextView) convertView
						.findViewById(R.id.four_text);
				viewHolder.image_first = (ImageView) convertView
						.findViewById(R.id.first_pic);
				viewHolder.image_second = (ImageView) convertView
						.findViewById(R.id.second_pic);
				viewHolder.image_three = (ImageView) convertView
						.findViewById(R.id.three_pic);
				viewHolder.image_four = (ImageView) convertView
						.findViewById(R.id.four_pic);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ListArticle alist = getItem(position);
			// Indices 0 to 3 are read below, so every group must hold at least four articles or
			// getView throws.
			final List<Article> list = alist.getArtList();
			// The row's date line comes from the first article only.
			viewHolder.time.setText(list.get(0).getTime());
			// The first image falls back to a placeholder drawable, while the other three are
			// hidden when they have no image.
			if (!StringUtil.isNullOrEmpty(list.get(0).getTopic_img())) {
				ImageUtils
						.displayWebImage1(
								getURLImage(list.get(0).getTopic_img()),
								viewHolder.image_first);
			}else{
				viewHolder.image_first.setImageResource(R.drawable.ceshitu);	
			}
			viewHolder.first_txt.setText(list.get(0).getTopic_title());
			if (!StringUtil.isNullOrEmpty(list.get(1).getTopic_img())) {
				// VISIBLE must be set again because a recycled view may carry GONE from an earlier
				// row.
				viewHolder.image_second.setVisibility(View.VISIBLE);
				ImageUtils.displayWebImage(
						getURLImage(list.get(1).getTopic_img()),
						viewHolder.image_second);
			}else{
				viewHolder.image_second.setVisibility(View.GONE);
			}
			viewHolder.second_txt.setText(list.get(1).getTopic_title());
			if (!StringUtil.isNullOrEmpty(list.get(2).getTopic_img())) {
				viewHolder.image_three.setVisibility(View.VISIBLE);
				ImageUtils.displayWebImage(
						getURLImage(list.get(2).getTopic_img()),
						viewHolder.image_three);
			}else{
				viewHolder.image_three.setVisibility(View.GONE);
			}
			viewHolder.three_txt.setText(list.get(2).getTopic_title());
			if (!StringUtil.isNullOrEmpty(list.get(3).getTopic_img())) {
				viewHolder.image_four.setVisibility(View.VISIBLE);
				ImageUtils.displayWebImage(
						getURLImage(list.get(3).getTopic_img()),
						viewHolder.image_four);
			}else{
				viewHolder.image_four.setVisibility(View.GONE);
			}
			viewHolder.four_txt.setText(list.get(3).getTopic_title());
			// Click listeners are rebound on every call so that a recycled view opens this row's
			// articles rather than those of the row it last showed. The final list is captured for
			// that purpose.
			viewHolder.first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArticleActivity.start(NewsListActivity.this, list.get(0));
				}
			});
			viewHolder.second.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArticleActivity.start(NewsListActivity.this, list.get(1));
				}
			});
			viewHolder.three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArticleActivity.start(NewsListActivity.this, list.get(2));
				}
			});
			viewHolder.four.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArticleActivity.start(NewsListActivity.this, list.get(3));
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public TextView time;
			public RelativeLayout first;
			public RelativeLayout second;
			public RelativeLayout three;
			public RelativeLayout four;
			public TextView first_txt;
			public TextView second_txt;
			public TextView three_txt;
			public TextView four_txt;
			public ImageView image_first;
			public ImageView image_second;
			public ImageView image_three;
			public ImageView image_four;
		}
	}

	@Override
	protected void onResume() {
		// The Runnable runs once the chat service is connected and marks a fixed buddy id as
		// active while this screen is in front.
		mApp.callWhenServiceConnected(new Runnable() {
			public void run() {
				try {
					mApp.getChatService().setActiveBuddyId(
							9L, 1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// This repeats the onResume registration for when the activity is brought back with a new
		// intent.
		mApp.callWhenServiceConnected(new Runnable() {
			public void run() {
				try {
					mApp.getChatService().setActiveBuddyId(
							9L, 1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		super.onNewIntent(intent);
	}

	/**
	 * 
	 * @param show
	 *            显示或隐藏进度条
	 */
	public void showProgressBar(boolean show) {
		// GONE, rather than INVISIBLE, also frees the space the view took in the layout.
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 
	 * @param show
	 *            显示或隐藏列表
	 */
	public void showList(boolean show) {
		mList.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 
	 * @param show
	 *            显示或隐藏空列表提示
	 */
	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// ImageLoader is a process-wide singleton, so this clears the memory and disc caches for
		// every screen, not just this one.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		super.onDestroy();
	}
}
