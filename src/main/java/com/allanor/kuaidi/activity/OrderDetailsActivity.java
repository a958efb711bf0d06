/*
 * Shows one express order fetched by its order number and lets the user act on it. getOrder loads
 * the record into info, and updateView rebuilds every section from that record: courier or branch
 * contact, sender data, status text, waybill, payment state and which action buttons appear.
 * Clicks all go through the single viewClick listener, which opens the waybill, payment and
 * tracking screens or triggers cancel, call and share. Results from the waybill and payment
 * screens return through onActivityResult and patch info before the affected views are refreshed.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.okhttp.entity.ResultOrderDetailInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.GetSharePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 订单详情
 */
@SuppressWarnings("deprecation")
public class OrderDetailsActivity extends TopBaseActivity {

    private ViewGroup pay_state_layout;
    private TextView tv_order_state;//订单状态
    private TextView tv_order_time;//下单时间
    private ImageView iv_order_pay;//支付状态
    private TextView tv_order_pay;
    private TextView tv_send_address;//寄件人地址
    private TextView tv_send_name;//寄件人姓名
    private TextView tv_send_phone;// 寄件人电话
    private TextView tv_order_note;//订单备注

    private ViewGroup layout_express;//运单信息布局
    private ImageView iv_express_logo;//运单型号logo
    private TextView tv_express_brand;//运单品牌、单号
    private ViewGroup layout_findExpress;//运单跟踪布局

    private ViewGroup layout_payInfo;//支付信息布局
    private TextView tv_pay_money;//应支付金额
    private ViewGroup layout_red_packet;//红包布局
    private TextView tv_red_packet_money;//红包减免金额
    private TextView tv_net_pay;//净支付

    private Button btn_add_express;//添加运单信息按钮
    private Button btn_pay;//支付
    private Button btn_cancel;//取消订单

    private ImageView iv_courier_logo;//接单人图标
    private TextView tv_courier_name;//接单人昵称
    private TextView tv_courier_phone;//接单人电话
    private ImageView iv_courier_call;//接单人电话按钮

    /**
     * Number dialled by the call icon; updateView fills it from the courier or the branch and
     * resets it to an empty string when it is blank.
     */
    private String phoneNum = "";
    private String order_number;
    private String user_id;
    private String messageResult;
    /**
     * Current order record, replaced by each getOrder response; updateView and the click handlers
     * dereference it, so it must be set before either runs.
     */
    private ResultOrderDetailInfo info;
    /**
     * "0" after updateView picks the courier contact, "1" for a branch; viewClick uses it only to
     * label the call analytics event.
     */
    private String type = "1";
    private final int LIUYANCONTENT_PAISE_FAID = 5;
    private final int CANCEL = 10;//取消订单
    private final int CANCEL_FAIL = 11;//取消订单失败
    /**
     * popupswindow
     */
    private PopupWindow popupwindow_more;

    @Override
    protected String getTopTitle() {
        return "订单详情";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.order_details;
    }

