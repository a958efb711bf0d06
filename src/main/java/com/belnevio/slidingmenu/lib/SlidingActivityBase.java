/*
 * Declares the calls a sliding-menu activity exposes: switching between content and menus,
 * toggling, setting the view behind content, and reaching its SlidingMenu.
 */
package com.belnevio.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {


	void showSecondaryMenu();


	void setSlidingActionBarEnabled(boolean b);


	void showContent();


	void showMenu();


	void toggle();


	void setBehindContentView(View view);


	void setBehindContentView(int layoutResID);


	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);


	SlidingMenu getSlidingMenu();
}
