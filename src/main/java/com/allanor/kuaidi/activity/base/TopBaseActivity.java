/*
 * Base activity with a shared title bar: after the parent's onCreate sets the content view, it
 * calls getParentParams, binds the bar views by ID, then attaches one click listener that
 * dispatches by view ID to overridable hooks. Subclasses supply the title and optional icons or
 * right-hand text; zero resources and blank text hide the right-hand controls. Back is routed to
 * the same handler as the left icon.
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
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.clickListener.NoDoubleClickListener;

public abstract class TopBaseActivity extends BaseStutasActivity {
	protected Activity context;
	protected boolean isDestroy = false;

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
		// Runs before findViews, so overrides must not touch the title bar views, which are still
		// null here.
		getParentParams();
		findViews(savedInstanceState);
		setViews();
	}

	protected void findViews(Bundle savedInstanceState) {
		// The layout from getLayoutID must contain these IDs, since setViews uses
		// title_text_layout, right_img1, right_img2 and right_text without null checks.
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
		// The right-hand text and the second right image both lead to rightImgClick2.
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
		// A zero left icon keeps the layout's image and gets no listener; it is not hidden, unlike
		// the right-hand images.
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

		// getRightText defaults to an empty string, so the text stays hidden unless a subclass
		// returns non-blank text.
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
	 * Default finishes the activity; onKeyDown calls this for Back, so overriding it changes Back
	 * handling too.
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
		// Set on every start; a blank title leaves the current text unchanged.
		if(!Utility.isBlank(getTopTitle())) {
			win_title.setText(getTopTitle());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default finish runs only through LeftImgClick.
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
	}
}
