/*
 * Home screen menu of five rows whose label and icon pairs come from TEACHERS or PARENTS, chosen
 * by role. The clicked position decides which screen opens, with SmsBoxActivity given a numeric
 * type. An AsyncTask compares the stored old and latest message counts for the current month and
 * shows a new-item badge on the first three rows. The counts are compared on every resume and when
 * onUpdate reports a successful task 60, and clicking one of those rows hides its badge.
 */
package com.ralsarex.mobile72.sh.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.activity.ClassSpaceActivity;
import com.ralsarex.mobile72.sh.activity.SmsBoxActivity;
import com.ralsarex.mobile72.sh.data.BaseData;
import com.ralsarex.mobile72.sh.data.SmsCount;
import com.ralsarex.mobile72.sh.fragment.SchoolFragment;
import com.ralsarex.mobile72.sh.activity.NewsListActivity;
import com.ralsarex.mobile72.sh.utils.DateUtils;
import com.ralsarex.mobile72.sh.utils.SmsCountUtils;

import java.util.Calendar;

/**
 * 
 * 首页
 * 
 */
public class SchoolHomeFragment extends SchoolFragment {

	private SchoolHomeAdapter mAdapter;
	private ListView mListView;

	/**
	 * Positions match row order in both tables; the news and class space rows are handled as
	 * literal cases 3 and 4.
	 */
	private static final int POS_NOTICE = 0;
	private static final int POS_EXAM_SCORES = 1;
	private static final int POS_PINGAN_SMS_JOB = 2;

	/**
	 * Each row is {label string, icon drawable}, read as index 0 and 1 by getView; row order must
	 * match the click switch. Only the third row's label differs between the two tables.
	 */
	private static int[][] PARENTS = {
			{ R.string.notice, R.drawable.campus_notice },
			{ R.string.exam_scores, R.drawable.campus_result },
			{ R.string.pingan_sms, R.drawable.campus_sms },
			{ R.string.news, R.drawable.campus_news },
			{ R.string.bj_space,R.drawable.campus_space }
	};

