/*
 * Lets the user view and edit the phone, email and QQ contact entries held by the Umeng feedback
 * agent. findViews binds the three inputs, their clear icons and the last-update label, and
 * setViews relies on those bindings to attach listeners, pre-fill the inputs from the saved
 * contact map and show the saved timestamp. Each clear icon tracks whether its field has text, and
 * one shared click listener empties whichever field's icon was tapped. The right-hand action
 * checks each non-blank field, writes all three values back into the agent's user info and closes;
 * the back icon closes without saving.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.Utility;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends TopBaseActivity {

	/**
	 * These keys are used both to read the saved map in setViews and to write it in
	 * rightImgClick2, so values only round-trip while the two sides share these exact strings.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PHONE = "phone";
	private static final String KEY_UMENG_CONTACT_INFO_EMAIL = "Email";
	private static final String KEY_UMENG_CONTACT_INFO_QQ = "QQ";

	private EditText phoneEdit;
	private EditText emailEdit;
	private EditText qqEdit;
	private TextView lastUpdateAtText;
	private ImageView phone_delete;
	private ImageView email_delete;
	private ImageView qq_delete;

	/**
	 * Created in setViews; if that construction throws it stays null, and the save in
	 * rightImgClick2 then fails inside its own try, so nothing is stored but the screen still
	 * closes.
	 */
	private FeedbackAgent agent;

	@Override
	protected void findViews(Bundle saveBundle) {
		super.findViews(saveBundle);
		lastUpdateAtText = (TextView) findViewById(R.id.umeng_fb_contact_update_at);
		phoneEdit = (EditText) findViewById(R.id.umeng_fb_phone);
        emailEdit = (EditText) findViewById(R.id.umeng_fb_email);
        qqEdit = (EditText) findViewById(R.id.umeng_fb_qq);
        phone_delete = (ImageView) findViewById(R.id.umeng_fb_phone_delete);
        email_delete = (ImageView) findViewById(R.id.umeng_fb_email_delete);
        qq_delete = (ImageView) findViewById(R.id.umeng_fb_qq_delete);
	}
	
	@Override
	protected void setViews() {
		super.setViews();
        // On focus change the icon shows only when the field is focused and non-blank; for
        // example, leaving a field holding "123" hides its icon.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	final String phoneStr = phoneEdit.getText().toString();
            	if(hasFocus && !Utility.isBlank(phoneStr)){
            		phone_delete.setVisibility(View.VISIBLE);
            	}else{
            		phone_delete.setVisibility(View.GONE);
            	}
            }
        });
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	final String emailStr = emailEdit.getText().toString();
            	if(hasFocus && !Utility.isBlank(emailStr)){
            		email_delete.setVisibility(View.VISIBLE);
            	} else {
            		email_delete.setVisibility(View.GONE);
            	}
            }
        });
        qqEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	final String qqStr = qqEdit.getText().toString();
            	if(hasFocus && !Utility.isBlank(qqStr)){
            		qq_delete.setVisibility(View.VISIBLE);
            	}else{
            		qq_delete.setVisibility(View.GONE);
            	}
            }
        });
        // One listener serves all three icons and picks the field to clear from the tapped view's
        // id.
        phone_delete.setOnClickListener(deleteClick);
        email_delete.setOnClickListener(deleteClick);
        qq_delete.setOnClickListener(deleteClick);
        
		// An exception anywhere in this block skips everything after it: no text watchers and
		// no timestamp. A missing user info or contact map reads as empty fields. If the agent
		// itself fails to build, agent stays null.
		try {
			agent = new FeedbackAgent(context);
			UserInfo savedInfo = agent.getUserInfo();
			Map<String, String> savedContact = savedInfo == null ? null : savedInfo.getContact();
			if (savedContact == null) {
				savedContact = new HashMap<String, String>();
			}
			String phone = savedContact.get(KEY_UMENG_CONTACT_INFO_PHONE);
			String email = savedContact.get(KEY_UMENG_CONTACT_INFO_EMAIL);
			String qq = savedContact.get(KEY_UMENG_CONTACT_INFO_QQ);
			// Fields are filled only for non-blank saved values, and the caret is moved to the
			// end. This runs before the text watchers are added, so pre-filling does not show the
			// icons; they appear once the field gains focus.
			if(!Utility.isBlank(qq)){
				qqEdit.setText(qq);
				qqEdit.setSelection(qq.length());
			}
			if(!Utility.isBlank(email)){
				emailEdit.setText(email);
				emailEdit.setSelection(email.length());
			}
			if(!Utility.isBlank(phone)){
				phoneEdit.setText(phone);
				phoneEdit.setSelection(phone.length());
			}
	        // After the first edit the icon follows the text alone, regardless of focus, and
	        // clearing through an icon hides it again because setText("") also reaches
	        // afterTextChanged.
	        phoneEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					final String phoneStr = phoneEdit.getText().toString();
					if(!Utility.isBlank(phoneStr)){
	            		phone_delete.setVisibility(View.VISIBLE);
	            	}else{
	            		phone_delete.setVisibility(View.GONE);
	            	}
				}
			});
	        emailEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					final String emailStr = emailEdit.getText().toString();
					if(!Utility.isBlank(emailStr)){
	            		email_delete.setVisibility(View.VISIBLE);
					} else {
	            		email_delete.setVisibility(View.GONE);
					}
				}
			});
	        qqEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					final String qqStr = qqEdit.getText().toString();
					if(!Utility.isBlank(qqStr)){
	            		qq_delete.setVisibility(View.VISIBLE);
	            	}else{
	            		qq_delete.setVisibility(View.GONE);
	            	}
				}
			});
			// A timestamp greater than zero means an update was recorded and is shown in the
			// default locale's date-time format after the string resource prefix; zero or less
			// hides the label.
			long time = agent.getUserInfoLastUpdateAt();
			if (time > 0) {
				Date date = new Date(time);
				String prefix = getResources().getString(R.string.umeng_fb_contact_update_at);
				lastUpdateAtText.setText(prefix + SimpleDateFormat.getDateTimeInstance().format(date));
				lastUpdateAtText.setVisibility(TextView.VISIBLE);
			} else {
				lastUpdateAtText.setVisibility(TextView.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Clearing a field here fires that field's text watcher, which hides the icon that was just
	 * tapped.
	 */
	View.OnClickListener deleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.umeng_fb_phone_delete:
				phoneEdit.setText("");
				break;
			case R.id.umeng_fb_email_delete:
				emailEdit.setText("");
				break;
			case R.id.umeng_fb_qq_delete:
				qqEdit.setText("");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Closes the activity and plays a slide-out animation, which is requested only when SDK_INT is
	 * above 4.
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	void back() {
		finish();
		if (Build.VERSION.SDK_INT > 4) {
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,
					R.anim.umeng_fb_slide_out_from_right);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.umeng_fb_activity_contact;
	}
	@Override
	protected String getTopTitle() {
		return "您的联系方式";
	}
	@Override
	protected int getLeftImgResource() {
		return  R.mipmap.icon_back;
	}
	@Override
	protected void LeftImgClick() {
		  back();
	}
	@Override
	protected String getRightText() {
		return "完成";
	}
	@Override
	protected void rightImgClick2() {
		// 完成
		final String phone = phoneEdit.getEditableText() + "";
		// Checks run in the order phone, email, QQ. The first failing check shows a toast and
		// returns without saving or closing. Blank fields always pass.
		if(!Utility.isBlank(phone) && !Utility.isMobileNo(phone)){//格式不对
			Utility.showToast(context, "请输入正确的手机号！");
			return;
		}
		final String email = emailEdit.getEditableText() + "";
		if(!Utility.isBlank(email) && !Utility.isEmail(email)){//格式不对
			Utility.showToast(context, "请输入正确的邮箱！");
			return;
		}
		final String qq = qqEdit.getEditableText() + "";
		// Only the QQ length is checked, not its characters: "12345" is rejected, "1234567" is
		// accepted.
		if(!Utility.isBlank(qq) && (qq.length() < 6 || qq.length() > 12)){//格式不对
			Utility.showToast(context, "请输入正确的QQ号！");
			return;
		}
		// The existing user info and contact map are reused, so other entries are kept. Blank
		// values are still written, so emptying a field replaces its stored value with an empty
		// string.
		try {
			UserInfo info = agent.getUserInfo();
			if (info == null) {
				info = new UserInfo();
			}
			Map<String, String> contact = info.getContact();
			if (contact == null) {
				contact = new HashMap<String, String>();
			}
			contact.put(KEY_UMENG_CONTACT_INFO_PHONE, phone);
			contact.put(KEY_UMENG_CONTACT_INFO_EMAIL, email);
			contact.put(KEY_UMENG_CONTACT_INFO_QQ, qq);
			info.setContact(contact);
			agent.setUserInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs whether or not the save above threw, so a failed save still closes the screen.
		back();
	}
}
