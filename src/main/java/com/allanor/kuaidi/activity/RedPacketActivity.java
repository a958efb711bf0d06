/*
 * Lists the user's red packets in a RecyclerView. If the launching Intent carries a non-empty
 * "redPackets" list, that list is shown directly with item clicks enabled. Otherwise the list is
 * fetched through DataMgr1 with the scope "all". An empty response or a request error hides the
 * list container and shows the no-packets layout instead.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.RedPacketAdapter;
import com.allanor.kuaidi.okhttp.entity.ResultRedPacket;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 微快递   我的红包列表
 */
public class RedPacketActivity extends TopBaseActivity {


    private ViewGroup no_redLayout;
    private ViewGroup red_layout;
    private MyProgress progress;

    @Override
    protected String getTopTitle() {
        return "微快递红包";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.act_red_packet;
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    RecyclerView rv;
    private List<ResultRedPacket.RedPacketInfo> redInfos = new ArrayList<>();

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        no_redLayout = (ViewGroup) findViewById(R.id.act_noRed_layout);
        red_layout = (ViewGroup) findViewById(R.id.act_red_layout);

        // Opens the usage rules in the web page screen, passing the page title and address as
        // extras.
        findViewById(R.id.act_redPacket_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoadWebActivity2.class);
                intent.putExtra("title", "红包使用规则");
                intent.putExtra("url", "http://m.parcelhelp.example/help/redPacketRule");
                startActivity(intent);
            }
        });


        //初始化rv
        rv = (RecyclerView) findViewById(R.id.act_redPacket_rv);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));

        ArrayList<ResultRedPacket.RedPacketInfo> infos = (ArrayList<ResultRedPacket.RedPacketInfo>) getIntent().getSerializableExtra("redPackets");
        // Packets passed in get an adapter with setClick(true). The list fetched in getRedPacket
        // gets an adapter without that call.
        if (infos != null && infos.size() != 0) {
            RedPacketAdapter adapter = new RedPacketAdapter(context, infos);
            adapter.setClick(true);
            rv.setAdapter(adapter);
        } else {
            //请求红包列表
            getRedPacket();
        }


    }

    /**
     * Shows a progress dialog, then sends the request. The success callback replaces redInfos with
     * the server list and attaches a new adapter. An empty list switches the layouts exactly as
     * the error callback does.
     */
    private void getRedPacket() {
        DataMgr1.showProgressDialog(context, "加载中，请稍后...", true);
        DataMgr1.getInstance().getRedPacket(TAG, "all", new Action1<ResultRedPacket>() {
            @Override
            public void call(ResultRedPacket resultRedPacket) {
                redInfos = resultRedPacket.getList();
                if (redInfos.size() != 0) {
                    rv.setAdapter(new RedPacketAdapter(context, redInfos));
                } else {//跳到  没有红包页面
                    no_redLayout.setVisibility(View.VISIBLE);
                    red_layout.setVisibility(View.GONE);
                }
            }
        }, new DataMgr1.HttpErrorImpl() {
            @Override
            public void error() {
                no_redLayout.setVisibility(View.VISIBLE);
                red_layout.setVisibility(View.GONE);
            }
        });

    }


}
