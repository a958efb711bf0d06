package com.allanor.kuaidi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allanor.kuaidi.R;

/**
 * The menu of a long-pressed express record: its title over the texts 修改备注, 复制单号 and 删除.
 * Each text reports to one listener, which tells them apart by their text and dismisses the
 * dialog. The message describes the 删除 choice.
 */
public class DeleteDialog extends Dialog {

	private String title;
	private String message;
	private OnCustomDialogListener customDialogListener;

	public DeleteDialog(Context context, String title, String message,
			OnCustomDialogListener customDialogListener) {
		super(context, R.style.Dialog);
		this.title = title;
		this.message = message;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		((TextView) findViewById(R.id.dialog_delete_title)).setText(title);
		TextView delete = (TextView) findViewById(R.id.dialog_delete_delete);
		delete.setContentDescription(message);
		findViewById(R.id.dialog_delete_remark).setOnClickListener(clickListener);
		findViewById(R.id.dialog_delete_copy).setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			customDialogListener.click(v);
		}
	};

	public interface OnCustomDialogListener {
		void click(View view);
	}
}
