/*
 * Puts one SlidingMenu at the root of the window in onCreate, routes the content and menu views
 * into it, and forwards the menu commands to it. Each setContentView and setBehindContentView
 * overload writes into mSlidingMenu, so onCreate must have run first.
 */
package com.belnevio.slidingmenu.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FragmentActivity whose content lies above a SlidingMenu's menu.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls super directly, because this class's own setContentView(View) would place the menu
		// inside its own content frame.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null parent, so the layout_ attributes of the XML root are dropped and
		// the view gets the content frame's default parameters.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params are set on the view rather than passed to addView; setContent's addView(view)
		// then uses them.
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		mSlidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	/** The title bar is part of the content here, so it always slides with it. */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
