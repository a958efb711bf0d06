/*
 * Fragment-capable base activity with a shared title bar: after the parent's onCreate sets the
 * content view, it fetches SharedHelper, calls getParentParams, binds the bar views by ID and
 * wires a single click listener whose handler picks a hook by view ID. Subclasses provide the
 * title and optional icons or right-hand text; zero resources and blank text hide the right-hand
 * controls. Back is handled by the left icon's hook, and activity results are also forwarded to
 * UMShareAPI.
 */
package com.allanor.kuaidi.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.clickListener.NoDoubleClickListener;
import com.umeng.socialize.UMShareAPI;

public abstract class TopFragmentActivity extends BaseStutasFragmentActivity {
	protected Activity context;
	protected boolean isDestroy = false;
	protected SharedHelper sh;

	protected ViewGroup top_layout;
	protected ImageView left_img;
	protected ImageView right_img1;
	protected ImageView right_img2;
	protected TextView win_title;
	protected View.OnClickListener topClickListener;

	protected ViewGroup title_text_layout;
	protected ImageView title_down;

	protected TextView right_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Set here because BaseStutasFragmentActivity keeps no SharedHelper field.
		sh = SharedHelper.getInstance();
		// Called before findViews, so the title bar views are still null during it.
		getParentParams();
		findViews(savedInstanceState);
		setViews();
	}

	protected void findViews(Bundle savedInstanceState) {
		// These IDs must exist in the subclass layout; setViews dereferences title_text_layout,
		// both right images and right_text unconditionally.
		top_layout = (ViewGroup) findViewById(R.id.top_layout);
		left_img = (ImageView) findViewById(R.id.top_left_img);
		right_img1 = (ImageView) findViewById(R.id.top_right_img1);
		right_img2 = (ImageView) findViewById(R.id.top_right_img2);
		win_title = (TextView) findViewById(R.id.top_win_title);
		title_text_layout = (ViewGroup) findViewById(R.id.title_text_layout);
		title_down = (ImageView) findViewById(R.id.title_down);
		right_text = (TextView) findViewById(R.id.right_text);
	}

	protected void setViews() {
		// Dispatches by view ID; right_text and top_right_img2 share rightImgClick2.
		topClickListener = new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				switch (v.getId()) {
					case R.id.top_left_img:
						LeftImgClick();
						break;
					case R.id.title_text_layout:
						titleClick();
						break;
					case R.id.top_right_img2:
						rightImgClick2();
						break;
					case R.id.right_text:
						rightImgClick2();
						break;
					case R.id.top_right_img1:
						rightImgClick1();
						break;
				}
			}
		};
		title_text_layout.setOnClickListener(topClickListener);
		// A zero left icon is neither replaced nor hidden, and no listener is attached to it.
		if (getLeftImgResource() != 0) {
			left_img.setImageResource(getLeftImgResource());
			left_img.setOnClickListener(topClickListener);
		}
		if (getRightImgResource1() != 0) {
			right_img1.setImageResource(getRightImgResource1());
			right_img1.setOnClickListener(topClickListener);
		} else {
			right_img1.setVisibility(View.GONE);
		}
		if (getRightImgResource2() != 0) {
			right_img2.setImageResource(getRightImgResource2());
			right_img2.setOnClickListener(topClickListener);
		} else {
			right_img2.setVisibility(View.GONE);
		}

		// Text is shown only when getRightText returns non-blank text, which the default empty
		// string never does.
		if (!Utility.isBlank(getRightText())) {
			right_text.setText(getRightText());
			right_text.setOnClickListener(topClickListener);
			right_text.setVisibility(View.VISIBLE);
		} else {
			right_text.setVisibility(View.GONE);
		}
	}

	protected void titleClick(){};

	protected int getLeftImgResource() {
		return 0;
	}

	protected int getRightImgResource1(){
		return 0;
	}

	protected String getRightText(){
		return "";
	}

	protected int getRightImgResource2(){
		return 0;
	}

	/**
	 * Default closes the activity; the Back key also calls this.
	 */
	protected void LeftImgClick() {
		context.finish();
	}

	protected void rightImgClick1() {
	}

	protected void rightImgClick2() {
	}

	protected void getParentParams(){
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reapplied on each start; a blank title keeps whatever text is already shown.
		if(!Utility.isBlank(getTopTitle())) {
			win_title.setText(getTopTitle());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so only LeftImgClick decides whether the activity closes.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			LeftImgClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected abstract String getTopTitle();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is forwarded to UMShareAPI after normal dispatch.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