    /**
     * Receives replies for requests made through DataMgr; a session-success reply reloads the
     * order by calling getOrder again.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DataMgr.SESSIONLOSE:// 登录信息过期
                    Utility.showToast(context, "登陆信息已过期,请重新登陆");
                    break;
                case DataMgr.SESSION_SECCESS:// 重新获取订单
                    getOrder();
                    break;
            }
        }
    };

    /**
     * 根据快递员id下载头像
     *
     * @param iv_logo
     */
    private void downLoadBitmap(final ImageView iv_logo) {

        // The avatar address is built from the counterman id, so an order with id 42 asks for
        // counterman_42.jpg; caching in memory and on disk avoids refetching it on each refresh,
        // and RGB_565 stores two bytes per pixel instead of four.
        ImageLoader.getInstance().displayImage(
                "http://upload.courier-images.example/touxiang/counterman_" + info.getCounterman_id() + ".jpg",
                iv_logo,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        // The loaded bitmap replaces the brand logo that updateView set earlier;
                        // if loading fails that logo stays in place.
                        try {
                            ImageView iv = (ImageView) view;
                            iv.setImageBitmap(loadedImage);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the waybill entry screen and 2 is the payment screen, both started
        // from viewClick; other codes and non-OK results change nothing here.
        if (resultCode == RESULT_OK) {
            // 运单号录入界面返回结果
            if (requestCode == 1) {
                String expressNo = data.getStringExtra("expressNo");
                String expressCode = data.getStringExtra("expressCode");
                // A blank waybill number returns early, leaving the add-waybill button and the
                // hidden waybill layout as they were.
                if (Utility.isBlank(expressNo)) {
                    return;
                }
                // Only the waybill section is refreshed here rather than the whole page, so the
                // status, payment and button states from the last updateView stay unchanged.
                info.setExpress_number(expressNo);
                info.setExpress_rand(expressCode);
                layout_express.setVisibility(View.VISIBLE);
                btn_add_express.setVisibility(View.GONE);
                layout_findExpress
                        .setOnClickListener(viewClick);
                // The logo and brand label both come from the returned brand code, the same way
                // updateView derives them from info.
                int resId = Utility.getExpressLogo(expressCode);
                iv_express_logo.setImageResource(resId);
                tv_express_brand.setText(AllInterface.getExpressNoStr(expressCode) + "   "
                        + expressNo);
            } else if (requestCode == 2) {
                // 去支付界面结果
                String need_pay = data.getStringExtra("need_pay");
                String real_pay = data.getStringExtra("real_pay");
                String red_packet = data.getStringExtra("red_packet");
                // The payment screen returns the amounts as strings; updateView parses them again,
                // so a positive need_pay and real_pay switch the page to the paid layout.
                info.setNeed_pay(need_pay);
                info.setReal_pay(real_pay);//净付金额
                info.setPacket_money(red_packet);
                updateView();
            }
        }
    }
    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);

        pay_state_layout = (ViewGroup) findViewById(R.id.pay_state_layout);

        tv_order_state = (TextView) findViewById(R.id.order_details_status);//订单状态
        tv_order_time = (TextView) findViewById(R.id.order_details_time);//下单时间
        iv_order_pay = (ImageView) findViewById(R.id.order_details_payIV);//支付状态
        tv_order_pay = (TextView) findViewById(R.id.order_details_payTV);
        tv_send_address = (TextView) findViewById(R.id.order_details_sendAddress);//寄件人地址
        tv_send_name = (TextView) findViewById(R.id.order_details_sendName);//寄件人姓名
        tv_send_phone = (TextView) findViewById(R.id.order_details_sendPhone);// 寄件人电话
        tv_order_note = (TextView) findViewById(R.id.order_details_note);//订单备注

        layout_express = (ViewGroup) findViewById(R.id.order_detail_expressInfo_layout);//运单信息布局
        iv_express_logo = (ImageView) findViewById(R.id.order_express_logo);//运单品牌logo
        tv_express_brand = (TextView) findViewById(R.id.order_express_brand);//运单品牌、单号
        layout_findExpress = (ViewGroup) findViewById(R.id.order_detail_findExpress);//运单跟踪布局

        layout_payInfo = (ViewGroup) findViewById(R.id.order_detail_payInfo);//支付信息布局
        tv_pay_money = (TextView) findViewById(R.id.order_detail_money);//应支付金额
        layout_red_packet = (ViewGroup) findViewById(R.id.order_detail_red_packet);//红包布局
        tv_red_packet_money = (TextView) findViewById(R.id.order_red_packet_money);//红包减免金额
        tv_net_pay = (TextView) findViewById(R.id.order_net_pay);//净支付

        btn_add_express = (Button) findViewById(R.id.bt_order_add_express);//添加运单信息按钮
        btn_pay = (Button) findViewById(R.id.bt_order_details_pay);//支付
        btn_cancel = (Button) findViewById(R.id.bt_order_details_cancel);//取消订单

        iv_courier_logo = (ImageView) findViewById(R.id.order_courier_logo);//接单人图标
        tv_courier_name = (TextView) findViewById(R.id.order_courier_name);//接单人昵称
        tv_courier_phone = (TextView) findViewById(R.id.order_courier_phone);//接单人电话
        iv_courier_call = (ImageView) findViewById(R.id.iv_order_details_call);//接单人电话按钮
    }

