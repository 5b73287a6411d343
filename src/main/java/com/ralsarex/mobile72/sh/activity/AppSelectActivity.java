/*
 * Filter screen with three single-choice groups (stage, audience, order status). Each group is a
 * list of AppItem whose state "1" marks the chosen entry, shown in a NoScrollGridView through its
 * own adapter. onCreate builds default lists with the first "all" entry (id "") selected, then
 * restores earlier choices from intent extras. Tapping a button clears its group and marks that
 * entry. Sure returns the chosen ids, plus the audience name, as the result; Reset rebuilds the
 * defaults.
 */
package com.ralsarex.mobile72.sh.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.sh.R;
import com.ralsarex.mobile72.sh.app.BaseActivity;
import com.ralsarex.mobile72.sh.data.AppItem;
import com.ralsarex.mobile72.sh.widget.CircularImage;
import com.ralsarex.mobile72.sh.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "InflateParams" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AppSelectActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private NoScrollGridView period_grid,person_grid,order_grid;
	private  Button reset,sure,back,jia_button;
	private TextView title;
	private  CircularImage user_avater; 
	//筛选属性
	public List<AppItem>  period_list,person_list,order_list;
	private  PeriodAdapter periodAdapter;
	private  PersonAdapter personAdapter;
	private  OrderAdapter orderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_app);
	
		initView();
		initData();
		
		
		// getStringExtra returns null for a missing key, and equals would then throw, so the
		// caller must pass period_str, person_str, person_name_str and order_str. An empty value
		// keeps the default "all" choice. A value matching no id leaves the group with nothing
		// selected after the clear. Example: "2" selects the third entry.
		if(!getIntent().getStringExtra("period_str").equals("")){
			clear_period_list();
			for(int i=0;i<period_list.size();i++){
				if(period_list.get(i).getId().equals(getIntent().getStringExtra("period_str"))){
					period_list.get(i).setState("1");
				}
			}
			periodAdapter.notifyDataSetChanged();
		}
		
		
		// person_str only decides whether to restore; the entry itself is matched by name through
		// person_name_str.
		if(!getIntent().getStringExtra("person_str").equals("")){
			clear_person_list();
			for(int i=0;i<person_list.size();i++){
				if(person_list.get(i).getName().equals(getIntent().getStringExtra("person_name_str"))){
					person_list.get(i).setState("1");
				}
			}
			personAdapter.notifyDataSetChanged();
		}
		
		
		
		// Same restore as for the stage group, matching order_str against ids, e.g. "0" selects
		// the last entry.
		if(!getIntent().getStringExtra("order_str").equals("")){
			clear_order_list();
			for(int i=0;i<order_list.size();i++){
				if(order_list.get(i).getId().equals(getIntent().getStringExtra("order_str"))){
					order_list.get(i).setState("1");
				}
			}
			orderAdapter.notifyDataSetChanged();
		}
		
	}

	private void initView() {
		// 年级适合
		period_grid = (NoScrollGridView) this.findViewById(R.id.period_grid);
		person_grid = (NoScrollGridView) this.findViewById(R.id.person_grid);
		order_grid = (NoScrollGridView) this.findViewById(R.id.order_grid);
		reset=(Button) this.findViewById(R.id.reset);
		sure=(Button) this.findViewById(R.id.sure);
		back=(Button) this.findViewById(R.id.back);
		title=(TextView) this.findViewById(R.id.title);
		user_avater=(CircularImage) this.findViewById(R.id.user_avater);
		user_avater.setVisibility(View.GONE);
		jia_button=(Button) this.findViewById(R.id.jia_button);
		
		title.setText("筛选");
		back.setVisibility(View.VISIBLE);
		jia_button.setVisibility(View.GONE);
		reset.setOnClickListener(this);
		sure.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	
	// Each call creates new AppItem objects, new lists and new adapters, which Reset relies on to
	// return every group to "all".
	private void initData(){
		
		//年级接收
		
		AppItem appItem1 = new AppItem();
		appItem1.setId("");
		appItem1.setName("全部");
		appItem1.setState("1");

		AppItem appItem2 = new AppItem();
		appItem2.setId("1");
		appItem2.setName("幼儿园");
		appItem2.setState("0");
		
		AppItem appItem3 = new AppItem();
		appItem3.setId("2");
		appItem3.setName("小学");
		appItem3.setState("0");
		
		AppItem appItem4 = new AppItem();
		appItem4.setId("3");
		appItem4.setName("初中");
		appItem4.setState("0");
		
		AppItem appItem5 = new AppItem();
		appItem5.setId("4");
		appItem5.setName("高中");
		appItem5.setState("0");
		

		// Positions 0 to 4 hold ids "", "1", "2", "3", "4"; the adapters read entries by position.
		period_list=new ArrayList<AppItem>();
		period_list.add(appItem1);
		period_list.add(appItem2);
		period_list.add(appItem3);
		period_list.add(appItem4);
		period_list.add(appItem5);
		
		
		 periodAdapter = new PeriodAdapter();
		 period_grid.setAdapter(periodAdapter);
		
	
		
		
		//人群接收
		
		AppItem person_appItem1 = new AppItem();
		person_appItem1.setId("");
		person_appItem1.setName("全部");
		person_appItem1.setState("1");
		
		AppItem person_appItem2 = new AppItem();
		person_appItem2.setId("1");
		person_appItem2.setName("教师");
		person_appItem2.setState("0");
		
		AppItem person_appItem3 = new AppItem();
		person_appItem3.setId("3");
		person_appItem3.setName("学生");
		person_appItem3.setState("0");
		
		AppItem person_appItem4 = new AppItem();
		person_appItem4.setId("3");
		person_appItem4.setName("家长");
		person_appItem4.setState("0");
		
		

		person_list=new ArrayList<AppItem>();
		person_list.add(person_appItem1);
		person_list.add(person_appItem2);
		person_list.add(person_appItem3);
		person_list.add(person_appItem4);
		
		
		 personAdapter = new PersonAdapter();
		 person_grid.setAdapter(personAdapter);
		 
		 
		 
		 
		 
		 	//订购接收
			
			AppItem order_appItem1 = new AppItem();
			order_appItem1.setId("");
			order_appItem1.setName("全部");
			order_appItem1.setState("1");
			
			AppItem order_appItem2 = new AppItem();
			order_appItem2.setId("2");
			order_appItem2.setName("免费");
			order_appItem2.setState("0");
			
			AppItem order_appItem3 = new AppItem();
			order_appItem3.setId("1");
			order_appItem3.setName("已订购");
			order_appItem3.setState("0");
			
			AppItem order_appItem4 = new AppItem();
			order_appItem4.setId("0");
			order_appItem4.setName("未订购");
			order_appItem4.setState("0");
			
			

			// Ids do not follow display order: position 1 has id "2", position 2 has "1" and
			// position 3 has "0".
			order_list=new ArrayList<AppItem>();
			order_list.add(order_appItem1);
			order_list.add(order_appItem2);
			order_list.add(order_appItem3);
			order_list.add(order_appItem4);
			
			
			orderAdapter = new OrderAdapter();
			order_grid.setAdapter(orderAdapter);
	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.reset:
			// After emptying the lists, initData replaces them and sets fresh adapters on the
			// grids, so the old adapters are no longer used.
			period_list.clear();
			order_list.clear();
			person_list.clear();
			initData();
			break;

		case R.id.sure:
			// Starts at "0" and only a selected entry's id replaces it, the last match winning.
			// With the default "all" chosen the result is "", so "0" is returned only when a
			// restore left nothing selected.
			String period_str="0";
			if(period_list.size()>0){
				for(int i=0;i<period_list.size();i++){
					if(period_list.get(i).getState().equals("1")){
						period_str=period_list.get(i).getId();
					}
				}
			}
			
			String person_str="0";
			// The name is returned along with the id so the next launch can restore the audience
			// choice by name.
			String person_name_str="";
			if(person_list.size()>0){
				for(int i=0;i<person_list.size();i++){
					if(person_list.get(i).getState().equals("1")){
						person_str=person_list.get(i).getId();
						person_name_str=person_list.get(i).getName();
					}
				}
			}
			
			
			String order_str="0";
			if(order_list.size()>0){
				for(int i=0;i<order_list.size();i++){
					if(order_list.get(i).getState().equals("1")){
						order_str=order_list.get(i).getId();
					}
				}
			}
			
			Intent intent=new Intent();
			intent.putExtra("period_str",period_str);
			intent.putExtra("person_str", person_str);
			intent.putExtra("person_name_str", person_name_str);
			intent.putExtra("order_str", order_str);
			// Set before finish so the caller's onActivityResult receives these four extras.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}


	// Adapter over period_list using the position as item id; it reads the field on each call
	// rather than keeping its own copy.
	private class PeriodAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public AppItem getItem(int position) {
			return period_list.get(position);
		}

		@Override
		public int getCount() {
			return period_list.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// First bind inflates the item layout and caches its Button in the view's tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				mInflater = LayoutInflater.from(AppSelectActivity.this);
				convertView = mInflater.inflate(R.layout.item_select_app, null);
				viewHolder = new ViewHolder();
				viewHolder.app_name = (Button) convertView
						.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final AppItem app = getItem(position);
			viewHolder.app_name.setText(app.getName());
			// The listener is set again on every bind because a recycled view still holds a
			// listener for its earlier position.
			viewHolder.app_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Clearing first and then marking this position keeps a single choice;
					// notifyDataSetChanged redraws so the earlier button loses its highlight.
					clear_period_list();
					period_list.get(position).setState("1");
					PeriodAdapter.this.notifyDataSetChanged();
				}
			});
			
			// Selected entries get the filled background with white text, the rest the outline
			// background with gray text.
			if(period_list.get(position).getState().equals("1")){
				viewHolder.app_name.setBackgroundResource(R.drawable.app_sx_btn);
				viewHolder.app_name.setTextColor(getResources().getColor(R.color.white));
			}else{
				viewHolder.app_name.setBackgroundResource(R.drawable.app_sx_btn_w);
				viewHolder.app_name.setTextColor(getResources().getColor(R.color.gray_normal));
			}

			return convertView;
		}

		class ViewHolder {
			private Button app_name;
		}

	}
	
	
	// Same pattern as PeriodAdapter, over person_list.
	private class PersonAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public AppItem getItem(int position) {
			return person_list.get(position);
		}

		@Override
		public int getCount() {
			return person_list.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				mInflater = LayoutInflater.from(AppSelectActivity.this);
				convertView = mInflater.inflate(R.layout.item_select_app, null);
				viewHolder = new ViewHolder();
				viewHolder.app_name = (Button) convertView
						.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final AppItem app = getItem(position);
			viewHolder.app_name.setText(app.getName());
			viewHolder.app_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clear_person_list();
					person_list.get(position).setState("1");
					PersonAdapter.this.notifyDataSetChanged();
				}
			});
			
			if(person_list.get(position).getState().equals("1")){
				viewHolder.app_name.setBackgroundResource(R.drawable.app_sx_btn);
				viewHolder.app_name.setTextColor(getResources().getColor(R.color.white));
			}else{
				viewHolder.app_name.setBackgroundResource(R.drawable.app_sx_btn_w);
				viewHolder.app_name.setTextColor(getResources().getColor(R.color.gray_normal));
			}

			return convertView;
		}

		class ViewHolder {
			private Button app_name;
		}

	}
	
	// Same pattern as PeriodAdapter, over order_list.
	private class OrderAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public AppItem getItem(int position) {
			return order_list.get(position);
		}

		@Override
		public int getCount() {
			return order_list.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				mInflater = LayoutInflater.from(AppSelectActivity.this);
				convertView = mInflater.inflate(R.layout.item_select_app, null);
				viewHolder = new ViewHolder();
				viewHolder.app_name = (Button) convertView
						.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final AppItem app = getItem(position);
			viewHolder.app_name.setText(app.getName());
			viewHolder.app_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clear_order_list();
					order_list.get(position).setState("1");
					OrderAdapter.this.notifyDataSetChanged();
				}
			});
			
			if(order_list.get(position).getState().equals("1")){
				viewHolder.app_name.setBackgroundResource(R.drawable.app_sx_btn);
				viewHolder.app_name.setTextColor(getResources().getColor(R.color.white));
			}else{
				viewHolder.app_name.setBackgroundResource(R.drawable.app_sx_btn_w);
				viewHolder.app_name.setTextColor(getResources().getColor(R.color.gray_normal));
			}

			return convertView;
		}

		class ViewHolder {
			private Button app_name;
		}

	}
	
	// Sets every entry to "0"; called before a new choice is marked and before a choice is
	// restored from the intent.
	private void clear_person_list(){
		for(int i=0;i<person_list.size();i++){
			person_list.get(i).setState("0");
		}
	}
	
	private void clear_order_list(){
		for(int i=0;i<order_list.size();i++){
			order_list.get(i).setState("0");
		}
	}
	
	private void clear_period_list(){
		for(int i=0;i<period_list.size();i++){
			period_list.get(i).setState("0");
		}
	}
}