	private static int[][] TEACHERS = {
			{ R.string.notice, R.drawable.campus_notice },
			{ R.string.exam_scores, R.drawable.campus_result },
			{ R.string.job_sms, R.drawable.campus_sms },
			{ R.string.news, R.drawable.campus_news },
			{ R.string.bj_space,R.drawable.campus_space }};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isTeacher()) {
			mAdapter = new SchoolHomeAdapter(TEACHERS);
		} else {
			mAdapter = new SchoolHomeAdapter(PARENTS);
		}
		// mListView was found in onCreateView, which runs before onActivityCreated.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				/**
				 * 通知
				 */
				case POS_NOTICE:
					startActivity(SmsBoxActivity.getIntent(getActivity(),
							2));
					break;

				case POS_EXAM_SCORES:
					/**
					 * 成绩
					 */
					startActivity(SmsBoxActivity.getIntent(getActivity(),
							3));
					break;

				case POS_PINGAN_SMS_JOB:
					/**
					 * 安全短信 /任务
					 */
					if (isTeacher()) {
						startActivity(SmsBoxActivity.getIntent(getActivity(),
								1));
					} else {
						startActivity(SmsBoxActivity.getIntent(getActivity(),
								4));
					}
					break;

				/**
				 * 话题
				 */
				case 3:
					startActivity(new Intent(getActivity(),
							NewsListActivity.class));
					break;
				
				/**
				 * 班级空间 
				 */
				case 4:
					Intent intent = new Intent(getActivity(),
							ClassSpaceActivity.class);
					startActivity(intent);
					break;
				}

				// Only rows 0 to 2 carry badges; the clicked row's badge is hidden directly on its
				// view, and the next count check decides again whether it shows.
				if (position <= 2) {
					ImageView newNum = (ImageView) view.findViewById(R.id.sc_it_num);
					newNum.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	public void onResume() {
		updateSmsCountdelta();

		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.schoolhome, container, false);
		mListView = (ListView) rootView.findViewById(R.id.sc_listView);

		return rootView;
	}

	@Override
	public void onUpdate(int taskId, BaseData data, boolean successed) {
		// Only a successful update for task id 60 starts a recount; other ids and failures are
		// ignored.
		if (taskId == 60 && successed) {
			updateSmsCountdelta();
		}
	}

	private class SchoolHomeAdapter extends BaseAdapter {

		int[][] item;

		public SchoolHomeAdapter(int[][] item) {
			super();
			this.item = item;
		}

		@Override
		public int getCount() {
			return item.length;
		}

		@Override
		public Object getItem(int position) {
			return item[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled, and the holder kept as the view tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.schoolhome_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.sc_it_image);
				holder.text = (TextView) convertView
						.findViewById(R.id.sc_it_text);
				holder.isNew = (ImageView) convertView
						.findViewById(R.id.sc_it_num);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.text.setText(item[position][0]);
			holder.image.setImageResource(item[position][1]);

			return convertView;
		}
	}

	private class ViewHolder {
		ImageView image;
		TextView text;
		ImageView isNew;
	}

	/**
	 * Each call starts a new AsyncTask, so several count checks can be running at once.
	 */
	void updateSmsCountdelta() {
		new updateSmsCountdelta().execute();
	}

	private class updateSmsCountdelta extends
			AsyncTask<Void, Void, SmsCount.SmsCountDelta> {

		@Override
		protected SmsCount.SmsCountDelta doInBackground(Void... params) {
			// Any exception leaves delta null, which onPostExecute treats as nothing to badge.
			SmsCount.SmsCountDelta delta = null;
			try {
				// Both counts are for the current account and for the current month as formatted
				// by DateUtils.
				SmsCount old = SmsCountUtils.getinstance(
						getApplicationContext()).getCountOld(getAccountName(),
						DateUtils.getSmsMonthRequestFormat(Calendar
								.getInstance()));
				SmsCount lasted = SmsCountUtils.getinstance(
						getApplicationContext()).getCountLasted(
						getAccountName(),
						DateUtils.getSmsMonthRequestFormat(Calendar
								.getInstance()));
				delta = SmsCountUtils.compare(old, lasted);

			} catch (Exception e) {
			}

			return delta;
		}

		@Override
		protected void onPostExecute(SmsCount.SmsCountDelta result) {

			super.onPostExecute(result);
			// The rows exist only once the list is laid out: until then, try again a frame later.
			if (result != null && mAdapter != null && mListView.getChildCount() <= 2) {
				final SmsCount.SmsCountDelta delta = result;
				// Each retry calls onPostExecute with the same delta, so the check repeats until
				// at least three rows are attached, which getChildAt(2) below needs.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						onPostExecute(delta);
					}
				}, 16);
				return;
			}
			if (result != null && mAdapter != null) {
				// Teachers use homemsg_delta for row 0 and jobmsg_delta for row 2, while parents
				// use notice, score and safemsg deltas for rows 0, 1 and 2. Badges are only made
				// visible here, never hidden.
				if (isTeacher()) {
					if (result.homemsg_delta > 0) {
						ImageView newNum = (ImageView) mListView.getChildAt(0)
								.findViewById(R.id.sc_it_num);
						newNum.setVisibility(View.VISIBLE);
					}

					if (result.jobmsg_delta > 0) {

						ImageView newNum = (ImageView) mListView.getChildAt(2)
								.findViewById(R.id.sc_it_num);
						newNum.setVisibility(View.VISIBLE);
					}

				} else if (isParent()) {
					if (result.notice_delta > 0) {
						ImageView newNum = (ImageView) mListView.getChildAt(0)
								.findViewById(R.id.sc_it_num);
						newNum.setVisibility(View.VISIBLE);
					}
					if (result.score_delta > 0) {
						ImageView newNum = (ImageView) mListView.getChildAt(1)
								.findViewById(R.id.sc_it_num);
						newNum.setVisibility(View.VISIBLE);
					}
					if (result.safemsg_delta > 0) {

						ImageView newNum = (ImageView) mListView.getChildAt(2)
								.findViewById(R.id.sc_it_num);
						newNum.setVisibility(View.VISIBLE);
					}
				}
			}

			// Redraws the rows even when no delta was found; getView sets only text and icon, so
			// badge visibility set above is left as it is.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

	}

}
