/*
 * Adds a new favourite courier or edits an existing one, and setData picks the mode from the
 * "update" intent extra (type 0 adds, type 1 edits). While adding, an 11-character phone number
 * starts getCollectCourier, which fills realname, express and index_shop_name from the server or
 * from intent fallbacks and posts REFRESH so the handler copies them into the form. Submitting
 * sends add_favorites or edit_favorites through HttpHelper, and the listener posts TRUE, FALSE or
 * EXCEPTION to the handler, which shows the outcome. The brand comes from ExpressFirmActivity
 * (request code 1). The submit button is enabled only while phone, name and brand text are all
 * non-blank.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或编辑收藏的快递员
 */
public class CollectCourierAddActivity extends TopBaseActivity {

    private EditText et_call, et_name, et_shop;
    private Button btn_submit;
    /**
     * Stays empty in add mode; a non-blank id switches the request to edit_favorites and is sent
     * as "id".
     */
    private String id = "";

    private ImageView iv_brand;
    private ViewGroup vg_brand;
    private TextView tv_brand;
    /**
     * express holds the company code that is sent as account_company; tv_brand only shows a label
     * derived from it.
     */
    private String title, realname, express, index_shop_name;
    private MyProgress progressDialog;

    /**
     * Message codes posted by the network listeners and consumed by the handler.
     */
    private final int REFRESH = 0;
    private final int TRUE = 1;
    private final int FALSE = 2;
    private final int EXCEPTION = 3;
    private int type; //0:添加  1:编辑

