/*
 * Places a send-express order with a chosen favourite courier. setData fills the form from intent
 * extras (address, courier name, shop, phone, company code) and from saved preferences (sender
 * phone and name). The submit button is enabled only while address and phone are non-blank. submit
 * posts an order/add2cm request through DataMgr.getNewData with the handler. The handler dismisses
 * the progress dialog, and on a "success" status saves the sender name, finishes and opens
 * OrderListActivity, while 20001 shows an error toast.
 */
package com.allanor.kuaidi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向收藏的快递员下单发快递
 */
public class CollectCourierSendexpressActivity extends TopBaseActivity {
    private EditText et_address, et_name, et_call, et_remark;
    private TextView tv_name, tv_shop;
    private ImageView icon;
    private Button submit;
    private LinearLayout ll;
    /**
     * phoneNum is the courier's number from the "call" extra, used for display and dialing.
     */
    private String result, phoneNum;
    private MyProgress progressDialog;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before any case, so every reply and failure ends the loading
            // state.
            if (progressDialog != null)
                progressDialog.dismiss();
            switch (msg.what) {
                case 20000:
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        try {
                            // Only a JSON reply whose status is "success" acts; any other status
                            // closes the dialog without a message.
                            if ("success".equals(new JSONObject(msg.obj.toString()).optString("status"))) {
                                // The saved sender name is what setData prefers the next time the
                                // form opens.
                                sh.setSendexpressUsername(et_name.getText().toString());
                                Utility.showToast("提交成功");
                                finish();
                                Intent intent = new Intent();
                                intent.setClass(context, OrderListActivity.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 20001:
                    if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(CollectCourierSendexpressActivity.this, "提交失败");
                    } else {
                        Utility.showToast(CollectCourierSendexpressActivity.this, msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected String getTopTitle() {
        return "发快递";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.collectcourier_sendexpress;
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        ll = (LinearLayout) findViewById(R.id.ll_collectcourier_sendexpress);
        et_address = (EditText) findViewById(R.id.et_collectcourier_sendexpress_address);
        et_name = (EditText) findViewById(R.id.et_collectcourier_sendexpress_name);
        et_call = (EditText) findViewById(R.id.et_collectcourier_sendexpress_call);
        et_remark = (EditText) findViewById(R.id.et_collectcourier_sendexpress_remark);
        tv_name = (TextView) findViewById(R.id.tv_collectcourier_name);
        tv_shop = (TextView) findViewById(R.id.tv_collectcourier_shop);
        icon = (ImageView) findViewById(R.id.collectcourier_sendexpress_icon);
        submit = (Button) findViewById(R.id.collectcourier_sendexpress_submit);
    }

    @Override
    protected void setViews() {
        super.setViews();
        // Tapping the container hides the keyboard, and the catch swallows a failure such as there
        // being no focused view. Returning false leaves the touch unconsumed.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
                return false;
            }
        });
        et_address.addTextChangedListener(watcher);
        et_call.addTextChangedListener(watcher);
        // On focus the cursor moves to the end of any existing number.
        et_call.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String str = et_call.getText().toString();
                    if (!Utility.isBlank(str)) {
                        et_call.setSelection(str.length());
                    }
                }
            }
        });
        setData();
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changeBackground();
        }
    };

    /**
     * 根据输入内容的多少，更改背景颜色
     */
    private void changeBackground() {
        // Concatenating with "" turns the editable text into a String for the blank checks.
        String address = et_address.getEditableText() + "";
        String phone = et_call.getEditableText() + "";

        if (Utility.isBlank(address) || Utility.isBlank(phone)) {
            submit.setBackgroundResource(R.drawable.shape_gray);
            submit.setEnabled(false);
        } else {
            submit.setBackgroundResource(R.drawable.selector_submit_green);
            submit.setEnabled(true);
        }
    }


    public void setData() {
        AddressInfo address = (AddressInfo) getIntent().getSerializableExtra("addressInfo");
        String courier_name = getIntent().getStringExtra("name");
        String shop_name = getIntent().getStringExtra("shopname");
        phoneNum = getIntent().getStringExtra("call");
        String expressCode = getIntent().getStringExtra("expressCode");
        if (address != null && !Utility.isBlank(address.getDetail())) {
            et_address.setText(address.getDetail());
            et_address.setSelection(address.getDetail().length());
        }
        if (!Utility.isBlank(courier_name)) {
            tv_name.setText(courier_name + "  " + phoneNum);
        }
        if (!Utility.isBlank(shop_name)) {
            tv_shop.setText(shop_name);
        }
        String user_name = sh.getUserName();
        String sendexpress_username = sh.getSendexpressUsername();
        // A username made only of digits and exactly 11 long, e.g. "13800000000", is taken as the
        // sender's phone.
        if (user_name.matches("[0-9]+$") && user_name.length() == 11) {
            et_call.setText(user_name);
        }
        // A name saved from a previous successful order wins over the user's nickname.
        if (!sendexpress_username.equals("")) {
            et_name.setText(sendexpress_username);
        } else if (!Utility.isBlank(sh.getUsernicheng())) {
            et_name.setText(sh.getUsernicheng());
        }

        if (!Utility.isBlank(expressCode)) {
            // The logo lookup takes icon_expressoutbg as the fallback image for the company code.
            int value = Utility.getExpressLogo(expressCode, R.mipmap.icon_expressoutbg);
            icon.setImageResource(value);
        }
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    /**
     * 拨打电话
     *
     * @param view
     */
    public void call(View view) {
        // Logs the event, adds one to the stored call count for this number, then dials it.
        Utility.onEvent(this, "call_courier_detail", "type", "快递员");
        DataMgr.getInstance(this).addOrGetPhoneCallCount(phoneNum, "add");
        Utility.callPhone(this, phoneNum);
    }


    public void back(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void submit(View view) {
        String address = et_address.getText() + "";
        String name = et_name.getText() + "";
        String call = et_call.getText() + "";
        // Only a non-empty phone has its format checked; a blank phone passes here and is sent as
        // is.
        if (!Utility.isBlank(call) && !Utility.isMobileNo(call)) {
            Utility.showToast(CollectCourierSendexpressActivity.this, "请输入正确的手机号");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new MyProgress(this, "加载中...");
        }
        progressDialog.show();
        try {
            JSONObject data = new JSONObject();
            data.put("sname", "order/add2cm");
            data.put("send_user", name);
            data.put("send_user_mobile", call);
            data.put("send_address_detail", address);
            data.put("note", et_remark.getText().toString());
            // The courier number is read from the same "call" extra that filled phoneNum.
            data.put("counterman_mobile", getIntent().getStringExtra("call"));
            DataMgr.getInstance(this).getNewData(data, handler);
        } catch (JSONException e1) {
            e1.printStackTrace();
            // Posting 20001 with no object dismisses the dialog and shows the generic failure
            // toast.
            handler.sendEmptyMessage(20001);
        }
    }
}
