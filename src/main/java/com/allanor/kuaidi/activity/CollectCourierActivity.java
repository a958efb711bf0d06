/*
 * Shows the logged-in user's saved couriers from the server, plus up to four recommended couriers,
 * and lets the user open a courier's page, add or edit a favorite, or cancel one. findViews runs
 * getControl, setListener and setData in that order, and setData starts two independent requests.
 * Request callbacks, the login dialog and the broadcast receiver all report back by posting
 * message codes to one Handler, which changes the views. list_courier is shared between the fetch
 * callback and the handler. The long-press fields are captured before the edit/cancel dialog uses
 * them, and the receiver registered in getControl is unregistered in onDestroy.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.CollectCourierAdapter;
import com.allanor.kuaidi.entity.CourierInfo;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.CourierDialog;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectCourierActivity extends TopBaseActivity {
    
    /**
     * Message codes for the handler below; they share one switch with the LoginDialog and
     * MyReceiver codes, so their values must stay distinct from those.
     */
    private final int LOAD = 1;// 成功
    private final int NOT_DATA = 2;// 无数据
    private final int EXCEPTION = 3;// 数据异常
    private final int CANCEL_SUSSCESS = 4;// 取消收藏成功
    private final int CANCEL_FAIL = 5;// 取消收藏失败
    private final int NO_LOGIN = 6;// 未登录
    /**
     * Recommendation strip container, hidden until recommend() finds at least one entry.
     */
    private LinearLayout ll_recommend;
    private LinearLayout ll_courier1;
    private ListView lv;
    private Button add;
    /**
     * Empty-state panel (ll, with text and the add button); it is shown instead of lv whenever
     * there is nothing to list or the user is logged out.
     */
    private LinearLayout ll;
    private TextView text;
    
    /**
     * Null until the first successful fetch; each fetch replaces it with a new list, and the
     * handler removes entries from it on cancel.
     */
    private List<CourierInfo> list_courier;
    private CollectCourierAdapter adapter;
    
    /**
     * Set true only by the top-bar add icon when logged out, and false by the panel button, so
     * after LOGIN_UPDATA only the icon path goes on to open the add screen.
     */
    private boolean isAdd = false;// 登录成功后是否跳转到添加界面
    
    /**
     * id through expressname hold a snapshot of the last long-pressed courier; dialogListener
     * sends them to the edit screen and detele sends id as the favorite record to delete.
     */
    private String id;
    private String call;
    private String name;
    private String brand;
    private String company;
    private String expressname;
    
    private LoginDialog loginDialog;// 登录对话框
    
    private MyProgress progressDialog;// 加载进度条
    
    private MyReceiver receiver;// 自定义广播
    
    private CourierDialog dialog;// 自定义对话框
    
    /**
     * Position in list_courier at long-press time; CANCEL_SUSSCESS removes the entry at this index
     * once the server confirms.
     */
    private int longclick_index;// 长按的下标
    
    /**
     * One-shot flag: the next getCollectCourierlist call that gets past the network and login
     * checks clears it instead of showing the progress dialog.
     */
    private boolean isAddReceiver = false;// 为true时刷新列表不显示进度条
    
    @Override
    protected int getLayoutID() {
        
        return R.layout.collectcourier;
    }
    
    @Override
    protected String getTopTitle() {
        
        return "收藏的快递员";
    }
    
    @Override
    protected void findViews(Bundle savedInstanceState) {
        // getControl must run first so the views and receiver exist before listeners are attached
        // and data loads.
        super.findViews(savedInstanceState);
        getControl();
        setListener();
        setData();
    }
    
    /**
     * Request code 1 is used for every launch of CollectCourierAddActivity, both add and edit; on
     * RESULT_OK the list view is restored and the favorites are fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This unbraced if governs the whole nested if below.
        if (resultCode == RESULT_OK)
            // 点击了确定返回
            if (requestCode == 1) {
                // 从添加/编辑界面返回
                if (ll.getVisibility() == View.VISIBLE) {
                    ll.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                }
                getCollectCourierlist();
                
            }
    }
    
    public void getControl() {
        // The receiver gets the handler, and its broadcasts come back as
        // MyReceiver.ADD_COLLECT_CODE and CANCEL_COLLECT_CODE messages; this registration is
        // paired with unregisterReceiver in onDestroy.
        receiver = new MyReceiver(handler);
        IntentFilter intent = new IntentFilter("android_ADD_collect_action");
        intent.addAction("android_cancel_collect_action");
        registerReceiver(receiver, intent);
        ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
        ll_courier1 = (LinearLayout) findViewById(R.id.ll_courier1);
        ll = (LinearLayout) findViewById(R.id.ll_collectcourier);
        lv = (ListView) findViewById(R.id.lv_collectcourier);
        add = (Button) findViewById(R.id.ll_collectcourier_add);
        text = (TextView) findViewById(R.id.ll_collectcourier_text);
    }
    
    public void setListener() {
        // 添加按钮监听事件
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isBlank(sh.getUserId())) {
                    Intent intent = new Intent();
                    intent.setClass(CollectCourierActivity.this, CollectCourierAddActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    isAdd = false;
                    if (loginDialog == null) {
                        loginDialog = new LoginDialog(context, handler);
                    }
                    loginDialog.show();
                }
            }
            
        });
        
        // 列表点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Opens the courier's web page using real_phone, which is the server's detail
                // mobile or, failing that, the saved phone.
                CourierInfo info = (CourierInfo) arg0.getItemAtPosition(arg2);
                String phone = info.getReal_phone();
                String name = info.getAccount_name();
                String brand = info.getAccount_company();
                Intent intent = new Intent(CollectCourierActivity.this, LoadWebActivity2.class);
                intent.putExtra("type", "courierMain");
                intent.putExtra("url", Utility.appendCourierUrl(name, phone, brand));
                startActivity(intent);
            }
        });
        
        // 列表长按事件
        lv.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                
                // Captures the pressed courier for the dialog; brand is converted through
                // AllInterface.getExpressNoStr while company keeps the raw value.
                longclick_index = arg2;
                CourierInfo info = (CourierInfo) arg0.getItemAtPosition(arg2);
                call = info.getAccount_phone();
                name = info.getAccount_name();
                brand = AllInterface.getExpressNoStr(info.getAccount_company());
                company = info.getAccount_company();
                expressname = info.getAccount_shop();
                id = info.getCollect_id();
                // The dialog title is the courier name, or the phone number when the name is
                // blank.
                if (!Utility.isBlank(name)) {
                    dialog = new CourierDialog(CollectCourierActivity.this, name, "", dialogListener);
                } else {
                    dialog = new CourierDialog(CollectCourierActivity.this, call, "", dialogListener);
                }
                
                dialog.show();
                return true;
            }
        });
    }
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // Every message dismisses the progress dialog, including login, receiver and
            // recommendation-error messages, so any of them can close the indicator before the
            // list arrives.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            switch (msg.what) {
                case LOAD: {
                    ll.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    // A new adapter is built over the freshly fetched list on each load.
                    adapter = new CollectCourierAdapter(CollectCourierActivity.this, list_courier);
                    lv.setAdapter(adapter);
                }
                    break;
                
                // Also posted when the server code is not "0", so a server-side error shows the
                // same empty panel as an empty list.
                case NOT_DATA: {
                    ll.setVisibility(View.VISIBLE);
                    add.setText("我要收藏");
                    text.setText("亲爱的微友，你还没有收藏任何快递员哦~");
                    lv.setVisibility(View.GONE);
                }
                    break;
                
                // Only logs; the current views stay as they were.
                case EXCEPTION: {
                    Log.i("collectCourier", "数据异常");
                }
                    break;
                
                case CANCEL_SUSSCESS: {
                    Utility.showToast(CollectCourierActivity.this, "取消收藏成功");
                    // Relies on longclick_index still pointing at the courier whose id was sent to
                    // the server.
                    CourierInfo courierInfo = list_courier.get(longclick_index);
                    // getId holds the detail id, or "false" when the server had no courier detail;
                    // only couriers with detail are announced by broadcast, using the saved phone.
                    if (!"false".equals(courierInfo.getId())) {
                        // 广播通知已取消收藏
                        Intent intent = new Intent("android_cancel_collect_action");
                        intent.putExtra("phone", courierInfo.getAccount_phone());
                        sendBroadcast(intent);
                    }
                    // Removing from the adapter's own list and notifying keeps the visible rows in
                    // step without refetching.
                    list_courier.remove(longclick_index);
                    adapter.notifyDataSetChanged();
                    // After the last favorite is removed, the empty panel replaces the list.
                    if (list_courier.size() == 0) {
                        ll.setVisibility(View.VISIBLE);
                        add.setText("我要收藏");
                        text.setText("亲爱的微友，你还没有收藏任何快递员哦~");
                        lv.setVisibility(View.GONE);
                        
                    }
                }
                    
                    break;
                
                case CANCEL_FAIL: {
                    Utility.showToast(CollectCourierActivity.this, "取消收藏失败");
                }
                    break;
                
                // With the button now reading "我要登录", its click listener shows the login dialog
                // because the user id is still blank.
                case NO_LOGIN: {
                    text.setText("亲爱的微友，您还未登录微快递哟!");
                    add.setText("我要登录");
                    ll.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
                    break;
                
                // After login both the favorites and the recommendations are loaded; isAdd then
                // decides whether the add screen opens too.
                case LoginDialog.LOGIN_UPDATA: {
                    setData();
                    
                    if (isAdd) {
                        Intent intent = new Intent();
                        intent.setClass(CollectCourierActivity.this, CollectCourierAddActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
                    break;
                
                case LoginDialog.LOGIN_FAIL: {
                    // Shows the reason the login dialog passed in msg.obj, or a generic message
                    // when it is missing or blank.
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    } else {
                        Utility.showToast(context, "登录失败");
                    }
                }
                    
                    break;
                
                case MyReceiver.CANCEL_COLLECT_CODE:
                    // 从列表中移除号码匹配的快递员
                    try {
                        if (list_courier == null || list_courier.size() == 0) {
                            
                        } else {
                            
                            CourierInfo c = null;
                            // Matches on real_phone against msg.obj and removes only the first
                            // match; a null obj or real_phone throws and is caught below.
                            for (CourierInfo info : list_courier) {
                                if (info.getReal_phone().equals(msg.obj.toString())) {
                                    c = info;
                                    break;
                                }
                            }
                            if (c != null) {
                                list_courier.remove(c);
                                adapter.notifyDataSetChanged();
                                if (list_courier.size() == 0) {
                                    ll.setVisibility(View.VISIBLE);
                                    add.setText("我要收藏");
                                    text.setText("亲爱的微友，你还没有收藏任何快递员哦~");
                                    lv.setVisibility(View.GONE);
                                }
                            }
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    break;
                // A favorite added elsewhere triggers a silent refresh, with no progress dialog.
                case MyReceiver.ADD_COLLECT_CODE: {
                    // 刷新列表，不显示进度条
                    isAddReceiver = true;
                    getCollectCourierlist();
                }
                    break;
            }
        }
        
    };
    
    /**
     * The two requests run independently; recommend sends nothing when logged out, while
     * getCollectCourierlist posts NO_LOGIN.
     */
    public void setData() {
        getCollectCourierlist();
        recommend();
        
    }
    
    // 查询收藏的快递员
    public void getCollectCourierlist() {
        // This early return leaves isAddReceiver unchanged.
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
            return;
        }
        // Logged out: the panel shows the login prompt and no request is sent.
        if (Utility.isBlank(sh.getUserId())) {
            handler.sendEmptyMessage(NO_LOGIN);
            return;
        }
        String user_id = sh.getUserId();
        if (!isAddReceiver) {
            if (progressDialog == null) {
                progressDialog = new MyProgress(this, "加载中...");
            }
            progressDialog.show();
        } else {
            isAddReceiver = false;
        }
        HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {
            
            @Override
            public void onSuccess(String result, String sname) {
                if (!Utility.isBlank(result)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        // Fields are read with getString, so a missing code, data, list or courier
                        // field throws and ends up as EXCEPTION.
                        String code = json.getString("code").toString();
                        if ("0".equals(code)) {
                            JSONObject jo = json.getJSONObject("data");
                            JSONArray list = jo.getJSONArray("list");
                            // A new list is built for each response rather than appending to the
                            // old one.
                            list_courier = new ArrayList<CourierInfo>();
                            for (int i = 0; i < list.length(); i++) {
                                
                                JSONObject courier = list.getJSONObject(i);
                                String id = courier.getString("id");
                                String account_phone = courier.getString("account_phone");
                                String account_name = courier.getString("account_name");
                                String account_company = courier.getString("account_company");
                                String account_shop = courier.getString("account_shop");
                                String is_common = courier.getString("is_common");
                                
                                // 判断有没有快递员号码,并更换号码
                                String detail = courier.getString("detail");
                                String real_phone = "";
                                if (!Utility.isBlank(detail) && !"false".equals(detail)) {
                                    JSONObject detailobject = courier.getJSONObject("detail");
                                    detail = detailobject.getString("id");
                                    real_phone = detailobject.optString("mobile");
                                }
                                
                                // 如果获得的快递员号码为空，则赋予收藏的号码
                                if (Utility.isBlank(real_phone)) {
                                    real_phone = account_phone;
                                }
                                
                                // 加入此实体类
                                CourierInfo info = new CourierInfo();
                                // Collect_id is the favorite record id used for edit and delete;
                                // Id carries the detail id or "false".
                                info.setCollect_id(id);
                                info.setId(detail);
                                info.setAccount_phone(account_phone);
                                info.setAccount_name(account_name);
                                info.setAccount_company(account_company);
                                info.setAccount_shop(account_shop);
                                info.setIs_common(is_common);
                                info.setReal_phone(real_phone);
                                list_courier.add(info);
                                
                            }
                            // 跳转到列表展示
                            if (list_courier.size() > 0) {
                                handler.sendEmptyMessage(LOAD);
                            } else {
                                // 无数据
                                handler.sendEmptyMessage(NOT_DATA);
                            }
                        } else {
                            handler.sendEmptyMessage(NOT_DATA);
                        }
                    } catch (JSONException e) {
                        // 异常
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = EXCEPTION;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(EXCEPTION);
                }
            }
            
            @Override
            public void onFail(int errorCode, String sname) {
                Message msg = new Message();
                msg.what = EXCEPTION;
                handler.sendMessage(msg);
            }
        });
        try {
            // Asks for the first page of up to 50 favorites with courier details included;
            // help.getNewPart sends it and the listener above handles the reply.
            JSONObject data = new JSONObject();
            data.put("sname", "favorites_account/entry");
            data.put("user_id", user_id);
            data.put("action", "show_lists");
            data.put("page", "1");
            data.put("limit", "50");
            data.put("detail", "1");
            help.getNewPart(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    
    public void recommend() {
        // Only runs when logged in. The response data maps each brand key to an array of couriers.
        if (!Utility.isBlank(sh.getUserId())) {// 登录
            JSONObject data = new JSONObject();
            try {
                data.put("pname", "androidc");
                data.put("sname", "user/recommend_favorite");
                data.put("uid", sh.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpHelper httpHelper = new HttpHelper(this, new HttpHelper.OnResultListener() {
                @Override
                public void onSuccess(String result, String sname) {
                    try {
                        Log.i("iii", "推荐快递员返回:" + result);
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
                        if ("0".equals(code)) {
                            JSONObject data = json.getJSONObject("data");
                            Iterator<String> it = data.keys();
                            int index = 0;
                            // index counts entries across all brands, so the first four entries
                            // fill slots 1 to 4 and later ones are ignored. For example, with
                            // brand A holding 3 entries and brand B holding 2, A fills slots 1 to
                            // 3, B's first fills slot 4, and B's second is skipped.
                            while (it.hasNext()) { // 遍历所有的keys
                                String brand = it.next();
                                JSONArray array = data.getJSONArray(brand);
                                for (int i1 = 0; i1 < array.length(); i1++) {
                                    index++;
                                    JSONObject info = array.getJSONObject(i1);
                                    if (index == 1) {
                                        // The first entry also reveals the recommendation strip
                                        // itself; slots never filled stay as they were.
                                        ll_recommend.setVisibility(View.VISIBLE);
                                        ll_courier1.setVisibility(View.VISIBLE);
                                        // The logo comes from the brand key, not from the entry's
                                        // own fields.
                                        int value = Utility.getExpressLogo(brand);
                                        ((ImageView) findViewById(R.id.iv_courier1)).setImageResource(value);
                                        ((TextView) findViewById(R.id.tv_courier1)).setText(info.optString("cm_name"));
                                        // The raw JSON entry is stored as the tag for mListener to
                                        // read when clicked.
                                        ll_courier1.setTag(info);
                                        ll_courier1.setOnClickListener(mListener);
                                    } else if (index == 2) {
                                        LinearLayout ll_courier2 = (LinearLayout) findViewById(R.id.ll_courier2);
                                        ll_courier2.setVisibility(View.VISIBLE);
                                        int value = Utility.getExpressLogo(brand);
                                        ((ImageView) findViewById(R.id.iv_courier2)).setImageResource(value);
                                        ((TextView) findViewById(R.id.tv_courier2)).setText(info.optString("cm_name"));
                                        ll_courier2.setTag(info);
                                        ll_courier2.setOnClickListener(mListener);
                                    } else if (index == 3) {
                                        LinearLayout ll_courier3 = (LinearLayout) findViewById(R.id.ll_courier3);
                                        ll_courier3.setVisibility(View.VISIBLE);
                                        int value = Utility.getExpressLogo(brand);
                                        ((ImageView) findViewById(R.id.iv_courier3)).setImageResource(value);
                                        ((TextView) findViewById(R.id.tv_courier3)).setText(info.optString("cm_name"));
                                        ll_courier3.setTag(info);
                                        ll_courier3.setOnClickListener(mListener);
                                    } else if (index == 4) {
                                        LinearLayout ll_courier4 = (LinearLayout) findViewById(R.id.ll_courier4);
                                        ll_courier4.setVisibility(View.VISIBLE);
                                        int value = Utility.getExpressLogo(brand);
                                        ((ImageView) findViewById(R.id.iv_courier4)).setImageResource(value);
                                        ((TextView) findViewById(R.id.tv_courier4)).setText(info.optString("cm_name"));
                                        ll_courier4.setTag(info);
                                        ll_courier4.setOnClickListener(mListener);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors and request failures post EXCEPTION, which only logs but
                        // also closes any showing progress dialog.
                        handler.sendEmptyMessage(EXCEPTION);
                    }
                }
                
                @Override
                public void onFail(int errorCode, String sname) {
                    handler.sendEmptyMessage(EXCEPTION);
                }
            });
            httpHelper.getNewPart(data);
        }
    }
    
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the tagged recommendation entry; its brand comes from the entry's "brand"
            // field, with optString giving blanks for absent fields.
            JSONObject info = (JSONObject) v.getTag();
            Intent intent = new Intent(CollectCourierActivity.this, LoadWebActivity2.class);
            String phone = info.optString("cm_mobile");
            String name = info.optString("cm_name");
            String brand = info.optString("brand");
            intent.putExtra("type", "courierMain");
            intent.putExtra("url", Utility.appendCourierUrl(name, phone, brand));
            startActivity(intent);
            
        }
        
    };
    
    CourierDialog.OnCustomDialogListener dialogListener = new CourierDialog.OnCustomDialogListener() {
        @Override
        public void click(View v) {
            // The dialog buttons are told apart by their text, so this must match the labels
            // CourierDialog shows.
            String type = ((TextView) v).getText().toString();
            if (type.equals("编辑")) {
                Intent intent = new Intent();
                // The "update" extra and the captured record fields let the add screen open in
                // edit mode; it returns through request code 1.
                intent.putExtra("update", "update");
                intent.putExtra("id", id);
                intent.putExtra("phone", call);
                intent.putExtra("name", name);
                intent.putExtra("brand", brand);
                intent.putExtra("company", company);
                intent.putExtra("expressname", expressname);
                intent.setClass(CollectCourierActivity.this, CollectCourierAddActivity.class);
                startActivityForResult(intent, 1);
                dialog.dismiss();
            } else if (type.equals("取消收藏")) {
                // The dialog is dismissed after detele starts the request; the result comes back
                // as CANCEL_SUSSCESS or CANCEL_FAIL.
                detele();
                dialog.dismiss();
            }
        }
    };
    
    /**
     * Deletes the favorite whose record id was captured at long press; the progress dialog stays
     * up until the handler gets the result.
     */
    public void detele() {
        if (progressDialog == null) {
            progressDialog = new MyProgress(this, "加载中...");
        }
        progressDialog.show();
        String user_id = sh.getUserId();
        JSONObject data;
        try {
            data = new JSONObject();
            data.put("sname", "favorites_account/entry");
            data.put("user_id", user_id);
            data.put("action", "del_favorites");
            data.put("id", id);
            HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {
                
                @Override
                public void onSuccess(String result, String sname) {
                    if (!Utility.isBlank(result)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            // optString gives "" when code is absent, which counts as failure, as
                            // does a blank or unparsable reply.
                            String code = json.optString("code");
                            if ("0".equals(code)) {
                                handler.sendEmptyMessage(CANCEL_SUSSCESS);
                            } else {
                                handler.sendEmptyMessage(CANCEL_FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(CANCEL_FAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(CANCEL_FAIL);
                    }
                }
                
                @Override
                public void onFail(int errorCode, String sname) {
                    handler.sendEmptyMessage(CANCEL_FAIL);
                }
            });
            help.getNewPart(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
    }
    
    @Override
    protected int getRightImgResource1() {
        return R.mipmap.icon_collect_add;
    }
    
    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }
    
    /**
     * When logged out, isAdd is set so that a successful login goes straight on to the add screen.
     */
    @Override
    protected void rightImgClick1() {
        super.rightImgClick1();
        if (Utility.isBlank(sh.getUserId())) {
            isAdd = true;
            if (loginDialog == null) {
                loginDialog = new LoginDialog(context, handler);
            }
            loginDialog.show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, CollectCourierAddActivity.class);
            startActivityForResult(intent, 1);
        }
    }
    
    @Override
    protected void onDestroy() {
        
        // Unregisters the receiver registered in getControl.
        super.onDestroy();
        // 取消广播
        if (null != receiver)
            unregisterReceiver(receiver);
    }
}
