/*
 * Wraps a plain Dialog that holds an account/password login form and runs the sign-in request. A
 * tap on login checks the input, shows a progress dialog and asks DataMgr for a session, with
 * sessionHandler as the callback. That handler turns the result into LOGIN_FAIL or LOGIN_UPDATA
 * messages for the caller's handler. On success it may also send a login broadcast, and it closes
 * the dialog. isLoging links the two halves so that only one request runs at a time.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.RegisterMobileActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

public class LoginDialog {
	private Activity context;
	private Handler handler;
	private SharedHelper sh;

	private TextView login_title;
	private EditText et_account;
	private EditText et_passWord;
	private Button bt_regist;
	private Button bt_login;
	private Dialog dialog;
	
	/**
	 * When true, a successful login sends a broadcast that carries bool. Both can be changed
	 * through the setters below at any time before the result arrives.
	 */
	private boolean isSendLoginBroadcast = true;
	private boolean bool = true;

	public LoginDialog(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
		sh = SharedHelper.getInstance();

		dialog = new Dialog(this.context, R.style.Dialog);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_login, null);
		dialog.setContentView(view);

		login_title = (TextView) view.findViewById(R.id.title);
		et_account = (EditText) view.findViewById(R.id.et_login_Account);
		et_passWord = (EditText) view.findViewById(R.id.et_login_Password);
		bt_regist = (Button) view.findViewById(R.id.positiveButton);
		bt_login = (Button) view.findViewById(R.id.negativeButton);

		// Opens registration on top and leaves this dialog open.
		bt_regist.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						RegisterMobileActivity.class));
			}
		});

		bt_login.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// isLoging blocks repeat taps while a request is running. It is cleared on every
				// early exit in login() and when sessionHandler receives any message.
				if (!isLoging) {
					isLoging = true;
					login(v);
				}
			}
		});
		// Clears both fields on every close, so reopening starts with an empty form and no
		// password is left in the view.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				et_account.setText("");
				et_passWord.setText("");
			}
		});

	}

	/**
	 * Repeated show calls while the dialog is already showing do nothing, and so do dimiss calls
	 * while it is hidden.
	 */
	public void show() {
		if ((dialog != null) && (!dialog.isShowing()))
			dialog.show();
	}

	public void dimiss() {
		if ((dialog != null) && (dialog.isShowing()))
			dialog.dismiss();
	}

	public void setLoginDialogTitle(String title) {
		login_title.setText(title);
	}

	private void login(View v) {
		// Removes spaces anywhere in the account, not just at the ends, and writes the cleaned
		// text back so the user sees what is sent. For example, "138 0000" becomes "1380000".
		String name = et_account.getText().toString().replaceAll(" ", "");
		et_account.setText(name);

		String pwd = et_passWord.getText().toString();
		if ((name.equals("")) || (pwd.equals(""))) {
			Utility.showToast(context, "对不起,帐号密码不能为空,请重新输入!");
			isLoging = false;
		} else {
			if (!Utility.isNetworkConnected(context)) {
				Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
				isLoging = false;
				return;
			}
			// The progress dialog is created once and reused across attempts.
			if (progressDialog == null) {
				progressDialog = new MyProgress(context, "登录中...");
			}
			progressDialog.show();
			DataMgr.getInstance(context).getSession(name, pwd, sessionHandler);
		}

	}

	Handler sessionHandler = new Handler() {
		// Every message comes straight here and skips handleMessage. The progress dialog is closed
		// before the switch, so it also closes for unrecognized codes.
		public void dispatchMessage(android.os.Message msg) {
			if ((progressDialog != null) && (progressDialog.isShowing()))
				progressDialog.dismiss();
			isLoging = false;
			switch (msg.what) {
			case DataMgr.SESSIONLOSE:
				Message m = new Message();
				m.what = LOGIN_FAIL;
				// The server's reason is forwarded only when it is non-blank; otherwise LOGIN_FAIL
				// arrives with obj null.
				if (msg.obj != null) {
					String tips = msg.obj.toString();
					if (!Utility.isBlank(tips)) {
						m.obj = msg.obj.toString();
					}
				}
				handler.sendMessage(m);
				return;
			case DataMgr.SESSION_SECCESS:
				DataMgr.getInstance(context).download_touxiang(null);
				DataMgr1.getInstance().push(context.getLocalClassName());
				handler.sendEmptyMessage(LOGIN_UPDATA);
				//收到登录成功通知
				if (isSendLoginBroadcast) {
					Utility.sendLoginBroadcast(context,bool);
				}
				dimiss();
				break;
			default:
				break;
			}

		};
	};
	private boolean isLoging = false;
	MyProgress progressDialog = null;

	public static final int LOGIN_FAIL = 10001;
	public static final int LOGIN_EXCEPTION = 10002;
	public static final int LOGIN_UPDATA = 10003;

	public boolean isSendLoginBroadcast() {
		return isSendLoginBroadcast;
	}

	public void setSendLoginBroadcast(boolean isSendLoginBroadcast) {
		this.isSendLoginBroadcast = isSendLoginBroadcast;
	}

	public boolean isBool() {
		return bool;
	}

	public void setBool(boolean bool) {
		this.bool = bool;
	}
}
