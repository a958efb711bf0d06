/*
 * Shows delivery time and price options between an origin area and a destination area. Both areas'
 * names and ids are kept in sh: getAgingCounty/getAgingCountyId for the origin and
 * getAging/getAgingId for the destination. initData shows the two names and queries only when both
 * are set. The area popup (opened by sendAddress or goalAddress) and the swap button both end in
 * shixiaoList, which reads the two ids from sh and posts a "shixiao/get" request to DataMgr.
 * handler builds AgingPriceInfo rows from a 20000 reply and shows the empty view for 20001.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.AgingPriceAdapter;
import com.allanor.kuaidi.entity.AgingPriceInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.SelectAddressPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AgingPriceActivity extends TopBaseActivity {
    private ListView lv;
    private TextView send, reach;
    private ImageView swap;
    private String sendText, reachText;
    private SelectAddressPopupWindow pop;
    private int type = 0;//0为寄件地址，1为目的地址
    private MyProgress progressDialog;
    private AgingPriceAdapter adapter;
    /**
     * Rebuilt from scratch on each 20000 reply and then given to a new adapter.
     */
    private List<AgingPriceInfo> list;
    private LinearLayout nofind;
    private TextView nofind_tv;
    private ImageView nofind_iv;


    @Override
    protected int getLayoutID() {
        return R.layout.time_price;
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    @Override
    protected String getTopTitle() {
        return "时效价格";
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        lv = (ListView) findViewById(R.id.sx_lv);
        send = (TextView) findViewById(R.id.tv_price_send);
        reach = (TextView) findViewById(R.id.tv_price_destination);
        swap = (ImageView) findViewById(R.id.iv_price_icon);
        nofind = (LinearLayout) findViewById(R.id.ll_findhis_nofind);
        nofind_iv = (ImageView) findViewById(R.id.act_aging_nofind_img);
        nofind_tv = (TextView) findViewById(R.id.act_aging_nofind_text);

    }

    @Override
    protected void setViews() {
        super.setViews();
        // Swaps the two visible names and the four stored name/id values, so origin and
        // destination trade places before the new query.
        swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText = send.getText().toString();
                reachText = reach.getText().toString();
                send.setText(reachText);
                reach.setText(sendText);
                String agingCounty = sh.getAgingCounty();
                String agingCountyId = sh.getAgingCountyId();
                String agingId = sh.getAgingId();
                String aging = sh.getAging();
                sh.setAgingCounty(aging);
                sh.setAgingCountyId(agingId);
                sh.setAging(agingCounty);
                sh.setAgingId(agingCountyId);
                shixiaoList();
            }
        });
        initData();
    }

    private void initData() {
        String agingCounty = sh.getAgingCounty();
        // An empty stored name means no area has been chosen, so the placeholder text is shown.
        if ("".equals(agingCounty)) {
            send.setText("请选择");
        } else {
            send.setText(agingCounty);
        }
        String aging = sh.getAging();
        if ("".equals(aging)) {
            reach.setText("请选择");
        } else {
            reach.setText(aging);
        }
        // Without both names no request is sent, and the no-data view shows whatever content the
        // layout gives it by default.
        if (!"".equals(agingCounty) && !"".equals(aging)) {
            shixiaoList();
        } else {
        	nofind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a View so its signature fits a layout click handler; type tells the shared popup which
     * field it is filling.
     */
    public void sendAddress(View view) {
        type = 0;
        showSelectAddressPop();
    }

    private void showSelectAddressPop() {
        // The popup is created once, and its callback reads type when the user submits, so one
        // instance serves both fields.
        if (pop == null) {
            pop = new SelectAddressPopupWindow(context, new SelectAddressPopupWindow.SelectAddressInterFace() {

                @Override
                public void submit(String province, String city, String area) {
                    if (type == 0) {
                        // Picking the area already shown returns early, with no new query.
                        if (area.equals(send.getText().toString())) {
                            return;
                        } else {
                            send.setText(area);
                        }
                    } else {
                        if (area.equals(reach.getText().toString())) {
                            return;
                        } else {
                            reach.setText(area);
                        }
                    }
                    shixiaoList();
                }
            });
        }
        pop.setType(type);
        pop.showAtLocation((View) findViewById(R.id.act_agingPrice_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void goalAddress(View view) {
        type = 1;
        showSelectAddressPop();
    }

    public void shixiaoList() {
        // When offline, only a toast is shown and the list on screen stays as it was.
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
            return;
        }
        String from_id = sh.getAgingCountyId();
        String to_id = sh.getAgingId();
        // If either stored id is blank, nothing happens and no progress dialog is shown.
        if (!Utility.isBlank(from_id) && !Utility.isBlank(to_id)) {
            if (progressDialog == null) {
                progressDialog = new MyProgress(context, "加载中...");
            }
            progressDialog.show();
            try {
                JSONObject data = new JSONObject();
                data.put("sname", "shixiao/get");
                data.put("from_id", from_id);
                data.put("to_id", to_id);
                // DataMgr answers through handler with code 20000 or 20001.
                DataMgr.getInstance(context).getNewData(data, handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    //查询成功
                    progressDialog.dismiss();
                    lv.setVisibility(View.VISIBLE);
                    nofind.setVisibility(View.GONE);
                    // A null or blank body keeps the adapter already in place, so the previous
                    // list stays on screen.
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        try {
                            JSONArray ja = new JSONArray(msg.obj.toString());
                            list = new ArrayList<AgingPriceInfo>();
                            for (int i = 0; i < ja.length(); i++) {
                                AgingPriceInfo info = new AgingPriceInfo();
                                JSONObject complain = ja.getJSONObject(i);
                                String brand = complain.get("brand").toString();
                                // Entries whose brand is "1" are skipped entirely and never reach
                                // the list.
                                if ("1".equals(brand)) {
                                    continue;
                                }
                                // JSONObject.get throws if a key is missing, which sends the whole
                                // reply to the catch and then to the 20001 no-data view.
                                String shouZhong = complain.get("shouZhong").toString();
                                String xuZhong = complain.get("xuZhong").toString();
                                String homeShopId = complain.get("homeShopId").toString();
                                info.setBrand(brand);
                                info.setShouZhong(shouZhong);
                                info.setXuZhong(xuZhong);
                                info.setHomeShopId(homeShopId);
                                JSONArray ja2 = complain.getJSONArray("shixiaoList");
                                // Each pass overwrites days and the detail list on the same info,
                                // so only the last shixiaoList entry is kept.
                                for (int j = 0; j < ja2.length(); j++) {
                                    JSONObject j2 = ja2.getJSONObject(j);
                                    String days = j2.optString("days");
                                    info.setDays(days);
                                    JSONArray detail = j2.getJSONArray("detail");
                                    ArrayList<AgingPriceInfo.AgingInfo> mList = new ArrayList<>();
                                    for (int z = 0; z < detail.length(); z++) {
                                        JSONObject jo = detail.getJSONObject(z);
                                        if (jo != null) {
                                            AgingPriceInfo.AgingInfo agingInfo = new AgingPriceInfo.AgingInfo();
                                            // optString gives "" for a missing key, so detail rows
                                            // never fail on missing fields.
                                            agingInfo.days = jo.optString("days");
                                            agingInfo.percent = jo.optString("percent");
                                            mList.add(agingInfo);
                                        }
                                    }
                                    info.setShixiaoList(mList);
                                }
                                list.add(info);
                            }
                            // Becomes empty when the array is empty or every entry had brand "1";
                            // both cases are shown as no data.
                            if (list.size() > 0) {
                                adapter = new AgingPriceAdapter(AgingPriceActivity.this, list);
                                lv.setAdapter(adapter);
                            } else {
                                // Sent without obj, so the 20001 branch shows the empty view but
                                // no toast.
                                handler.sendEmptyMessage(20001);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(20001);
                        }
                    }
                    break;
                case 20001:
                    // Hides the list and shows the no-data text and image; a toast is shown only
                    // when the message carries text.
                    progressDialog.dismiss();
                    lv.setVisibility(View.GONE);
                    nofind_tv.setText("对不起，暂无此区域的时效价格数据！");
                    nofind_iv.setImageResource(R.mipmap.icon_aging_nofind);
                    nofind.setVisibility(View.VISIBLE);
                    //查询失败
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    }
                    break;
            }
        }
    };

}
