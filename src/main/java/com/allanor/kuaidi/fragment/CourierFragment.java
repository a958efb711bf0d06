/*
 * Shows a list of nearby couriers or pickup shops around the user's location, filtered by an
 * express brand, and lets the user switch between the two tabs, change the address or brand, and
 * open detail pages. Loading starts in location(), whose result reaches the handler as a location
 * message; the handler fills addressInfo and calls getOO(). getOO() posts a nearby/getlist
 * request, and the reply comes back to the same handler as message 20000 or 20001. Replies are
 * cached per brand code in map_courier or map_shop, and matchDate() feeds the entry for the
 * current tab and brand into the adapter, fetching only on a cache miss. Broadcasts for login,
 * logout and collect changes also reach the handler and trigger silent refetches, marked by
 * isReceiver.
 */
package com.allanor.kuaidi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.AddressActivity;
import com.allanor.kuaidi.activity.AgingPriceActivity;
import com.allanor.kuaidi.activity.CollectCourierActivity;
import com.allanor.kuaidi.activity.ExpressFirmActivity;
import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.NearByActivtiy;
import com.allanor.kuaidi.activity.SearchCourierActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.adapter.SendsExpressAdatper;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.entity.MyCustom;
import com.allanor.kuaidi.entity.NearbyInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyPopupWindow;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寄件List
 */
public class CourierFragment extends BaseTitleFragment {

    /**
     * Created lazily by location(), getOO() or onActivityResult, and shared by all of them; the
     * handler dismisses it when a location or list result arrives.
     */
    private MyProgress progressDialog;
    /**
     * Registered in initData for login and logout broadcasts, while receiver is registered in
     * initView for collect broadcasts. Both deliver to the handler and are unregistered in
     * onDestroy.
     */
    private MyReceiver loginReceiver;
    private TextView tv_address;
    private ViewGroup ll_location, setAddress_layout;
    /**
     * Current search address. It stays null until a location fix succeeds or an address is picked,
     * and getOO() makes no request while it is null. Each 20000 reply overwrites its lat and lon
     * with the server's coordinates.
     */
    private AddressInfo addressInfo;
    private ListView lv;
    private SendsExpressAdatper adapter;
    private PullToRefreshView pull_refresh_view;
    private MyReceiver receiver;
    /**
     * Brand filter and also the cache key. "all" or a blank code means no brand, so getOO() then
     * sends neither brand nor count parameters.
     */
    private String expressCode = "all";
    /**
     * Tab value sent as the request type. It also decides which cache a reply fills: "cm" for
     * couriers, "shop" for shops. The tab listener and the 20012 result keep it in step with
     * is_selected_courier.
     */
    private String type = "cm";
    /**
     * Loaded in initData and used to colour the active and inactive tab labels.
     */
    private int color_deafault, color_selected;
    private ViewGroup view_topLayout, view_courier_layout, view_shop_layout, view_map_layout;
    private TextView view_courier, view_shop;
    private ImageView view_courier_icon, view_shop_icon;
    /**
     * Read from the stored location on a successful fix. getOO() sends them only while isWrite is
     * false.
     */
    private double latitude, longitude;
    /**
     * True after the user picks a different address in the address editor, which makes getOO()
     * send the address text instead of coordinates. A new location fix sets it back to false.
     */
    private boolean isWrite = false;
    private MyPopupWindow popupWindow;
    private MyCustom custom = null;
    /**
     * Marks a refetch started by a broadcast. While it is set, getOO() shows no progress dialog
     * and no missing-address toast, and a 20001 failure shows no error dialog. It is cleared after
     * each reply, or when getOO() gives up.
     */
    private boolean isReceiver = false;
    /**
     * Per-brand caches of parsed replies, keyed by expressCode. Login and logout clear only the
     * courier cache; a newly picked address clears both.
     */
    private HashMap<String, List<NearbyInfo>> map_courier = new HashMap<>();
    private HashMap<String, List<NearbyInfo>> map_shop = new HashMap<>();

