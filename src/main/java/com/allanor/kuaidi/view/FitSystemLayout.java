package com.allanor.kuaidi.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root the React view is put in: a FrameLayout that fits system windows, i.e. takes the
 * status bar's, navigation bar's and soft keyboard's insets as its padding, so its content is
 * neither drawn under the bars nor covered by the keyboard.
 */
public class FitSystemLayout extends FrameLayout {

	public FitSystemLayout(Context context) {
		super(context);
		setFitsSystemWindows(true);
	}
}
