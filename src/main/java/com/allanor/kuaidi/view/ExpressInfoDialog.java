/*
 * Displays a contact's name, phone and address with a call button and a back button, which the
 * caller fills in through setters. The constructor calls show(), which runs onCreate and binds the
 * views. So the setters work only after construction returns, and the dialog is already visible
 * when they are called.
 */
package com.allanor.kuaidi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allanor.kuaidi.R;

public class ExpressInfoDialog extends Dialog {
	private String name;
	private String tel;
	private String address;
	private TextView tv_name;
	private TextView tv_tel;
	private TextView tv_address;
	private Button bt_phone;
	private Button bt_back;
	private DialogInterface.OnClickListener positiveButtonClickListener;
	private DialogInterface.OnClickListener backButtonClickListener;
	private Context context;

	public ExpressInfoDialog(Context context) {
		super(context, R.style.Dialog);
		show();
	}

	/**
	 * Writes straight into the view bound in onCreate. The value is not kept anywhere else, so a
	 * re-created layout would not show it again.
	 */
	public void setName(String name) {
		this.tv_name.setText(name);;
	}

	public void setTel(String tel) {
		this.tv_tel.setText(tel);
	}

	public void setAddress(String address) {
		this.tv_address.setText(address);;
	}

	/**
	 * A null listener leaves any earlier one in place instead of clearing it.
	 */
	public void setPhoneButton(View.OnClickListener listener) {
		if (listener != null) {
			this.bt_phone.setOnClickListener(listener);
		}
	}

	public void setBackButton(View.OnClickListener listener) {
		if (listener != null) {
			this.bt_back.setOnClickListener(listener);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_express_info);
		tv_name=(TextView)findViewById(R.id.tv_expressinfo_name);
		tv_tel=(TextView)findViewById(R.id.tv_expressinfo_tel);
		tv_address=(TextView)findViewById(R.id.tv_expressinfo_address);
		bt_phone=(Button)findViewById(R.id.bt_expressinfo_telphone);
		bt_back=(Button)findViewById(R.id.bt_expressinfo_back);
	}
}
