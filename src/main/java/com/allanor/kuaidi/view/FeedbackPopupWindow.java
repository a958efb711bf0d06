/*
 * Shows a full-width bottom popup from the feedback_popupwindow layout with two items that share
 * the caller's click listener. Clicking the root view outside those items closes it.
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

public class FeedbackPopupWindow extends PopupWindow{
 private View view;
 View feedback;
 View invite;
public FeedbackPopupWindow(Activity context,OnClickListener itemsOnClick1) {
	super(context);
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	view = inflater.inflate(R.layout.feedback_popupwindow, null);
	feedback=view.findViewById(R.id.tv_feedback);
	invite=view.findViewById(R.id.tv_invite);
	// Both items get the same listener, so the caller must branch on the clicked view's id.
	feedback.setOnClickListener(itemsOnClick1);
	invite.setOnClickListener(itemsOnClick1);
	setContentView(view);
	setWidth(LayoutParams.MATCH_PARENT);
	setHeight(LayoutParams.WRAP_CONTENT);
	setFocusable(true);
	setAnimationStyle(R.style.AnimBottom);
	// The window background is a translucent black ARGB colour behind the inflated layout.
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