    /**
     * Wires every button to the shared viewClick listener before setData starts the first load, so
     * the buttons respond once updateView makes them visible.
     */
    @Override
    protected void setViews() {
        super.setViews();

        btn_add_express.setOnClickListener(viewClick);//添加快递单号
        btn_pay.setOnClickListener(viewClick);//去支付
        btn_cancel.setOnClickListener(viewClick);//取消订单
        iv_courier_call.setOnClickListener(viewClick);//打电话

        setData();
    }

    public void setData() {
        user_id = sh.getUserId();
        getOrder();
    }

    /**
     * 更新UI
     */
    private void updateView() {
        // The brand code supplies the logo resource used twice: as the placeholder courier avatar
        // and, further down, as the waybill logo.
        String brand = info.getExpress_rand();
        int resId = Utility.getExpressLogo(brand);// 获取快递品牌对应的图标
        iv_courier_logo.setImageResource(resId);
        downLoadBitmap(iv_courier_logo);
        /** 快递员或者网点信息 */
        if (!Utility.isBlank(info.getCounterman_id())) {
            // A courier id takes precedence: when it is present the branch name is ignored even if
            // the record also has one.
            tv_courier_name.setText("快递员：" + info.getCounterman_name());
            phoneNum = info.getCounterman_mobile();
            type = "0";
        } else if (!Utility.isBlank(info.getExpress_shop_name())) {
            // Branch orders hide the payment status row; the courier branch leaves it unchanged.
            tv_courier_name.setText("网点：" + info.getExpress_shop_name());
            phoneNum = info.getExpress_shop_mobile();
            if (!Utility.isBlank(phoneNum)) {
                // Only the first of several semicolon-separated branch numbers is kept, so
                // "111;222" dials "111".
                if (phoneNum.contains(";")) {
                    phoneNum = phoneNum.substring(0, phoneNum.indexOf(";"));
                }
            }
            type = "1"; // 1 为网点
            pay_state_layout.setVisibility(View.GONE);
        }
        // With no number from either source the call icon is made invisible, but it keeps its
        // space in the layout.
        if (Utility.isBlank(phoneNum)) {
            phoneNum = "";
            findViewById(R.id.iv_order_details_call).setVisibility(View.INVISIBLE);
        }
        tv_courier_phone.setText(phoneNum);

        /** 订单信息部分 */
        tv_order_time.setText(info.getCreate_time());//下单时间
        //寄件人电话
        if (!Utility.isBlank(info.getSend_user_mobile())) {
            tv_send_phone.setText(info.getSend_user_mobile());
        }
        //寄件人姓名
        if (!Utility.isBlank(info.getSend_user())) {
            tv_send_name.setText(info.getSend_user());
        } else {
            tv_send_name.setVisibility(View.GONE);
        }
        //寄件人手机号
        if (!Utility.isBlank(info.getSend_user_mobile())) {
            tv_send_phone.setText(info.getSend_user_mobile());
        }
        //寄件人地址
        //寄件人省份
        String province = info.getSend_address_province();
        //寄件人城市
        String city = info.getSend_address_city();
        //寄件人县
        String county = info.getSend_address_county();
        //寄件人详细地址
        String detail = info.getSend_address_detail();
        // Province, city, county and detail are concatenated without separators, skipping blank
        // parts; if all four are blank the address view keeps its layout text.
        StringBuilder send_address = new StringBuilder();
        if (!Utility.isBlank(province)) {
            send_address.append(province);
        }
        if (!Utility.isBlank(city)) {
            send_address.append(city);
        }
        if (!Utility.isBlank(county)) {
            send_address.append(county);
        }
        if (!Utility.isBlank(detail)) {
            send_address.append(detail);
        }
        if (!Utility.isBlank(send_address.toString())) {
            tv_send_address.setText(send_address.toString());
        }
        //备注
        if (!Utility.isBlank(info.getNote())) {
            tv_order_note.setText(info.getNote());
        } else {
            tv_order_note.setText("无");
        }
        //订单状态
        boolean isCancelBtnShow = false;//cancle按钮是否显示
        // Both flags start false, so a state string that matches none of the branches below shows
        // only the "订单状态：" prefix and hides cancel, pay and add-waybill.
        boolean isPayBtnShow = false;//支付按钮是否显示
        String state = info.getOrder_state();
        String order_state = "订单状态：";
        // "wait_deal" and "undistributed" both display as pending and allow cancelling and paying.
        if ("wait_deal".equals(state) || "undistributed".equals(state)) {
            order_state += "待受理";
            isCancelBtnShow = true;
            isPayBtnShow = true;
        } else if ("distributedfail".equals(state)) {
            order_state += "分配失败";
            isCancelBtnShow = true;
            isPayBtnShow = false;
        } else if ("dealed".equals(state)) {
            order_state += "已受理";
            isCancelBtnShow = true;
            isPayBtnShow = true;
        } else if ("canceled".equals(state)) {
            order_state += "已取消";
            isCancelBtnShow = false;
            isPayBtnShow = false;
        } else if ("rejected".equals(state)) {
            order_state += "已拒绝";
            isCancelBtnShow = false;
            isPayBtnShow = false;
        } else if ("closed".equals(state)) {
            order_state += "已关闭";
            isCancelBtnShow = false;
            isPayBtnShow = false;
        } else if ("pickup".equals(state)) {
            // A picked-up order can no longer be cancelled but can still be paid if no payment is
            // recorded yet.
            order_state += "已完成";
            isCancelBtnShow = false;
            isPayBtnShow = true;
        }
        tv_order_state.setText(order_state);

        if (isCancelBtnShow) {
            btn_cancel.setVisibility(View.VISIBLE);
        } else {
            btn_cancel.setVisibility(View.GONE);
        }

        //单号
        String express_number = info.getExpress_number();
        // When a waybill number exists its layout becomes clickable for tracking; otherwise adding
        // a waybill is offered only in the states where cancelling is allowed.
        if (!Utility.isBlank(express_number)) {
            layout_express.setVisibility(View.VISIBLE);
            layout_findExpress.setOnClickListener(viewClick);
            iv_express_logo.setImageResource(resId);
            tv_express_brand.setText(AllInterface.getExpressNoStr(brand) + "   "
                    + express_number);
            btn_add_express.setVisibility(View.GONE);
        } else {
            layout_express.setVisibility(View.GONE);
            if (isCancelBtnShow)
                btn_add_express.setVisibility(View.VISIBLE);
            else
                btn_add_express.setVisibility(View.GONE);
        }

        // 支付信息 order --- pay
        String real_pay = info.getReal_pay();
        String need_pay = info.getNeed_pay();//需支付
        // Blank or unparsable amounts stay 0; a parse failure in real_pay also skips parsing
        // need_pay, so need_pay stays 0 as well.
        double d_real_pay = 0, d_need_pay = 0;
        try {
            if (!Utility.isBlank(real_pay)) {
                d_real_pay = Double.parseDouble(real_pay);
            }
            if (!Utility.isBlank(need_pay)) {
                d_need_pay = Double.parseDouble(need_pay);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The order counts as paid only when both amounts are positive; for example, real_pay "8"
        // with need_pay "10" shows paid, while real_pay "0" shows pending.
        if (d_real_pay > 0 && d_need_pay > 0) {
            //已支付
            btn_pay.setVisibility(View.GONE);
            iv_order_pay.setImageResource(R.mipmap.icon_order_pay);
            tv_order_pay.setText("已支付");
            tv_order_pay.setTextColor(getResources().getColor(R.color.order1));
            layout_payInfo.setVisibility(View.VISIBLE);
            tv_pay_money.setText(info.getNeed_pay() + "元");
            String red_packet = info.getPacket_money();

            double d_red_packet = 0;
            try {
                if (!Utility.isBlank(red_packet)) {
                    d_red_packet = Double.parseDouble(red_packet);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The red-packet row appears only for a nonzero parsed amount, so "0", "0.00", blank
            // or unparsable values hide it.
            if (d_red_packet != 0) {
                layout_red_packet.setVisibility(View.VISIBLE);
                tv_red_packet_money.setText(red_packet + "元");
            } else {
                layout_red_packet.setVisibility(View.GONE);
            }

            // The displayed texts are the raw strings with "元" appended, not the parsed numbers.
            tv_net_pay.setText(real_pay + "元");
        } else {
            //待支付
            iv_order_pay.setImageResource(R.mipmap.icon_order_unpay);
            tv_order_pay.setText("待支付");
            tv_order_pay.setTextColor(getResources().getColor(R.color.text3));
            layout_payInfo.setVisibility(View.GONE);

            // On an unpaid order the pay button needs both a state that allows payment and a
            // courier mobile, which is passed to the payment screen as courierId.
            if (isPayBtnShow) {
                if (!Utility.isBlank(info.getCounterman_mobile())) {
                    btn_pay.setVisibility(View.VISIBLE);
                } else {
                    btn_pay.setVisibility(View.GONE);
                }
            } else {
                btn_pay.setVisibility(View.GONE);
            }

        }
        // The page content is made visible only after the first response fills it.
        findViewById(R.id.order_details).setVisibility(View.VISIBLE);
        findViewById(R.id.act_orderDetail_content).setVisibility(View.VISIBLE);
    }
    /**
     * 获取订单详情
     */
    public void getOrder() {
        // The order number is reread from the launching intent's "order" extra on every load,
        // including reloads triggered by the handler.
        order_number = getIntent().getStringExtra("order");
        DataMgr1.showProgressDialog(context, "加载中...", true);
        DataMgr1.getInstance().orderInfo(TAG, order_number, new Action1<ResultOrderDetailInfo>() {
            @Override
            public void call(ResultOrderDetailInfo result) {
                // A null response becomes an empty record so that updateView and the click
                // handlers can still dereference info.
                if (result == null) {
                    info = new ResultOrderDetailInfo();
                } else {
                    String need_pay = result.getNeed_pay();
                    // When need_pay is blank it is filled with real_pay, so a record with only
                    // real_pay "8" treats both as 8 and shows as paid.
                    if (Utility.isBlank(need_pay)) {
                        String real_pay = result.getReal_pay();
                        result.setNeed_pay(real_pay);
                    }
                    info = result;
                }
                updateView();
            }
        });
    }

    /** 获取IM消息 */
    private void getMessage() {
        // Builds the request body with the service name, the order and user ids and role "1";
        // replies go to handler, so the session messages it handles reach handleMessage.
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("sname", "order/imDetail");
            data.put("order_number", order_number);
            data.put("user_id", user_id);
            data.put("user_role", "1");// 1为用户
            DataMgr.getInstance(this).getNewData(data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订单
     */
    private void cancel() {
        DataMgr1.showProgressDialog(context, "订单取消中...", true);
        // Cancellation needs only the order number; the callback updates this page directly
        // instead of reloading the order.
        DataMgr1.getInstance().orderCancel(TAG, order_number, new Action1<String>() {
            @Override
            public void call(String s) {
                btn_cancel.setVisibility(View.GONE);
                btn_add_express.setVisibility(View.GONE);
                btn_pay.setVisibility(View.GONE);
                tv_order_state.setText("订单状态：已取消");
                pay_state_layout.setVisibility(View.GONE);
                // Setting RESULT_OK here means the activity that opened this screen for a result
                // receives RESULT_OK once it finishes.
                context.setResult(RESULT_OK);
            }
        });
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    @Override
    protected int getRightImgResource1() {
        return R.mipmap.icon_more;
    }

    @Override
    protected void LeftImgClick() {
        // When AllInterface reports the main activity is not running, SlidingMenuActivity is
        // opened before this screen finishes; otherwise it just finishes.
        boolean flag = AllInterface.isRunningMainActivity(this);
        if (!flag) {
            Intent intent = new Intent();
            intent.setClass(this, SlidingMenuActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void rightImgClick1() {
        // The popup gets the shared viewClick listener, so its share item is handled by the
        // tv_share_select case, which dismisses this same popup.
        popupwindow_more = new GetSharePopupWindow(this, viewClick);
        popupwindow_more.showAsDropDown(findViewById(R.id.top_right_img1), 0, 0);
    }

    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One intent is created per click and filled only by the cases that start another
            // screen.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.iv_order_details_call:
                    if ("0".equals(type)) {
                        Utility.onEvent(context, "call_order",
                                "type", "快递员");
                    } else if ("1".equals(type)) {
                        Utility.onEvent(context, "call_order",
                                "type", "网点");
                    }
                    // phoneNum may be empty when no contact number exists, although updateView
                    // hides the icon in that case.
                    Utility.callPhone(context, phoneNum);
                    break;
                case R.id.order_detail_findExpress:
                    // Tracking receives the waybill number and brand code from info, which the
                    // waybill result path updates before enabling this click.
                    intent.setClass(context,
                            FindExpressResultActivity.class);
                    // 运单号
                    intent.putExtra("order_number",
                            info.getExpress_number());
                    // 运单品牌code
                    intent.putExtra("express_no",
                            info.getExpress_rand());
                    context.startActivity(intent);
                    break;
                case R.id.bt_order_add_express:
                    intent.setClass(context, ExpressNoAddActivity.class);
                    intent.putExtra("order_number", order_number);
                    // Request code 1 routes the entered waybill back into the first branch of
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.bt_order_details_pay:
                    intent.setClass(context, PayActivity.class);
                    intent.putExtra("type", "order");
                    intent.putExtra("order_number", order_number);
                    intent.putExtra("courierId", info.getCounterman_mobile());
                    // Request code 2 routes the paid amounts back into the second branch of
                    // onActivityResult.
                    context.startActivityForResult(intent, 2);
                    break;
                case R.id.bt_order_details_cancel:
                    cancel();
                    break;
                case R.id.tv_share_select:
                    // 截取当前界面用于分享
                    WindowManager manager = getWindowManager();
                    Display display = manager.getDefaultDisplay();
                    int w = display.getWidth();
                    int h = display.getHeight();
                    @SuppressWarnings("unused")
                    Bitmap mBaseBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    View decorview = getWindow().getDecorView();
                    // The drawing cache of the window's decor view yields a bitmap of the current
                    // screen, which is handed to the share call with the text and link.
                    decorview.setDrawingCacheEnabled(true);
                    Bitmap bmp = decorview.getDrawingCache();
                    Utility.UMshare(context,
                            "APP发快递，傻傻坐等快递员就out啦~可以直接免费与快递员及时沟通哦~还可以通过智能查快递跟踪~http://share.example/1",
                            bmp, "http://share.example/1");
                    // popupwindow_more is always assigned here, because this item exists only in
                    // the popup that rightImgClick1 creates.
                    popupwindow_more.dismiss();
                    break;
            }
        }
    };
}
