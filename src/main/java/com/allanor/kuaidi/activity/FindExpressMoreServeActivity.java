/*
 * A screen offering extra services for one tracked parcel, reached with the parcel's details as
 * intent extras. onCreate must bind the rows in getControl before setListener and setData use
 * them. setData reads the extras into fields and decides which rows to show. The click handlers
 * back, onmessage, oncomplain and onaging then reuse those fields and extras to open the message,
 * complaint or delivery-time screens, passing the same details on.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.umeng.analytics.MobclickAgent;

public class FindExpressMoreServeActivity extends Activity {
	/**
	 * Rows for messaging, complaining and delivery time; setData makes them visible only when the
	 * intent data allows it.
	 */
	private LinearLayout ll_message, ll_complain, ll_aging;
	private TextView name;
	/**
	 * Filled from the launching intent in setData and forwarded again by the click handlers, so
	 * setData must have run before any of them.
	 */
	private String collect_home_shop_id, deliver_home_shop_id, collect_shop_name,
			deliver_shop_name,current_area,start_area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.findexpress_moreserve);
		getControl();
		setListener();
		setData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause called in pairs for each activity.
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	public void getControl() {
		ll_message = (LinearLayout) findViewById(R.id.ll_moreserve_message);
		ll_complain = (LinearLayout) findViewById(R.id.ll_moreserve_complain);
		ll_aging = (LinearLayout) findViewById(R.id.ll_moreserve_aging);
		name = (TextView) findViewById(R.id.title_name);
	}

	public void setListener() {
		// Each row swaps to a hover background on press and back on release. Returning false
		// leaves the event unconsumed, so the row's normal click handling still runs.
		ll_aging.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_aging.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.individual_hover));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_aging.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.individual));
				}
				return false;
			}
		});
		ll_message.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_message.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.morebg_top_hover));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_message.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.morebg_top));
				}
				return false;
			}
		});
		ll_complain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_complain.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.morebg_bottom_hover));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_complain.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.morebg_bottom));
				}
				return false;
			}
		});
	}

	public void setData() {
		name.setText("更多服务");
		String state = getIntent().getStringExtra("state");
		String express = getIntent().getStringExtra("express");
		start_area = getIntent().getStringExtra("start_area");
		current_area = getIntent().getStringExtra("current_area");	
		collect_home_shop_id = getIntent().getStringExtra(
				"collect_home_shop_id");
		deliver_home_shop_id = getIntent().getStringExtra(
				"deliver_home_shop_id");
		collect_shop_name = getIntent().getStringExtra(
				"collect_shop_name");
		deliver_shop_name = getIntent().getStringExtra(
				"deliver_shop_name");

		// The empty branch hides nothing; the message and complaint rows appear only if at least
		// one shop id is something other than "0" or the literal string "null". For example,
		// collect "0" with deliver "12" shows both rows; "0" with "null" shows neither.
		if (("0".equals(collect_home_shop_id) || "null"
				.equals(collect_home_shop_id))
				&& ("0".equals(deliver_home_shop_id) || "null"
						.equals(deliver_home_shop_id))) {
		} else {
			ll_message.setVisibility(View.VISIBLE);
			ll_complain.setVisibility(View.VISIBLE);
		}
		// The state, current_area and express extras are dereferenced directly, so they must be
		// present. The delivery-time row appears only for an unsigned parcel with a known current
		// area from one of the carriers "sto", "zt" or "yd".
		if (!state.equals("signed") && !current_area.equals("null")) {
			if (express.equals("sto") || express.equals("zt")
					|| express.equals("yd")) {
				ll_aging.setVisibility(View.VISIBLE);
			}
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * onmessage and oncomplain send identical extras and differ only in the target screen. Order
	 * number and home shop id come straight from the incoming intent rather than from fields.
	 */
	public void onmessage(View v) {
		Intent intent = new Intent();
		intent.putExtra("express", getIntent().getStringExtra("express"));
		intent.putExtra("order_number",
				getIntent().getStringExtra("order_number"));
		intent.putExtra("collect_home_shop_id",collect_home_shop_id);
		intent.putExtra("deliver_home_shop_id",deliver_home_shop_id);
		intent.putExtra("collect_shop_name",collect_shop_name);
		intent.putExtra("deliver_shop_name",deliver_shop_name);
		intent.putExtra("home_shop_id",getIntent().getStringExtra("home_shop_id"));
		intent.setClass(this, FindExpressMessageActivity.class);
		startActivity(intent);
	}

	public void oncomplain(View v) {
		Intent intent = new Intent();
		intent.putExtra("express", getIntent().getStringExtra("express"));
		intent.putExtra("order_number",
				getIntent().getStringExtra("order_number"));
		intent.putExtra("collect_home_shop_id",collect_home_shop_id);
		intent.putExtra("deliver_home_shop_id",deliver_home_shop_id);
		intent.putExtra("collect_shop_name",collect_shop_name);
		intent.putExtra("deliver_shop_name",deliver_shop_name);
		intent.putExtra("home_shop_id",getIntent().getStringExtra("home_shop_id"));
		intent.setClass(this, FindExpressComplainActivity.class);
		startActivity(intent);
	}

	/**
	 * Forwards the route, elapsed time and tracking record the delivery-time screen needs; the two
	 * areas come from fields that setData filled.
	 */
	public void onaging(View v) {
		Intent intent = new Intent();
		intent.putExtra("start_area", start_area);
		intent.putExtra("current_area", current_area);
		intent.putExtra("elapsed_time", getIntent()
				.getStringExtra("elapsed_time"));
		intent.putExtra("state", getIntent().getStringExtra("state"));
		intent.putExtra("object", getIntent().getStringExtra("object"));
		intent.putExtra("record", getIntent().getStringExtra("record"));
		intent.putExtra("express", getIntent().getStringExtra("express"));
		intent.putExtra("order_number",
				getIntent().getStringExtra("order_number"));
		intent.setClass(this, FindExpressAgingActivity.class);
		startActivity(intent);
	}
}
