/*
 * Base activity for screens with a shared title bar. After the parent has set the content view, it
 * looks up the bar's views, fills or hides them from overridable getters, and routes their clicks
 * to overridable hooks. Subclasses supply the title and may override getParentParams, the resource
 * and text getters, and the click methods; a resource id of 0 or a blank text means that element
 * is unused. Each started instance is added to the application's acts collection and removed on
 * destroy, and the back key takes the same path as the left image.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

public abstract class TopBaseActivity extends BaseStutasActivity {

	protected abstract String getTopTitle();

	protected Activity context;
	protected BaseApplication app;
	protected SharedHelper sh;

	protected TextView right_text;
	protected ImageView right_img1;
	protected ImageView right_img2;
	protected ImageView left_img, title_down;
	protected ViewGroup top_layout, title_text_layout;

	protected TextView win_title;
	private View.OnClickListener topClickListener;
	protected boolean isDestroy = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run first: the parent inflates and attaches the layout that findViews
		// searches.
		super.onCreate(savedInstanceState);
		context = this;
		app = (BaseApplication) getApplication();
		sh = SharedHelper.getInstance(context);
		// This runs before the views are looked up, so subclasses can read intent data that their
		// view setup needs.
		getParentParams();
		findViews(savedInstanceState);
		setViews();
	}

	/**
	 * setViews and onStart call methods on most of these views, so the layout must contain them.
	 * left_img is only touched when getLeftImgResource is non-zero.
	 */
	protected void findViews(Bundle savedInstanceState) {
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
		topClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.top_left_img:
					LeftImgClick();
					break;
				case R.id.title_text_layout:
					titleClick();
					break;
				case R.id.top_right_img1:
					rightImgClick1();
					break;
				case R.id.top_right_img2:
					rightImgClick2();
					break;
				// The text button shares the rightImgClick2 hook with the second right image.
				case R.id.right_text:
					rightImgClick2();
					break;
				default:
					break;
				}
			}
		};

		title_text_layout.setOnClickListener(topClickListener);

		// Unlike the right images, a left image with resource 0 is not hidden; it is just left
		// without a click handler.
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
		if (!Utility.isBlank(getRightText())) {
			right_text.setText(getRightText());
			right_text.setOnClickListener(topClickListener);
			right_text.setVisibility(View.VISIBLE);
		} else {
			right_text.setVisibility(View.GONE);
		}
	}

	protected void titleClick() {

	}

	protected int getLeftImgResource() {
		return 0;
	}

	protected int getRightImgResource1() {
		return 0;
	}

	protected String getRightText() {
		return "";
	}

	protected int getRightImgResource2() {
		return 0;
	}

	protected void LeftImgClick() {
		context.finish();
	}

	protected void rightImgClick1() {

	}

	protected void rightImgClick2() {

	}

	protected void getParentParams() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The title is applied on every start, so a changed getTopTitle shows whenever the
		// activity comes back to the foreground.
		if (!Utility.isBlank(getTopTitle())) {
			win_title.setText(getTopTitle());
		}
		if (app.acts != null) {
			app.acts.add(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This flag lets subclass code check whether the activity has already been destroyed.
		isDestroy = true;
		if (app.acts != null && app.acts.contains(this)) {
			app.acts.remove(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hadFinished = false;
		// Back is consumed here and routed to LeftImgClick, which finishes by default, so
		// overriding LeftImgClick changes back-key behavior too.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			LeftImgClick();
			hadFinished = true;
		} else {
			hadFinished = super.onKeyDown(keyCode, event);
		}
		return hadFinished;
	}

}
