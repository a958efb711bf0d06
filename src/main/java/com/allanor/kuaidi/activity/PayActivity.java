/*
 * Lets the user pay a courier through WeChat Pay, either freely or for an order. getParentParams
 * reads the type, order number and courier id from the launching Intent. findViews then wires the
 * views, registers a MyReceiver for WX_PAY_END and starts the server fetches: the courier's name,
 * the unused red packets and, for order payments, the order amount. Each amount edit and each
 * red-packet pick recomputes the shown real pay. pay() posts the amounts, turns the reply into a
 * PayReq for WeChat, and the outcome reaches handler through the receiver, which returns the
 * amounts to the caller and finishes.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.okhttp.entity.ResultOrderDetailInfo;
import com.allanor.kuaidi.okhttp.entity.ResultPay;
import com.allanor.kuaidi.okhttp.entity.ResultPayee;
import com.allanor.kuaidi.okhttp.entity.ResultRedPacket;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.Utility;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * 微快递   向快递员付款（微信支付）
 * 订单付款（type=order）的金额取自订单，否则由用户输入；可选一个红包抵扣，实付不低于0。
 * 支付结果由微信回调后以广播 MyReceiver.WX_PAY_END 送回（errCode 为 0 表示支付成功）。
 */
public class PayActivity extends TopBaseActivity {

    /**
     * Only the value "order" changes behaviour: it loads and locks the order amount, and it adds
     * order_number to the pay request.
     */
    private String type;
    private String order_number;
    /**
     * Shown as the payee until the courier's real name arrives, and sent to the server as
     * courier_mobile.
     */
    private String courierId;

    private TextView tv_payee;
    private EditText et_money;
    private TextView tv_redPacket;
    private TextView tv_realPay;

    /**
     * Empty until getRedPackets answers, so a picker opened before then gets an empty list; each
     * fetch replaces the list rather than appending to it.
     */
    private ArrayList<ResultRedPacket.RedPacketInfo> redPackets = new ArrayList<>();
    /**
     * The packet picked in RedPacketActivity; null means none, which getPacketMoney reads as 0.
     */
    private ResultRedPacket.RedPacketInfo redPacket;
    private IWXAPI wxApi;
    private MyReceiver receiver;