    @Override
    protected String getTopTitle() {
        // Default title, shown until a brand is picked. onActivityResult replaces it with the
        // brand name.
        return "品牌筛选";
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Collect and uncollect broadcasts both go to the handler. The null check prevents a
        // second registration when the view is inflated again while this receiver is still
        // registered, since onDestroy is the only place it is unregistered.
        IntentFilter intentFilter = new IntentFilter("android_cancel_collect_action");
        intentFilter.addAction("android_ADD_collect_action");
        if (receiver == null) {
            receiver = new MyReceiver(handler);
            context.registerReceiver(receiver, intentFilter);
        }

        View view = inflater.inflate(R.layout.fragment_courier, null);
        ll_location = (ViewGroup) view.findViewById(R.id.ll_location);
        view_topLayout = (ViewGroup) view.findViewById(R.id.fragment_courier_topLayout);
        view_courier = (TextView) view.findViewById(R.id.view_courier);
        view_courier_icon = (ImageView) view.findViewById(R.id.view_courier_icon);
        view_courier_layout = (ViewGroup) view.findViewById(R.id.view_courier_layout);
        view_shop = (TextView) view.findViewById(R.id.view_shop);
        view_shop_icon = (ImageView) view.findViewById(R.id.view_shop_icon);
        view_shop_layout = (ViewGroup) view.findViewById(R.id.view_shop_layout);
        view_map_layout = (ViewGroup) view.findViewById(R.id.view_map_layout);

        tv_address = (TextView) view.findViewById(R.id.tv_sendsexpress_address);
        setAddress_layout = (ViewGroup) view.findViewById(R.id.setAddress);
        lv = (ListView) view.findViewById(R.id.lv_sendsexpress);
        pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was created.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        if (loginReceiver != null) {
            context.unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables swiping of the shared sliding menu whenever this list returns to the front.
        SlidingMenuActivity.mSlidingMenu.setSlidingEnabled(true);
    }

    @Override
    protected void setViewListener() {
        super.setViewListener();
        // Only the header pull is used: upward pulling is disabled, and a header pull refetches
        // the list with the current address, tab and brand.
        pull_refresh_view.disableScroolUp();
        pull_refresh_view.setTitle_text("下拉获取附近的网点和快递员");
        pull_refresh_view.setBool(true);
        pull_refresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The header is closed as soon as getOO() returns. The list is filled separately,
                // when the handler receives message 20000.
                getOO();
                pull_refresh_view.onHeaderRefreshComplete();
            }
        });

        setAddress_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setaddress();
            }
        });

        ll_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                location();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                NearbyInfo info = (NearbyInfo) arg0.getItemAtPosition(arg2);
                // Courier rows open the courier's web page, built from the name, mobile number and
                // brand. Shop rows open the shop page only when index_shop_id is non-blank and not
                // "0" and auth is exactly "1"; otherwise a toast says there is nothing more to
                // show. Rows of any other type do nothing.
                if ("cm".equals(info.getType())) {
                    Utility.onEvent(context, "courier_main_click", "type","快递员主页点击");
                    Intent intent = new Intent(context, LoadWebActivity2.class);
                    intent.putExtra("type", "courierMain");
                    intent.putExtra("url", Utility.appendCourierUrl(info.getName(),info.getMobile(),info.getBrand()));
                    startActivity(intent);
                } else if ("shop".equals(info.getType())) {
                    Utility.onEvent(context, "shop_main_click", "type","快递员列表网点主页点击");
                    String index_shop_id = info.getIndex_shop_id();
                    if (Utility.isBlank(index_shop_id)
                            || "0".equals(index_shop_id)
                            || !"1".equals(info.getAuth())) {
                        Utility.showToast(context, "该网点暂未提供其他信息");
                    } else {
                        Intent intent = new Intent(context,
                                LoadWebActivity2.class);
                        intent.putExtra("title", "网点主页");
                        intent.putExtra("type", "shopMain");
                        intent.putExtra("url", Utility.appendShopUrl(index_shop_id,info.getBrand()));
                        startActivity(intent);
                    }
                }
            }
        });

        view_courier_layout.setOnClickListener(textViewClickListener);
        view_shop_layout.setOnClickListener(textViewClickListener);
        view_map_layout.setOnClickListener(textViewClickListener);
    }

    /**
     * Shared by the courier tab, the shop tab and the map button. A tab click always sets type,
     * but it reruns matchDate() and recolours the tabs only when the selection actually changes,
     * so tapping the active tab has no visible effect. The map button passes the current address
     * and brand code to the map screen.
     */
    View.OnClickListener textViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_courier_layout:
                    type = "cm";
                    if (!is_selected_courier) {
                        Utility.onEvent(context, "nearBy_type", "type","快递员");
                        is_selected_courier = true;
                        matchDate();
                        view_courier.setTextColor(color_selected);
                        view_courier_icon
                                .setImageResource(R.mipmap.fragment_courier_courier2);
                        view_shop.setTextColor(color_deafault);
                        view_shop_icon.setImageResource(R.mipmap.fragment_courier_shop1);
                    }
                    break;

                case R.id.view_shop_layout:
                    type = "shop";
                    if (is_selected_courier) {
                        Utility.onEvent(context, "nearBy_type", "type","网点");
                        is_selected_courier = false;
                        matchDate();
                        view_shop.setTextColor(color_selected);
                        view_shop_icon.setImageResource(R.mipmap.fragment_courier_shop2);
                        view_courier.setTextColor(color_deafault);
                        view_courier_icon
                                .setImageResource(R.mipmap.fragment_courier_courier1);
                    }
                    break;

                case R.id.view_map_layout:
                    Utility.onEvent(context, "nearBy_type", "type","地图");
                    Intent intent = new Intent(context, NearByActivtiy.class);
                    intent.putExtra("AddressInfo", addressInfo);
                    intent.putExtra("expressCode", expressCode);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Tracks which tab is shown; it starts on couriers. matchDate() reads this flag, while the
     * request and the caching step read type.
     */
    private boolean is_selected_courier = true;

    @Override
    public void initData() {
        try {
            // Login and logout broadcasts reach the handler through this receiver. If registration
            // fails, the error is only printed and the list still loads.
            loginReceiver = new MyReceiver(handler);
            IntentFilter intentFilter = new IntentFilter("android_intent_login");
            intentFilter.addAction("android_intent_login_out");
            context.registerReceiver(loginReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        color_deafault = getResources().getColor(R.color.text3);
        color_selected = getResources().getColor(R.color.top_bg);
        view_courier.setTextColor(color_selected);
        // Both branches build the same empty adapter. The rows are filled later by matchDate(),
        // once data arrives.
        if (is_selected_courier) {
            adapter = new SendsExpressAdatper(context,
                    new ArrayList<NearbyInfo>());
        } else {
            adapter = new SendsExpressAdatper(context,
                    new ArrayList<NearbyInfo>());
        }
        lv.setAdapter(adapter);
        // With a network connection, loading begins with a location fix, and the rest of the chain
        // runs in the handler.
        if (Utility.isNetworkConnected(context)) {
            location();
        } else {
            Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
        }

    }


    /**
     * Receives location results (101010 and 101011), list replies (20000 and 20001) and the
     * MyReceiver broadcast codes. All cases run inside one try block, so an exception in any case
     * is printed and the rest of that case is skipped.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            try {
                switch (msg.what) {

                    // location succeeded
                    case 101010:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Uses the detailed location text first and falls back to the coarse
                        // address. If both are blank, nothing is updated and no request is made.
                        String location_address = sh.getLocationDetail();
                        if (Utility.isBlank(location_address)) {
                            location_address = sh.getLocationAddress();
                        }
                        if (!Utility.isBlank(location_address)) {
                            // A fresh fix replaces any typed address, so the next requests use
                            // coordinates again.
                            isWrite = false;
                            tv_address.setText(location_address);
                            // parseDouble throws on blank or malformed coordinates. The outer
                            // catch then skips building addressInfo and the call to getOO().
                            latitude = Double.parseDouble(sh.getLat());
                            longitude = Double.parseDouble(sh.getLng());
                            addressInfo = new AddressInfo();
                            addressInfo.setProvince(sh.getLocationProvince());
                            addressInfo.setCity(sh.getLocationCity());
                            addressInfo.setDetail(location_address);
                            addressInfo.setLat(sh.getLat());
                            addressInfo.setLon(sh.getLng());
                            getOO();
                        }
                        break;

                    // location failed
                    case 101011:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Utility.showToast(context, "定位失败");
                        break;

                    // nearby list loaded
                    case 20000:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // Expected reply: an object with a location holding lat and lng, and a
                            // result array whose entries each have a type of cm or shop plus the
                            // fields copied into NearbyInfo. optString returns an empty string for
                            // any missing field.
                            JSONObject js = new JSONObject(msg.obj.toString());
                            JSONObject location = js.optJSONObject("location");
                            String lat = location.optString("lat");
                            String lng = location.optString("lng");
                            // The server's coordinates replace those stored in addressInfo; the
                            // map screen receives this addressInfo later.
                            addressInfo.setLat(lat);
                            addressInfo.setLon(lng);
                            List<NearbyInfo> list_courier = new ArrayList<NearbyInfo>();
                            List<NearbyInfo> list_shop = new ArrayList<NearbyInfo>();
                            JSONArray result = js.optJSONArray("result");
                            if (result != null && result.length() != 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject n = result.getJSONObject(i);
                                    // This local type hides the field only inside the loop. After
                                    // the loop, type again means the current tab.
                                    String type = n.optString("type");
                                    NearbyInfo info = new NearbyInfo(
                                            n.optString("index_shop_id"),
                                            n.optString("home_shop_id"),
                                            n.optString("nohome_shop_id"),
                                            n.optString("name"),
                                            n.optString("brand"),
                                            n.optString("address"),
                                            n.optString("coord_address"),
                                            n.optString("shop_name"),
                                            n.optString("is_reg"),
                                            n.optString("auth"),
                                            n.optString("mobile"),
                                            n.optString("amap_lat"),
                                            n.optString("amap_lng"),
                                            n.optString("weight"),
                                            n.optString("create_at"),
                                            n.optString("distance"),
                                            n.optString("type"),
                                            n.optString("favorite_id"),
                                            n.optString("support_express"));

                                    // Courier entries also carry an online state and an id.
                                    // Entries of any type other than cm or shop are dropped.
                                    if ("cm".equals(type)) {

                                        String is_online = n.optString("is_online");
                                        String courierId = n.optString("id");
                                        info.setIs_online(is_online);
                                        info.setCourierId(courierId);
                                        list_courier.add(info);

                                    } else if ("shop".equals(type)) {
                                        list_shop.add(info);
                                    }
                                }
                            }
                            // Only the list for the current tab is cached, under the current brand
                            // code; the other list built above is discarded. Example: on the shop
                            // tab with brand "all", map_shop stores the shop entries under "all"
                            // and the courier entries are not kept.
                            if ("cm".equals(type)) {
                                map_courier.put(expressCode, list_courier);
                            } else {
                                map_shop.put(expressCode, list_shop);
                            }
                            // getSearchResult() then reaches matchDate(), which now finds the
                            // cache key and therefore does not fetch again.
                            getSearchResult(addressInfo);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // The silent-refetch flag is cleared whether or not parsing succeeded.
                        isReceiver = false;
                        break;

                    // Collect changes trigger a silent refetch with the same address, tab and
                    // brand.
                    case MyReceiver.CANCEL_COLLECT_CODE:
                        Log.i("sendsExpressActivity", "接收到用户取消收藏广播");
                        try {
                            isReceiver = true;
                            getOO();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MyReceiver.ADD_COLLECT_CODE:
                        Log.i("sendsExpressActivity", "接收到用户收藏的广播");
                        try {
                            isReceiver = true;
                            getOO();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MyReceiver.LOGIN_CODE:
                        // Only the courier cache is dropped. The silent refetch runs at once only
                        // when type is cm; otherwise the next switch to the courier tab misses the
                        // cache and fetches then.
                        map_courier.clear();
                        if ("cm".equals(type)) {
                            isReceiver = true;
                            getOO();
                        }
                        break;

                    case MyReceiver.LOGOUT_CODE:
                        map_courier.clear();
                        if ("cm".equals(type)) {
                            isReceiver = true;
                            getOO();
                        }
                        break;

                    // nearby list request failed
                    case 20001:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A failure during a silent refetch only clears the flag. Otherwise, a
                        // non-blank error text is shown in a dialog.
                        if (!isReceiver) {
                            if (msg.obj != null &&
                                    !Utility.isBlank(msg.obj.toString())) {
                                showErrorMessageDialog(msg.obj.toString());
                            }
                        }else {
                            isReceiver = false;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the cached list for the current tab and brand. On a miss, it blanks the list and calls
     * getOO(); the reply fills the cache, so the second call made through getSearchResult() hits
     * it. A cached list that is empty shows a no-match toast for the current tab.
     */
    private void matchDate() {
        if (is_selected_courier) {
            if (!map_courier.containsKey(expressCode)) {
                adapter.setList(new ArrayList<NearbyInfo>());
                getOO();
            } else {
                List<NearbyInfo> list = map_courier.get(expressCode);
                adapter.setList(list);
                if (list == null || list.size() == 0) {
                    Utility.showToast(context, "对不起，没有匹配的快递员！");
                }
            }
        } else {
            if (!map_shop.containsKey(expressCode)) {
                adapter.setList(new ArrayList<NearbyInfo>());
                getOO();
            } else {
                List<NearbyInfo> list = map_shop.get(expressCode);
                adapter.setList(list);
                if (list == null || list.size() == 0) {
                    Utility.showToast(context, "对不起，没有匹配的网点！");
                }
            }
        }
    }


    /**
     * Builds and posts the nearby/getlist request. It needs a network connection and a non-null
     * addressInfo; otherwise it shows a toast (the address toast is skipped for silent refetches)
     * and clears isReceiver. The location is sent as address text when isWrite is set, and as lng
     * and lat otherwise.
     */
    public void getOO() {
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
            isReceiver = false;
        } else {
            if (addressInfo == null) {
                if (!isReceiver) {
                    Utility.showToast(context, "请输入地址！");
                }
                isReceiver = false;
                return;
            }
            if (progressDialog == null) {
                progressDialog = new MyProgress(context);

            }
            // A silent refetch shows no dialog, so the list changes without blocking the screen.
            if (!isReceiver) {
                progressDialog.setContent("加载中...");
                progressDialog.show();
            }
            JSONObject param = new JSONObject();
            try {
                param.put("sname", "nearby/getlist");
                param.put("pr", "6");
                if (isWrite) {
                    param.put("address", addressInfo.getDetail());
                } else {
                    param.put("lng", longitude);
                    param.put("lat", latitude);
                }
                param.put("uid", sh.getUserId());
                param.put("type", type);
                // A specific brand also requests 20 couriers and 20 shops. With "all" or a blank
                // code, neither the brand nor the counts are sent.
                if (!Utility.isBlank(expressCode) && !"all".equals(expressCode)) {
                    param.put("brand", expressCode);
                    param.put("cm_num", "20");
                    param.put("shop_num", "20");
                }
                // The reply is delivered to this fragment's handler as message 20000 or 20001.
                DataMgr.getInstance(context).getNewData(param, handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates an adapter if none exists yet, then refreshes the rows from the cache through
     * matchDate(). disableScroolDown is applied only when rows are shown; an empty result leaves
     * the pull view unchanged.
     */
    public void getSearchResult(AddressInfo addressInfo) {
        if (adapter == null) {
            if (is_selected_courier) {
                adapter = new SendsExpressAdatper(context,
                        new ArrayList<NearbyInfo>());
            } else {
                adapter = new SendsExpressAdatper(context,
                        new ArrayList<NearbyInfo>());
            }
            lv.setAdapter(adapter);
        }
        matchDate();
        List<NearbyInfo> list = adapter.getDataList();
        if (list.size() != 0) {
            pull_refresh_view.disableScroolDown();
        }
    }

    /**
     * Shows the locating dialog and asks app for a location fix. The result reaches the handler as
     * 101010 or 101011.
     */
    public void location() {
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
        } else {
            if (progressDialog == null) {
                progressDialog = new MyProgress(context);
            }
            progressDialog.setContent("定位中...");
            progressDialog.show();
            Log.i("iii", "快递员列表调用定位");
            app.location(handler);
        }
    }

    /**
     * Opens the address editor with the current address. The request code is also stored in
     * SlidingMenuActivity.requestCode, as it is for every screen this fragment opens for a result.
     */
    private void setaddress() {
        Utility.onEvent(context, "extractor_address_alter", "type","取件地址修改");
        Intent intent = new Intent();
        intent.putExtra("AddressInfo", addressInfo);
        intent.setClass(context, AddressActivity.class);
        startActivityForResult(intent, 2001);
        SlidingMenuActivity.requestCode = 2001;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from the address editor (2001), the brand picker (20011) and the
        // time-and-price screen (20012). Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2001) {
                // A returned address replaces addressInfo even when no reload follows. A reload
                // happens only when the new detail is non-blank and differs from the previous one;
                // requests then switch to the typed address, and both caches and the list are
                // cleared.
                AddressInfo mAddressInfo = (AddressInfo) data.getSerializableExtra("AddressInfo");
                if (mAddressInfo != null) {
                    String address = mAddressInfo.getDetail();
                    String detail = "";
                    if (addressInfo != null) {
                        detail = addressInfo.getDetail();
                    }
                    addressInfo = mAddressInfo;
                    if (!Utility.isBlank(address)) {
                        if (!address.equals(detail)) {
                            isWrite = true;
                            tv_address.setText(address);
                            // When no dialog exists yet, it is only created here; getOO() shows it
                            // because this refetch is not silent.
                            if (progressDialog == null) {
                                progressDialog = new MyProgress(context);
                                progressDialog.setContent("加载中...");
                            } else {
                                progressDialog.show();
                            }
                            map_courier.clear();
                            map_shop.clear();
                            adapter.setList(new ArrayList<NearbyInfo>());
                            getOO();
                        }
                    }
                }
            } else if (requestCode == 20011) {
                custom = (MyCustom) data.getSerializableExtra("MyCustom");
                if (custom != null) {
                    // Picking the same brand again does nothing. The title removes 物流, 快递 and 速递
                    // from the brand name, and any name containing 品牌 resets the title to the
                    // default. For example, XX快递 becomes XX.
                    if (!expressCode.equals(custom.getExpressCode())) {
                        expressCode = custom.getExpressCode();
                        if (!Utility.isBlank(expressCode)) {
                            String expressName = custom.getExpressName();
                            if (!Utility.isBlank(expressName)) {
                                if (expressName.contains("物流")) {
                                    expressName = expressName.replace("物流", "");
                                }
                                if (expressName.contains("快递")) {
                                    expressName = expressName.replace("快递", "");
                                }
                                if (expressName.contains("速递")) {
                                    expressName = expressName.replace("速递", "");
                                }
                                if (expressName.contains("品牌")) {
                                    expressName = "品牌筛选";
                                }
                                title.setText(expressName);
                            }
                            //开始匹配
                            matchDate();
                        }
                    }
                }

            } else if (requestCode == 20012) {
                // performClick runs the tab listener before the flags below are set, so if the
                // shop tab was showing, it switches tabs and calls matchDate() with the new brand.
                // The lines that follow force the courier tab, blank the list and the address, and
                // start a new location fix, which then issues a fresh request.
                expressCode = data.getStringExtra("expressCode");
                title.setText(AllInterface.getExpressNoStr(expressCode));
                view_courier_layout.performClick();
                type = "cm";
                is_selected_courier = true;
                adapter.setList(new ArrayList<NearbyInfo>());
                view_courier.setTextColor(color_selected);
                view_courier_icon
                        .setImageResource(R.mipmap.fragment_courier_courier2);
                view_shop.setTextColor(color_deafault);
                view_shop_icon.setImageResource(R.mipmap.fragment_courier_shop1);
                tv_address.setText("");
                location();
            }
        }
    }

    /**
     * Fades the top layout in or out over 500 ms, but only while the adapter has rows and only
     * when the visibility actually changes. For a fade-out, the view is set to GONE before the
     * animation starts.
     */
    private void showLayout(boolean bool) {

        if (adapter == null) {
            return;
        }
        if (adapter.getDataList() == null || adapter.getDataList().size() == 0) {
            return;
        }
        view_topLayout.getMeasuredHeight();
        if (bool && view_topLayout.getVisibility() != View.VISIBLE) {
            // 显示
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            view_topLayout.setVisibility(View.VISIBLE);
            view_topLayout.startAnimation(anim);

        } else if (!bool && view_topLayout.getVisibility() == View.VISIBLE) {
            // 隐藏
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            view_topLayout.setVisibility(View.GONE);
            view_topLayout.startAnimation(anim);
        }
    }

    @Override
    protected void LeftImgClick() {
        super.LeftImgClick();
        // The left title image opens the shared sliding menu.
        SlidingMenuActivity.mSlidingMenu.showMenu();
    }

    @Override
    protected int getRightImgResource1() {
        return R.mipmap.icon_search_courier;
    }

    /**
     * The popup is built on first use and reused after that. Each choice logs an event, opens its
     * screen and closes the popup. Only the time-and-price screen is opened for a result (20012),
     * and the favourites entry goes to the login screen first when the stored user id is empty.
     */
    @Override
    protected void rightImgClick1() {
        super.rightImgClick1();
        if (popupWindow == null) {
            String[] strings = new String[]{"查时效和价格", "快递电话大全", "查询快递员", "收藏的快递员"};
            popupWindow = new MyPopupWindow(context, strings, 0.35f,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            switch (arg2) {
                                case 0:
                                    Utility.onEvent(context,"aging_price", "type", "时效价格");
                                    Intent intent = new Intent();
                                    intent.setClass(context, AgingPriceActivity.class);
                                    startActivityForResult(intent, 20012);
                                    SlidingMenuActivity.requestCode = 20012;
                                    break;

                                case 1:
                                    Utility.onEvent(context,"express_all_call", "type", "快递电话大全");
                                    Intent in = new Intent();
                                    in.putExtra("type", "call");
                                    in.setClass(context, ExpressFirmActivity.class);
                                    startActivity(in);
                                    break;

                                case 2:
                                    Utility.onEvent(context, "aging_price", "type", "查询快递员");
                                    startActivity(new Intent(context,SearchCourierActivity.class));
                                    break;

                                case 3:
                                    if (sh.getUserId().equals("")) {
                                        Intent intent1 = new Intent();
                                        intent1.putExtra("service", "collectCourier");
                                        intent1.setClass(context, LoginActivity.class);
                                        startActivity(intent1);
                                    } else {
                                        startActivity(new Intent(context,CollectCourierActivity.class));
                                    }
                                    break;
                            }
                            popupWindow.dismiss();
                        }
                    });
        }
        popupWindow.showAsDropDown(top_layout, 0, 0);
    }

    @Override
    protected int getTitleImgResource() {
        return R.mipmap.icon_arrow_down;
    }

    /**
     * Tapping the title opens the brand picker in nearBy mode, passing the last chosen brand if
     * there is one. The choice comes back as request 20011.
     */
    @Override
    protected void titleClick() {
        Intent intent = new Intent(context, ExpressFirmActivity.class);
        if (custom != null) {
            intent.putExtra("MyCustom", custom);
        }
        intent.putExtra("type", "nearBy");
        startActivityForResult(intent, 20011);
        SlidingMenuActivity.requestCode = 20011;
    }

}
