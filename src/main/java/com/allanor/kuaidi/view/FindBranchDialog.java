/*
 * Builds an address-filter dialog. The Builder inflates the layout into a FindBranchDialog with
 * the shared Dialog theme and pre-fills the address field. On confirm it saves the typed address
 * to SharedHelper and then notifies the positive-button listener. Call setAddress before create()
 * and setPositiveButton before the button is tapped, since both values are used without null
 * checks.
 */
package com.allanor.kuaidi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.SharedHelper;

public class FindBranchDialog extends Dialog {

	public FindBranchDialog(Context context, int theme) {
		super(context, theme);
	}

	public FindBranchDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String address;
		private EditText et_address;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener closeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		/**
		 * Set the positive button listener
		 * 
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(android.content.DialogInterface.OnClickListener listener) {

			this.positiveButtonClickListener = listener;

			return this;
		}

		public Builder setCloseButton(android.content.DialogInterface.OnClickListener listener) {

			this.closeButtonClickListener = listener;
			return this;
		}

		public FindBranchDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final FindBranchDialog dialog = new FindBranchDialog(context,
					R.style.Dialog);
			// The layout is inflated with a null parent, so addContentView supplies its layout
			// params: full width, with height wrapped to content.
			View layout = inflater.inflate(R.layout.dialog_findbranch, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			et_address = (EditText) layout.findViewById(R.id.address);
			// The filter's default label counts as no address, so the field stays empty instead of
			// showing the label as text.
			if (!address.equals("地址筛选")) {
				et_address.setText(address);
			}
			Button bt_positive = (Button) layout.findViewById(R.id.bt_dialog_findbranch);
			bt_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedHelper sh = SharedHelper.getInstance();
					// The address is saved before the listener runs, so the listener can read the
					// new value from SharedHelper. The dialog is not dismissed here.
					sh.setFindbranchaddress(et_address.getText().toString());
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			return dialog;
		}
	}

}
