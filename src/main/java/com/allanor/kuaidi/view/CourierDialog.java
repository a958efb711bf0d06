/*
 * Shows a themed dialog with a title and two text buttons, and sends clicks on either button to
 * one listener that the caller supplies, which tells them apart by the clicked View. The
 * constructor stores the title and onCreate applies it after the layout is set, because the views
 * exist only from then on.
 */
package com.allanor.kuaidi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allanor.kuaidi.R;

public class CourierDialog extends Dialog {

	
	private TextView tv_update;
	private TextView tv_cancel;
	
	private String title;
	private  Context c;
	
	private OnCustomDialogListener customDialogListener;

	public CourierDialog(Context context, String title,
			String message, OnCustomDialogListener customDialogListener) {
		super(context, R.style.Dialog);
		this.c = context;
		this.title = title;
		this.customDialogListener = customDialogListener;
	}

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_courier);
		
		TextView tv_title=(TextView)findViewById(R.id.dialog_courier_title);
		tv_title.setText(title);
		tv_update=(TextView)findViewById(R.id.dialog_update);
    	tv_cancel=(TextView)findViewById(R.id.dialog_cancel);
		tv_update.setOnClickListener(clickListener);
		tv_cancel.setOnClickListener(clickListener);
		
	}

	/**
	 * Both buttons share this handler. With a null listener taps do nothing, and nothing here
	 * dismisses the dialog, so the listener has to do that itself.
	 */
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			if (customDialogListener != null) {
				customDialogListener.click(v);
			}
		}

	};

	public interface OnCustomDialogListener {
		void click(View view);
	}

	View.OnTouchListener mListener = new View.OnTouchListener() {

		// Tints the touched view with text4 on press and back to white on release. Returning false
		// leaves the event unconsumed, so normal click handling still runs.
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(c.getResources().getColor(R.color.text4));

			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(c.getResources().getColor(R.color.white));
			}

			return false;
		}
	};

}
