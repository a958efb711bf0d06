/*
 * Shows the findhistory_popupwindow layout as a full-width bottom popup with yes, no, deny and all
 * items, each passing its click to the caller's listener. Clicking the root view outside those
 * items dismisses the window.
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

public class GetSendExpPopupWindow extends PopupWindow {
 private View view;
 View yes;
 View no;
 View deny;
 View all;
public GetSendExpPopupWindow(Activity context,OnClickListener itemsOnClick1) {
	super(context);
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	view = inflater.inflate(R.layout.findhistory_popupwindow, null);
	yes=view.findViewById(R.id.tv_history_yes);
	no=view.findViewById(R.id.tv_history_no);
	deny=view.findViewById(R.id.tv_history_deny);
	all=view.findViewById(R.id.tv_history_all);
	// The four items share itemsOnClick and do not dismiss the popup, so the handler decides when
	// it closes.
	all.setOnClickListener(itemsOnClick1);
	yes.setOnClickListener(itemsOnClick1);
	no.setOnClickListener(itemsOnClick1);
	deny.setOnClickListener(itemsOnClick1);
	setContentView(view);
	setWidth(LayoutParams.MATCH_PARENT);
	setHeight(LayoutParams.WRAP_CONTENT);
	// Focusable so the popup receives touches and key input while it is shown.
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
