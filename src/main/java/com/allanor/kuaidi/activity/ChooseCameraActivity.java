/*
 * Shows a three-way picker and ends with a result. Camera and photo return RESULT_OK with the
 * choice in the type extra. Any other tap finishes without setting a result, so the caller
 * receives RESULT_CANCELED.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allanor.kuaidi.R;

/**
 * 选择图片来源：拍照 / 从相册选择 / 取消。选中后以 type=camera 或 type=photo 返回 RESULT_OK。
 */
public class ChooseCameraActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_camera);
		// The outer layout shares the listener, so a tap outside the buttons falls to the default
		// branch and cancels.
		findViewById(R.id.ll_choose_camera).setOnClickListener(this);
		findViewById(R.id.btn_choose_camera).setOnClickListener(this);
		findViewById(R.id.btn_choose_photo).setOnClickListener(this);
		findViewById(R.id.btn_choose_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_choose_camera:
				back("camera");
				break;
			case R.id.btn_choose_photo:
				back("photo");
				break;
			// Covers both the cancel button and the outer layout.
			default:
				finish();
				break;
		}
	}

	private void back(String type) {
		Intent data = new Intent();
		data.putExtra("type", type);
		setResult(RESULT_OK, data);
		finish();
	}
}
