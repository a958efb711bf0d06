package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.okhttp.entity.ResultRedPacket;
import com.allanor.kuaidi.webView.MyJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(KuaidiTestRunner.class)
public class PayActivityTest {

    @Test
    public void redPacketLowersTheAmountAndWithoutWeChatNothingIsPaid() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new MyJavascriptInterface(page, null, new WebView(page), null).jsPay("13800000000");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        ((EditText) pay.findViewById(R.id.act_pay_money)).setText("10");
        TextView realPay = (TextView) pay.findViewById(R.id.act_pay_realPay);
        assertEquals("10.0元", realPay.getText().toString());

        assertEquals("7.0元", pickRedPacket(pay, "3"));
        assertEquals("0.0元", pickRedPacket(pay, "12.5"));

        pay.findViewById(R.id.act_pay_btn).performClick();
        assertTrue(ShadowToast.showedToast("您还未安装微信客户端"));
        assertFalse(pay.isFinishing());
    }

    private static String pickRedPacket(PayActivity pay, String money) {
        pay.findViewById(R.id.act_pay_redPacket_layout).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(RedPacketActivity.class.getName(), pick.getComponent().getClassName());
        ResultRedPacket.RedPacketInfo packet = new ResultRedPacket.RedPacketInfo();
        packet.setMoney(money);
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RedPacketInfo", packet));
        return ((TextView) pay.findViewById(R.id.act_pay_realPay)).getText().toString();
    }
}
