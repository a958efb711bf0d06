/*
 * Lets the caller get its text back together with the chosen action. The caller puts copy_str in,
 * and back returns it with the type, so the caller need not keep the text itself.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;

/**
 * 复制 / 分享 / 取消 选择框。选中时以 RESULT_OK 返回 type（copy 或 share），并带回调用方给的 copy_str。
 */
public class ChooseCopyActivity extends BaseStutasActivity {

	@Override
	protected int getLayoutID() {
		return R.layout.act_choose_copy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.choose_copy_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back("copy");
			}
		});
		findViewById(R.id.choose_copy_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back("share");
			}
		});
		View.OnClickListener cancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.choose_copy_cancel).setOnClickListener(cancel);
		// A tap on the outer layout acts like cancel and sets no result, so the caller sees
		// RESULT_CANCELED.
		findViewById(R.id.choose_copy_layout).setOnClickListener(cancel);
	}

	private void back(String type) {
		Intent data = new Intent();
		data.putExtra("type", type);
		// Passed back as it came; it is null if the caller gave none.
		data.putExtra("copy_str", getIntent().getStringExtra("copy_str"));
		setResult(RESULT_OK, data);
		finish();
	}
}
