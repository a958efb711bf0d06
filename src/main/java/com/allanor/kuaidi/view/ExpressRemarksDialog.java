package com.allanor.kuaidi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.allanor.kuaidi.R;

/**
 * The dialog that edits an express record's remark, put together with its Builder: the remark
 * in an edit box, 取消 closes it, 确定 runs the submit listener, which reads getRemarks() and
 * closes it with dimiss(). A Builder may be reused; it works on the dialog it created last.
 */
public class ExpressRemarksDialog extends Dialog {

	public ExpressRemarksDialog(Context context) {
		super(context, R.style.Dialog);
	}

	public static class Builder {
		private Context context;
		private String remarks;
		private View.OnClickListener submitClick;
		private ExpressRemarksDialog dialog;
		private EditText edit;

		public Builder(Context context) {
			this.context = context;
		}

		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}

		public void setSubmitClick(View.OnClickListener submitClick) {
			this.submitClick = submitClick;
		}

		/** The remark as typed, without leading or trailing blanks. */
		public String getRemarks() {
			return edit.getText().toString().trim();
		}

		public void dimiss() {
			dialog.dismiss();
		}

		public ExpressRemarksDialog create() {
			dialog = new ExpressRemarksDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_express_remarks, null);
			edit = (EditText) layout.findViewById(R.id.dialog_remarks_edit);
			edit.setText(remarks);
			edit.setSelection(edit.length());
			layout.findViewById(R.id.dialog_remarks_submit).setOnClickListener(submitClick);
			layout.findViewById(R.id.dialog_remarks_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
