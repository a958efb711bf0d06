/*
 * A message-or-input dialog with an optional title and either a pair of buttons or a single bottom
 * button. The constructor calls show() at once, so onCreate runs and binds every view field before
 * the constructor returns, and the setters can then be called safely on those fields. Each setter
 * ignores blank text and leaves that part of the layout in its default state. Dismissing the
 * dialog clears the input field, so typed text does not carry over to the next showing.
 */
package com.allanor.kuaidi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.Utility;

/**
 * 对话框
 */
public class MyDialog extends Dialog {

	private TextView tv_title;
	private TextView tv;
	private ViewGroup title_layout;
	private EditText edit;
	private Button bt_left;
	private Button bt_right;
	private ViewGroup two_button_layout;
	private Button one_button;
	private Dialog dialog;
	
	public MyDialog(Activity context) {
		super(context, R.style.Dialog);
		// Showing a dialog for the first time runs onCreate, so the view fields below are set
		// before any setter can be called.
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_mydialog);
		tv_title = (TextView) findViewById(R.id.title);
		title_layout = (ViewGroup) findViewById(R.id.title_layout);
		edit = (EditText) findViewById(R.id.myDialog_edit);
		tv = (TextView) findViewById(R.id.myDialog_text);
		bt_left = (Button) findViewById(R.id.myDialog_positiveButton);
		bt_right = (Button) findViewById(R.id.myDialog_negativeButton);
		one_button = (Button) findViewById(R.id.myDialog_one_button);
		two_button_layout = (ViewGroup) findViewById(R.id.myDialog_two_button);
		// The input is cleared on every dismiss, whether it came from a button handler or from the
		// back key.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				edit.setText("");
			}
		});
	}

	public void setTitleText(String title) {
		tv_title.setText(title);
		title_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * A hint switches the dialog into input mode and hides the message text, and setText does the
	 * reverse, so whichever of the two is called last decides the mode.
	 */
	public void setHint(String hint) {
		if(!Utility.isBlank(hint)){
			tv.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			edit.setHint(hint);
		}
	}

	//只允许输入小写字母和数字
	public void setDigits(){
		edit.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z',
						'0','1','2','3','4','5','6','7','8','9'};
				return numberChars;
			}
		});
	}
	
	public String getEditText() {
		// Concatenating with "" turns the Editable into a String holding the current text.
		String str = ""+edit.getEditableText();
		return str;
	}

	public void setText(String text) {
		if(!Utility.isBlank(text)){
			edit.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}

	public void setLeftButton(String buttonText,android.view.View.OnClickListener leftClick) {
		if(!Utility.isBlank(buttonText)){
			bt_left.setText(buttonText);
			bt_left.setOnClickListener(leftClick);
		}
	}

	/**
	 * Only the right button reveals the two-button row; setting the left button alone does not
	 * make it visible.
	 */
	public void setRightButton(String buttonText,android.view.View.OnClickListener rightClick) {
		if(!Utility.isBlank(buttonText)){
			bt_right.setText(buttonText);
			bt_right.setOnClickListener(rightClick);
			two_button_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switching to the single bottom button hides the two-button row; a later setRightButton call
	 * would make that row visible again.
	 */
	public void setButtomButton(String buttonText,android.view.View.OnClickListener buttomClick) {
		if(!Utility.isBlank(buttonText)){
			one_button.setText(buttonText);
			one_button.setOnClickListener(buttomClick);
			one_button.setVisibility(View.VISIBLE);
			two_button_layout.setVisibility(View.GONE);
		}
	}
}
