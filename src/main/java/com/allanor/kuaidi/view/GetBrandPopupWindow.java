/*
 * Wraps the branch_popupwindow layout in a full-width bottom popup with a single selectable item
 * whose click is passed to the caller's listener.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.allanor.kuaidi.R;

public class GetBrandPopupWindow extends PopupWindow {
 private View view;
 View tv_popu;
public GetBrandPopupWindow(Activity context,OnClickListener itemsOnClick) {
	super(context);
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	view = inflater.inflate(R.layout.branch_popupwindow, null);
	tv_popu=view.findViewById(R.id.tv_branch_select);
	// The item does not close the window by itself; only clicks on the root view below call
	// dismiss().
	tv_popu.setOnClickListener(itemsOnClick);
	setContentView(view);
	setWidth(LayoutParams.MATCH_PARENT);
	setHeight(LayoutParams.WRAP_CONTENT);
	// Focusable so the popup takes input, including the back key, while it is shown.
	setFocusable(true);
	setAnimationStyle(R.style.AnimBottom);
	ColorDrawable dw = new ColorDrawable(0xB0000000);
	setBackgroundDrawable(dw);
	view.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	});
}
}