    /**
     * Set when an 11-character number is typed in add mode and cleared when the length changes, so
     * a late REFRESH cannot overwrite a form whose number has since been edited.
     */
    private boolean flag;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH:
                    if (flag) {
                        et_name.setText(realname);
                        setBrandDate(express);
                        et_shop.setText(index_shop_name);
                    }
                    break;
                case TRUE:
                    Utility.showToast(CollectCourierAddActivity.this, "保存成功");
                    progressDialog.dismiss();
                    // Only a newly added courier is broadcast, carrying the phone text as the
                    // "phone" extra.
                    if (type == 0) {
                        Intent intent = new Intent("android_ADD_collect_action");
                        String phone = et_call.getText().toString();
                        intent.putExtra("phone", phone);
                        sendBroadcast(intent);
                    }
                    setResult(RESULT_OK);
                    finish();
                    break;
                case FALSE:
                    // A failure with no server message, including the empty string optString
                    // returns when "msg" is missing, is reported as a duplicate phone number.
                    if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(CollectCourierAddActivity.this, "保存失败,该手机号码已存在");
                    } else {
                        Utility.showToast(context, msg.obj.toString());
                    }
                    progressDialog.dismiss();
                    break;
                case EXCEPTION:
                    Utility.showToast(CollectCourierAddActivity.this, "保存失败");
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches selectexpressbrand; a blank code returned from the picker leaves
        // the current brand unchanged.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                express = bundle.getString("express");
                if (!Utility.isBlank(express)) {
                    setBrandDate(express);
                }
            }
        }

    }


    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        //主界面控件
        et_call = (EditText) findViewById(R.id.et_collectcourier_call);
        et_name = (EditText) findViewById(R.id.et_collectcourier_name);
        iv_brand = (ImageView) findViewById(R.id.act_collectcourier_iv_brand);
        vg_brand = (ViewGroup) findViewById(R.id.act_collectcourier_layout);
        tv_brand = (TextView) findViewById(R.id.tv_collectcourier_brand);
        et_shop = (EditText) findViewById(R.id.et_collectcourier_remark);
        btn_submit = (Button) findViewById(R.id.act_collectcourier_submit);
    }

    @Override
    protected void setViews() {
        super.setViews();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCollectCourier();
            }
        });
        et_call.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Exactly 11 characters triggers a lookup, in add mode only. Any other length
                // clears name, shop and brand in both modes, so deleting one digit from
                // "13800000000" empties those fields.
                if (et_call.getText().length() == 11) {
                    if (type == 0) {
                        flag = true;
                        getCollectCourier();
                    }
                } else {
                    et_name.setText("");
                    et_shop.setText("");
                    express = "";
                    setBrandDate(express);
                    flag = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Runs after every change, including the clearing above, so the button state
                // follows the new text.
                setBtnBackGroud();
            }
        });
        et_name.addTextChangedListener(textWatcher);
        // Watching tv_brand lets setBrandDate's label changes update the button as well.
        tv_brand.addTextChangedListener(textWatcher);
        setData();
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setBtnBackGroud();
        }
    };


    /**
     * Called from setViews after the watchers are attached, so the setText calls here fire them.
     */
    public void setData() {
        if (Utility.isBlank(getIntent().getStringExtra("update"))) {
            title = "添加快递员";
            if (getIntent().getStringExtra("call") != null) {
                et_call.setText(getIntent().getStringExtra("call"));
            }
            type = 0;
        } else {
            title = "编辑快递员";
            type = 1;
            id = getIntent().getStringExtra("id");
            String phone = getIntent().getStringExtra("phone");
            if (!Utility.isBlank(phone)) {
                // The phone is set before name and company because a phone whose length is not 11
                // makes the watcher clear those fields; setting them afterwards keeps the passed
                // values.
                et_call.setText(phone);
                et_call.setSelection(phone.length());
            }
            et_name.setText(getIntent().getStringExtra("name"));
            express = getIntent().getStringExtra("company");
            setBrandDate(express);
            String expressname = getIntent().getStringExtra("expressname");
            // An expressname of "Array" is treated like a blank shop name.
            if (Utility.isBlank(expressname) || expressname.equals("Array")) {
                et_shop.setText("");
            } else {
                et_shop.setText(expressname);
            }
        }
    }

    /**
     * Opens ExpressFirmActivity with request code 1; the chosen code comes back in
     * onActivityResult under "express".
     */
    public void selectexpressbrand(View view) {
        Intent intent = new Intent();
        intent.putExtra("type", "");
        intent.setClass(this, ExpressFirmActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Checks run in order (network, required fields, mobile format), and each failure shows a
     * toast and returns before the progress dialog appears.
     */
    public void addCollectCourier() {
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
            return;
        }

        String call = et_call.getText().toString();
        String name = et_name.getText().toString();
        String brand = tv_brand.getText().toString();

        // The brand check reads the visible label, while the request sends the express code behind
        // it.
        if (call.equals("") || name.equals("") || brand.equals("")) {
            Utility.showToast(context, "*号标记为必填项");
            return;
        }

        if (!Utility.isMobileNo(call)) {
            Utility.showToast(context, "请输入正确的手机号");
            return;
        }

        String action = "add_favorites";

        if (!Utility.isBlank(id)) {
            action = "edit_favorites";
        }

        String remark = et_shop.getText().toString();

        String user_id = sh.getUserId();

        // Created on first submit and reused afterwards; the handler dismisses it on every
        // outcome.
        if (progressDialog == null) {
            progressDialog = new MyProgress(context, "加载中...");
        }
        progressDialog.show();

        try {
            JSONObject data = new JSONObject();
            data.put("sname", "favorites_account/entry");
            data.put("user_id", user_id);
            data.put("action", action);

            data.put("account_name", name);
            data.put("account_phone", call);
            data.put("account_company", express);
            data.put("account_shop", remark);
            data.put("add_source", "android_c");
            data.put("is_common", "0");

            if (!Utility.isBlank(id)) {
                data.put("id", id);
            }

            // Maps the response to handler messages: code "0" gives TRUE, any other code gives
            // FALSE with the server's "msg", and an empty body, unparsable JSON or a transport
            // failure gives EXCEPTION.
            HttpHelper help = new HttpHelper(this, new HttpHelper.OnResultListener() {

                @Override
                public void onSuccess(String result, String sname) {
                    if (!Utility.isBlank(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code").toString();
                            if ("0".equals(code)) {
                                Message msg = new Message();
                                msg.what = TRUE;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = FALSE;
                                msg.obj = json.optString("msg");
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(EXCEPTION);
                        }
                    } else {
                        handler.sendEmptyMessage(EXCEPTION);
                    }
                }

                @Override
                public void onFail(int errorCode, String sname) {
                    handler.sendEmptyMessage(EXCEPTION);
                }
            });
            help.getNewPart(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up details already stored under the typed phone number using show_all_details; the
     * result reaches the form only through REFRESH.
     */
    public void getCollectCourier() {
        String call = et_call.getText().toString();
        String user_id = sh.getUserId();

        try {
            JSONObject data = new JSONObject();
            data.put("sname", "favorites_account/entry");
            data.put("user_id", user_id);
            data.put("action", "show_all_details");

            data.put("account_phone", call);
            HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {

                @Override
                public void onSuccess(String result, String sname) {
                    if (!Utility.isBlank(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            if ("0".equals(code)) {

                                String is_data = json.getString("data");
                                // When the server returns "null" or "false" for data and the
                                // intent carries info_name, the info_name, info_brand and
                                // info_firm extras are used instead. Without info_name,
                                // getJSONObject on such data throws, and the catch below leaves
                                // the fields and posts nothing.
                                if (("null".equals(is_data) || "false".equals(is_data)) && (getIntent().getStringExtra("info_name") != null)) {
                                    realname = getIntent().getStringExtra("info_name");
                                    express = getIntent().getStringExtra("info_brand");
                                    index_shop_name = getIntent().getStringExtra("info_firm");
                                } else {
                                    JSONObject data = json.getJSONObject("data");
                                    realname = data.getString("counterman_name");
                                    express = data.getString("express_company");
                                    index_shop_name = data.getString("shop_name");
                                    // The literal string "null" from the server is shown as an
                                    // empty shop name.
                                    if (index_shop_name.equals("null")) {
                                        index_shop_name = "";
                                    }
                                }
                                Message msg = new Message();
                                msg.what = REFRESH;
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFail(int errorCode, String sname) {
                    // A failed lookup is only logged; the form keeps what the user entered.
                    Log.i("iii", "获取快递员信息失败");
                }
            });
            help.getNewPart(data);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置品牌
     *
     * @param expressCode
     */
    private void setBrandDate(String expressCode) {
        // Visibility follows the argument, while the logo and label read the express field; every
        // call in this class passes express itself.
        if (!Utility.isBlank(expressCode)) {
            vg_brand.setVisibility(View.VISIBLE);
            if (!Utility.isBlank(express)) {
                int value = Utility.getExpressLogo(express);
                iv_brand.setImageResource(value);
            }
            // Changing the label fires textWatcher, so the submit button is re-evaluated.
            tv_brand.setText(AllInterface.getExpressNoStr(express));
        } else {
            tv_brand.setText("");
            vg_brand.setVisibility(View.GONE);
        }
    }


    /**
     * 设置提交按钮的状态
     */
    private void setBtnBackGroud() {
        String call = et_call.getText().toString();
        String name = et_name.getText().toString();
        String brand = tv_brand.getText().toString();
        // Blank-checks the same three fields that addCollectCourier requires.
        if (Utility.isBlank(call) || Utility.isBlank(name) || Utility.isBlank(brand)) {
            btn_submit.setBackgroundResource(R.drawable.shape_gray);
            btn_submit.setEnabled(false);
        } else {
            btn_submit.setBackgroundResource(R.drawable.selector_submit_green);
            btn_submit.setEnabled(true);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.collectcourier_add;
    }

    @Override
    protected String getTopTitle() {
        return title;
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

}