    @Override
    protected String getTopTitle() {
        return "支付";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.act_pay;
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    @Override
    protected void getParentParams() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        order_number = intent.getStringExtra("order_number");
        courierId = intent.getStringExtra("courierId");
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        tv_payee = (TextView) findViewById(R.id.act_pay_payee);
        et_money = (EditText) findViewById(R.id.act_pay_money);
        tv_redPacket = (TextView) findViewById(R.id.act_pay_redPacket);
        tv_realPay = (TextView) findViewById(R.id.act_pay_realPay);

        // Only the id is shown until getPayee prefixes it with the real name.
        tv_payee.setText(courierId);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs both for typing and for the setText in getOrder, so the real-pay label
                // follows the field either way.
                showRealPay();
            }
        });
        // Request code 1 is the code onActivityResult checks before it takes the chosen packet.
        findViewById(R.id.act_pay_redPacket_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RedPacketActivity.class);
                intent.putExtra("redPackets", redPackets);
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.act_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // Fills the real-pay label before any amount exists; an empty field parses to 0, so the
        // label shows 0.
        showRealPay();

        // Created without an app id; the id comes from the server's pay reply and is registered
        // just before sending.
        wxApi = WXAPIFactory.createWXAPI(context, null);
        receiver = new MyReceiver(handler);
        // Registered before any payment can start, so the WX_PAY_END broadcast cannot arrive
        // unheard; it is unregistered in onDestroy.
        registerReceiver(receiver, new IntentFilter(MyReceiver.WX_PAY_END));

        getPayee();
        getRedPackets();
        if ("order".equals(type)) {
            getOrder();
        }
    }

    /** 收款快递员 */
    private void getPayee() {
        DataMgr1.getInstance().getPayee(TAG, courierId, new Action1<ResultPayee>() {
            @Override
            public void call(ResultPayee result) {
                if (result != null && !Utility.isBlank(result.getRealname())) {
                    tv_payee.setText(result.getRealname() + "  " + courierId);
                }
            }
        }, null);
    }

    /** 可用红包（state 0），供选择 */
    private void getRedPackets() {
        DataMgr1.getInstance().getRedPacket(TAG, "0", new Action1<ResultRedPacket>() {
            @Override
            public void call(ResultRedPacket result) {
                if (result.getList() != null) {
                    redPackets = new ArrayList<>(result.getList());
                }
            }
        }, null);
    }

    /** 订单金额：有 need_pay 时固定为该金额，不能修改 */
    private void getOrder() {
        DataMgr1.showProgressDialog(context, "加载中...", true);
        DataMgr1.getInstance().orderInfo(TAG, order_number, new Action1<ResultOrderDetailInfo>() {
            @Override
            public void call(ResultOrderDetailInfo result) {
                // A blank need_pay leaves the field editable, so the user types the amount as for
                // a non-order payment.
                if (result != null && !Utility.isBlank(result.getNeed_pay())) {
                    et_money.setText(result.getNeed_pay());
                    et_money.setEnabled(false);
                }
            }
        });
    }

    /**
     * Text that is empty or is not a number counts as 0, which pay() rejects and the label shows
     * as 0.
     */
    private double getNeedPay() {
        try {
            return Double.parseDouble(et_money.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private double getPacketMoney() {
        if (redPacket == null) {
            return 0;
        }
        try {
            // The packet's money arrives as text; an unparsable value gives no discount rather
            // than an error.
            return Double.parseDouble(redPacket.getMoney());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 实付 = 应付 - 红包，不低于0 */
    private double getRealPay() {
        // Owed minus discount, clamped at 0 and kept to 2 decimals: 10 owed with a 12 packet gives
        // -2, so 0 is shown and sent.
        double real = Utility.doubleSum(getNeedPay(), -getPacketMoney());
        return real < 0 ? 0 : Utility.doubleRound(real, 2);
    }

    private void showRealPay() {
        tv_realPay.setText(getRealPay() + "元");
    }

    private void pay() {
        // Checks the typed amount, not the real pay, so a packet covering the whole sum still
        // proceeds with real_pay 0.
        if (getNeedPay() <= 0) {
            Utility.showToast(context, "请输入支付金额");
            return;
        }
        // Stops before contacting the server when the WeChat app is absent, since the PayReq could
        // not be handed over.
        if (!wxApi.isWXAppInstalled()) {
            Utility.showToast(context, "您还未安装微信客户端");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("courier_mobile", courierId);
        if ("order".equals(type)) {
            map.put("order_number", order_number);
        }
        // All three amounts are recomputed at click time from the current field and packet.
        map.put("need_pay", getNeedPay());
        map.put("real_pay", getRealPay());
        map.put("packet_money", getPacketMoney());
        DataMgr1.showProgressDialog(context, "支付中...", true);
        DataMgr1.getInstance().pay(TAG, map, new Action1<ResultPay>() {
            @Override
            public void call(ResultPay result) {
                PayReq req = new PayReq();
                req.appId = result.getAppId();
                req.partnerId = result.getPartnerId();
                req.prepayId = result.getPrepayId();
                req.nonceStr = result.getNonceStr();
                req.timeStamp = result.getTimeStamp();
                req.packageValue = result.getPackageValue();
                req.sign = result.getSign();
                // The app id from the reply is registered before sendReq, so the request goes out
                // under that id.
                wxApi.registerApp(result.getAppId());
                // False means WeChat was not reached; the user only gets a toast and may press pay
                // again.
                if (!wxApi.sendReq(req)) {
                    Utility.showToast(context, "支付失败");
                }
            }
        }, null);
    }

    /**
     * Handles the messages MyReceiver posts; msg.obj is cast to the Intent that carries errCode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MyReceiver.WX_PAY_END_CODE) {
                Intent intent = (Intent) msg.obj;
                // A missing errCode defaults to -1 and counts as a failure.
                if (intent.getIntExtra("errCode", -1) == 0) {
                    Utility.showToast(context, "支付成功");
                    Intent data = new Intent();
                    // The returned amounts are recomputed from the current field and packet and
                    // passed as strings to the calling screen.
                    data.putExtra("need_pay", String.valueOf(getNeedPay()));
                    data.putExtra("real_pay", String.valueOf(getRealPay()));
                    data.putExtra("red_packet", String.valueOf(getPacketMoney()));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Utility.showToast(context, "支付失败");
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick replaces the packet; backing out of the picker keeps the earlier
        // choice.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            redPacket = (ResultRedPacket.RedPacketInfo) data.getSerializableExtra("RedPacketInfo");
            tv_redPacket.setText("-" + redPacket.getMoney() + "元");
            showRealPay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in findViews.
        unregisterReceiver(receiver);
    }
}
