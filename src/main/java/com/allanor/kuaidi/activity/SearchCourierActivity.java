/*
 * Looks up a courier by mobile number and opens that courier's home page. Tapping tv checks the
 * number and calls DataMgr1.searchCourier. On a non-null result, it builds the page URL from the
 * courier's real name, phone and brand, opens it in LoadWebActivity2 with type "courierMain", and
 * closes this screen. On a request error, the not-found layout replaces the background view.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.allanor.kuaidi.okhttp.entity.ResultSearchCourier;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.Utility;

import rx.functions.Action1;

public class SearchCourierActivity extends BaseStutasActivity {

    private TextView tv;
    private EditText et;
    private ViewGroup nofind_layout;
    /**
     * Held as a field because the listeners need an Activity for toasts, the progress dialog and
     * Intents.
     */
    private Activity context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;

        tv= (TextView) findViewById(R.id.act_searchCourier_tv);
        et= (EditText) findViewById(R.id.act_searchCourier_et);
        nofind_layout= (ViewGroup) findViewById(R.id.act_searchCourier_nofind);
        // The not-found view starts hidden and is shown only by the error callback.
        nofind_layout.setVisibility(View.GONE);

        // setViews is called directly once tv, et and nofind_layout are assigned, since its
        // listeners use them.
        setViews();
    }
    @Override
    protected int getLayoutID() {
        return R.layout.act_search_courier;
    }


    protected void setViews() {

        findViewById(R.id.act_searchCourier_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNo = et.getText().toString();
                if (!Utility.isMobileNo(mobileNo)) {
                    Utility.showToast(context, "请输入正确的手机号！");
                } else {

                    DataMgr1.showProgressDialog(context, "加载中...", true);
                    DataMgr1.getInstance().searchCourier(TAG, mobileNo, new Action1<ResultSearchCourier>() {
                        @Override
                        public void call(ResultSearchCourier result) {
                            // A null result does nothing: the screen does not navigate and the
                            // not-found view is not shown.
                            if (result != null) {
                                //取出快递员信息
                                String phone = result.getUsername();    //快递员电话号码（账号）
                                String brand = result.getBrand();       //品牌
                                String realname = result.getRealname(); //快递员真实姓名
                                //跳转到快递员主页
                                Intent intent = new Intent(context, LoadWebActivity2.class);
                                intent.putExtra("type", "courierMain");
                                intent.putExtra("url", Utility.appendCourierUrl(realname,phone,brand));
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, new DataMgr1.HttpErrorImpl() {
                        @Override
                        public void error() {
                            nofind_layout.setVisibility(View.VISIBLE);
                            findViewById(R.id.act_searchCourier_bg).setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

    }

}
