/*
 * Shows a confirmation of a published errand, filled only from the extras its caller passed, and
 * closes on the OK button. The reward and shop rows are hidden when their extras are blank.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.Utility;

/**
 * 跑腿任务发布成功：显示发布的需求、奖励（有时）、跑腿费和店铺（店铺下单时）。
 */
public class MicrotaskingCompleteActivity extends TopBaseActivity {

	@Override
	protected int getLayoutID() {
		return R.layout.act_microtasking_complete;
	}

	@Override
	protected String getTopTitle() {
		return "发布成功";
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		Intent intent = getIntent();
		String reward = intent.getStringExtra("reward");
		String shop_name = intent.getStringExtra("shop_name");
		((TextView) findViewById(R.id.mt_complete_content)).setText(intent.getStringExtra("content"));
		((TextView) findViewById(R.id.mt_complete_paotuifei)).setText(intent.getStringExtra("paotuifei") + "元");
		// When Utility.isBlank judges reward blank, its whole row is hidden with GONE and takes no
		// space.
		if (Utility.isBlank(reward)) {
			findViewById(R.id.mt_complete_reward_layout).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.mt_complete_reward)).setText(reward + "元");
		}
		// The shop row is handled the same way; it shows only for orders placed through a shop.
		if (Utility.isBlank(shop_name)) {
			findViewById(R.id.mt_complete_shop_layout).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.mt_complete_shop)).setText(shop_name);
		}
		findViewById(R.id.mt_complete_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the screen; no result is returned to the caller.
				finish();
			}
		});
	}
}
