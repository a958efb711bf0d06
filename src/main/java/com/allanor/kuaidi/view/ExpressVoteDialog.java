/*
 * Collects a like/dislike vote and a text message. Clicks on the submit button and on both vote
 * icons go to one listener, which tells them apart by View. The is_good and is_bad flags, passed
 * as strings, decide whether each icon starts with its highlighted drawable. getMessage reads the
 * text field that onCreate binds, so it works only after the dialog has been shown.
 */
package com.allanor.kuaidi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;

public class ExpressVoteDialog extends Dialog {

	private String is_bad;
	private String is_good;
	private String title;
	private Context context;
	private EditText et;

	private OnCustomDialogListener  customDialogListener;

	/**
	 * is_good and is_bad must be non-null because onCreate calls equals on them. Only the exact
	 * string "true" switches an icon to its highlighted image, so "TRUE" or "1" keep the layout's
	 * default.
	 */
	public ExpressVoteDialog(Context context, String title,
			OnCustomDialogListener customDialogListener,String is_good,String is_bad) {
		super(context, R.style.Dialog);
		this.context = context;
		this.title = title;
		this.is_good = is_good;
		this.is_bad = is_bad;
		this.customDialogListener = customDialogListener;
	}

	public String getMessage() {
		return et.getText().toString();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_expressvote);

		TextView tv_title = (TextView) findViewById(R.id.dialog_expressvote_title);
		et = (EditText) findViewById(R.id.dialog_expressvote_message);
		tv_title.setText(title);
		Button bt_submit = (Button) findViewById(R.id.dialog_expressvote_submit);
		ImageView iv_dislike = (ImageView) findViewById(R.id.iv_dialog_expressvote_dislike);
		ImageView iv_like = (ImageView) findViewById(R.id.iv_dialog_expressvote_like);
		if (is_bad.equals("true")) {
			iv_dislike.setImageDrawable(context.getResources()
					.getDrawable(R.mipmap.icon_dialog_dislike));
		}
		if (is_good.equals("true")) {
			iv_like.setImageDrawable(context.getResources()
					.getDrawable(R.mipmap.icon_dialog_like));
		}
		bt_submit.setOnClickListener(clickListener);
		iv_dislike.setOnClickListener(clickListener);
		iv_like.setOnClickListener(clickListener);
	}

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
}
