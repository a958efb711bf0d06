/*
 * Shows nearby couriers and shops on an AMap 2D map around one address, and lets the user pick a
 * different address. Setup either takes an AddressInfo passed in the intent or asks
 * app.location(handler) for a fix. The handler turns a successful fix into addressInfo and calls
 * getOO. getOO posts a "nearby/getlist" request and parses the reply into infos. getSearchResult
 * then redraws all markers, and onMapLoaded fits the camera to them. getInfoContents builds each
 * marker's window from the object stored on the marker. Tapping the location window starts
 * AddressActivity for request code 1, and onActivityResult re-queries when the detail text
 * changes.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.entity.NearbyInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInfoWindow returns null, so the map draws its default window frame and fills it with the view
 * from getInfoContents.
 */
public class NearByActivtiy extends TopBaseActivity implements AMap.InfoWindowAdapter, AMap.OnMapLoadedListener {
    private MapView mMapView;
    private AMap aMap;
    private Button bt_location;

    /**
     * One dialog is shared by locating and loading and is created lazily wherever it is first
     * needed; the handler and both HTTP callbacks dismiss it.
     */
    private MyProgress myProgress;

    // 存放全部覆盖物
    private List<Marker> markers;

    // 选中的覆盖物
    private Marker mMarker = null;

    // 全局的覆盖物对应的inflater
    private LayoutInflater inflater;

    /**
     * Address the nearby query is built from, set from the intent, a location fix or the
     * AddressActivity result; getOO and getSearchResult dereference it, so it must be non-null
     * before either runs.
     */
    private AddressInfo addressInfo;

    /**
     * Hidden by the timer in setViews about 300 ms after setup.
     */
    private ViewGroup float_layout;

    /**
     * Message code for hiding float_layout; it is also the one code that leaves the progress
     * dialog open in dispatchMessage, unlike the location codes 101010 and 101011.
     */
    private final int dismiss_float_layout = 10;

    // 默认定位
    BitmapDescriptor bitmap_location;

    // 附近的网点图标
    BitmapDescriptor bitmap_shop;
    // 附近的快递员图标
    BitmapDescriptor bitmap_cm;

    // 快递品牌code
    private String expressCode;

    @Override
    protected int getLayoutID() {
        return R.layout.act_nearby;
    }

    @Override
    protected String getTopTitle() {
        return "我的周边";
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);

        mMapView = (MapView) findViewById(R.id.courierWhere_mapView);
        // The map view must receive onCreate with the saved state before getMap is used; the other
        // lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();

            // 获得UiSettings类
            UiSettings mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(true);
            mUiSettings.setScaleControlsEnabled(true);
        }

        bt_location = (Button) findViewById(R.id.bt_location);
        float_layout = (ViewGroup) findViewById(R.id.float_layout);

        // 视图（添加InfoWindow）
        inflater = LayoutInflater.from(this);
        // 定位的覆盖物
        bitmap_location = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_location);
        // 网点的覆盖物
        bitmap_shop = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_shop);
        // 快递员的覆盖物
        bitmap_cm = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_cm);

        // getSearchResult and onMapLoaded iterate this list, so it has to exist before any result
        // arrives.
        markers = new ArrayList<>();
    }

    @Override
    protected void setViews() {
        super.setViews();
        // 注册map点击事件
        try {
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    // mMarker is the last tapped marker, or the location marker after a redraw, so
                    // a tap on empty map closes its window.
                    if (mMarker != null) {
                        mMarker.hideInfoWindow();
                    }
                }
            });
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker arg0) {
                    // Remembered so the map click listener can hide this marker's window later.
                    mMarker = arg0;
                    // Returning false keeps the map's default marker handling, which opens the
                    // info window built by getInfoContents.
                    return false;
                }
            });

            // 信息窗点击监听
            aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker arg0) {

                }
            });
            aMap.setInfoWindowAdapter(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bt_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (myProgress == null) {
                        // Created here if neither setup nor an earlier request has made one yet.
                        myProgress = new MyProgress(context);
                    }
                    myProgress.setContent("定位中");
                    myProgress.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("iii", "nearbyActivity调用定位");
                // The result comes back as message 101010 or 101011 on the handler.
                app.location(handler);

            }
        });

        addressInfo = (AddressInfo) getIntent().getSerializableExtra("AddressInfo");
        expressCode = getIntent().getStringExtra("expressCode");
        // A passed-in address skips locating and queries at once; otherwise locating runs first
        // and the query follows from the handler.
        if (addressInfo != null) {
            getOO();
        } else {
            if (myProgress == null) {
                myProgress = new MyProgress(context);
            }
            myProgress.setContent("定位中");
            myProgress.show();
            app.location(handler);
        }

        // TimerTask runs off the UI thread, so it only posts a message and the view is changed
        // inside the handler; cancelling ends the timer thread after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(dismiss_float_layout);
                timer.cancel();
            }
        }, 300);

    }

    /**
     * Rebuilt by each successful getOO reply and read by getSearchResult; a failed reply leaves
     * the previous entries in place.
     */
    private List<NearbyInfo> infos = new ArrayList<NearbyInfo>();

    Handler handler = new Handler() {
        // Every message on this handler except the delayed float-layout message dismisses the
        // progress dialog first. The isDestroy check only guards the UI work after that.
        public void dispatchMessage(android.os.Message msg) {
            if (myProgress != null && msg.what != dismiss_float_layout) {
                myProgress.dismiss();
            }
            if (isDestroy)
                return;
            switch (msg.what) {
                case 101010:
                    // The detailed location text is preferred, with the coarse address as
                    // fallback; if both are blank the fix is treated as a failure.
                    String address = sh.getLocationDetail();
                    if (Utility.isBlank(address)) {
                        address = sh.getLocationAddress();
                    }
                    if (!Utility.isBlank(address)) {
                        addressInfo = new AddressInfo();
                        addressInfo.setProvince(sh.getLocationProvince());
                        addressInfo.setCity(sh.getLocationCity());
                        addressInfo.setDetail(address);
                        addressInfo.setLat(sh.getLat());
                        addressInfo.setLon(sh.getLng());
                        // 根据定位地址获取快递员和网点列表
                        getOO();
                    } else {
                        Utility.showToast(context, "定位失败，请稍后再试");
                    }
                    break;
                case 101011:
                    Utility.showToast(context, "定位失败，请稍后再试");
                    break;
                case dismiss_float_layout:
                    float_layout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 在地图上显示周边快递员、网点以及当前位置
     *
     * @param address 当前地址
     */
    public void getSearchResult(AddressInfo address) {
        try {
            // A null argument is replaced with a new AddressInfo so its getters can be called
            // below.
            if (address == null) {
                address = new AddressInfo();
            }
            if (aMap == null) {
                return;
            }
            // 清除全部覆盖物
            for (Marker m : markers) {
                m.remove();
            }
            aMap.clear();
            markers.clear();
            if (infos.size() > 0) {
                for (int i = 0; i < infos.size(); i++) {
                    NearbyInfo info = infos.get(i);
                    // Entries whose latitude is blank or "0" have no usable position and get no
                    // marker.
                    if (Utility.isBlank(info.getLat()) || "0".equals(info.getLat())) {
                        continue;
                    }
                    LatLng ll = new LatLng(Double.parseDouble(info.getLat()), Double.parseDouble(info.getLng()));
                    MarkerOptions oo = new MarkerOptions().position(ll).title("微快递").snippet("微快递");
                    // Type "cm" gets the courier icon; every other type gets the shop icon.
                    if ("cm".equals(info.getType())) {
                        oo.icon(bitmap_cm);
                    } else {
                        oo.icon(bitmap_shop);
                    }
                    final Marker addMarker = aMap.addMarker(oo);
                    // The NearbyInfo stored here lets getInfoContents choose the courier or shop
                    // layout for this marker.
                    addMarker.setObject(info);
                    markers.add(addMarker);
                }
            }
            String lat = address.getLat();
            String lng = address.getLon();
            LatLng ll = null;
            // Without coordinates, a known detail text triggers a fresh fix and returns early, so
            // no location marker or camera move happens until the handler runs getOO again.
            if (Utility.isBlank(lat) || Utility.isBlank(lng)) {
                // 没有经纬度但有详细地址时，重新定位
                if (!Utility.isBlank(address.getDetail())) {
                    app.location(handler);
                    Log.i("iii", "nearbyActivity调用定位");
                    return;
                }
                // These writes go to the field; in the call from getOO the field and the argument
                // are the same object. Parse failures on the stored values land in the catch
                // below.
                addressInfo.setDetail(sh.getLocationAddress());
                addressInfo.setLat(sh.getLat());
                addressInfo.setLon(sh.getLng());
                double latitude = Double.parseDouble(sh.getLat());
                double longitude = Double.parseDouble(sh.getLng());
                ll = new LatLng(latitude, longitude);
            } else {
                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lng);
                ll = new LatLng(latitude, longitude);
            }
            MarkerOptions oo = new MarkerOptions().icon(bitmap_location).position(ll).title("您的位置")
                    .snippet("您的位置");
            // The location marker becomes mMarker, and its object is the detail string that
            // getInfoContents shows for non-NearbyInfo markers.
            mMarker = aMap.addMarker(oo);
            mMarker.setObject(addressInfo.getDetail());
            markers.add(mMarker);
            // Called directly to fit the camera after the redraw.
            onMapLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //地图加载完成事件监听
    @Override
    public void onMapLoaded() {
        // Bounds grow to include every marker, and the camera moves to show them all with 10
        // pixels of padding.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker m : markers) {
            builder.include(m.getPosition());
        }
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    }

    public void getOO() {
        // Without a network the request is skipped and the map is left as it is.
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
            return;
        } else {
            if (myProgress == null) {
                myProgress = new MyProgress(context);
            }
            myProgress.setContent("加载中...");
            myProgress.show();
            HttpHelper httpHelper = new HttpHelper(context, new HttpHelper.OnResultListener() {

                @Override
                public void onSuccess(String result, String sname) {
                    if (myProgress != null) {
                        myProgress.dismiss();
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
                        // Only code "0" counts as success; any other code shows the server's msg
                        // text and keeps the current markers.
                        if ("0".equals(code)) {
                            JSONObject data = json.getJSONObject("data");
                            JSONObject location = data.optJSONObject("location");
                            // When the request was sent as text, the server's coordinates are
                            // copied into addressInfo so getSearchResult can place the location
                            // marker.
                            if (location != null) {
                            String lat = location.optString("lat");
                            String lng = location.optString("lng");
                            addressInfo.setLat(lat);
                            addressInfo.setLon(lng);
                            }
                            if (infos != null) {
                                // The list is emptied only on a successful reply, so a new result
                                // fully replaces the old one.
                                infos.clear();
                            }
                            JSONArray results = data.optJSONArray("result");
                            if (results != null && results.length() != 0) {
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject n = results.getJSONObject(i);
                                    // Arguments are passed by position, so their order must match
                                    // NearbyInfo's constructor parameters; missing keys become
                                    // empty strings through optString.
                                    NearbyInfo info = new NearbyInfo(n.optString("index_shop_id"),
                                            n.optString("home_shop_id"), n.optString("nohome_shop_id"), n.optString("name"), n.optString("brand"),
                                            n.optString("address"), n.optString("coord_address"), n.optString("shop_name"),
                                            n.optString("is_reg"), n.optString("auth"),
                                            n.optString("mobile"), n.optString("amap_lat"),
                                            n.optString("amap_lng"), n.optString("weight"),
                                            n.optString("create_at"), n.optString("distance"), n.optString("type"), n.optString("favorite_id"), n.optString("support_express")
                                    );
                                    infos.add(info);
                                }
                            }
                            // An empty result is still drawn, which clears the old markers and
                            // leaves only the location marker.
                            if (infos.size() == 0) {
                                Utility.showToast(context, "抱歉，暂时找不到快递员和网点!");
                            }

                            // Redrawing happens only after infos is fully rebuilt, since
                            // getSearchResult reads it.
                            getSearchResult(addressInfo);
                        } else {
                            Utility.showToast(context, json.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int errorCode, String sname) {
                    // A failed request leaves infos and the markers unchanged.
                    if (myProgress != null) {
                        myProgress.dismiss();
                    }
                    Utility.showToast(context, "抱歉，暂时找不到快递员和网点!");
                }
            });

            JSONObject data = new JSONObject();
            try {
                // Coordinates are sent when both are present; otherwise the detail text is sent
                // and the server's returned location fills the coordinates.
                data.put("sname", "nearby/getlist");
                data.put("pr", "6");
                String lng = addressInfo.getLon();
                String lat = addressInfo.getLat();
                if (Utility.isBlank(lng) || Utility.isBlank(lat)) {
                    data.put("address", addressInfo.getDetail());
                } else {
                    data.put("lng", lng);
                    data.put("lat", lat);
                }
                data.put("uid", sh.getUserId());
                // A brand filter with counts of 20 is added only for a non-blank code other than
                // "all"; otherwise every brand is requested.
                if (!Utility.isBlank(expressCode) && !"all".equals(expressCode)) {
                    data.put("brand", expressCode);
                    data.put("cm_num", "20");
                    data.put("shop_num", "20");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is sent here; onSuccess and onFail above run when it completes.
            httpHelper.getNewPart(data);
        }
    }

    /**
     * 地址选择界面返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in the location marker's window.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AddressInfo address = (AddressInfo) data.getSerializableExtra("AddressInfo");
            if (address != null) {
                String detail_address = address.getDetail();
                String new_detail = "";
                // The old detail is read before addressInfo is replaced, so the change check below
                // compares old and new text.
                if (addressInfo != null) {
                    new_detail = addressInfo.getDetail();
                }

                addressInfo = address;
                // 判断地址是否有更新
                if (!Utility.isBlank(detail_address) && !detail_address.equals(new_detail)) {
                    // A newly created dialog is not shown here, but getOO sets its text and shows
                    // it anyway.
                    if (myProgress == null) {
                        myProgress = new MyProgress(context);
                        myProgress.setContent("加载中...");
                    } else {
                        myProgress.show();
                    }
                    // Clearing the coordinates makes getOO send the new text address, so the
                    // server locates it instead of the old point being reused.
                    addressInfo.setLat("");
                    addressInfo.setLon("");
                    // 根据地址重新获取周边
                    getOO();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view must follow the activity lifecycle to pause and resume its rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed before the three marker bitmaps are recycled; a failure while
        // recycling is only logged.
        mMapView.onDestroy();
        try {
            bitmap_location.recycle();
            bitmap_cm.recycle();
            bitmap_shop.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    /* ------------------------自定义覆盖物信息详情开始------------------------------ */

    @Override
    public View getInfoContents(Marker marker) {

        // The object is a NearbyInfo for courier and shop markers, or the detail string set on the
        // location marker.
        Object obj = marker.getObject();
        View v;
        if (obj instanceof NearbyInfo) {
            final NearbyInfo info = (NearbyInfo) obj;
            // Courier windows show brand and name, open the courier page on tap, and dial from the
            // phone icon.
            if ("cm".equals(info.getType())) {
                v = inflater.inflate(R.layout.view_map_courier, null);
                ViewGroup vg = (ViewGroup) v.findViewById(R.id.markerCourier_layout);
                TextView tv_marker_brand = (TextView) v.findViewById(R.id.tv_markerCourier_brand);
                TextView tv_marker_name = (TextView) v.findViewById(R.id.tv_markerCourier_name);
                ImageView iv_phone = (ImageView) v.findViewById(R.id.iv_markerCourier_phone);
                // The brand code is turned into display text by AllInterface.getExpressNoStr.
                tv_marker_brand.setText(AllInterface.getExpressNoStr(info.getBrand()));
                tv_marker_name.setText(info.getName());
                vg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utility.onEvent(context, "courier_main_click", "type", "附近地图快递员主页点击");
                        Intent intent = new Intent(context, LoadWebActivity2.class);
                        String phone = info.getMobile();
                        String name = info.getName();
                        String brand = info.getBrand();
                        intent.putExtra("type", "courierMain");
                        // The courier page URL is built from name, phone and brand.
                        intent.putExtra("url", Utility.appendCourierUrl(name, phone, brand));
                        startActivity(intent);
                    }
                });
                iv_phone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map_value = new HashMap<String, String>();
                        map_value.put("type", "快递员");
                        MobclickAgent.onEvent(context, "call_courier_list", map_value);
                        // Only courier calls update the per-number call count in DataMgr; the shop
                        // branch below does not.
                        DataMgr.getInstance(context).addOrGetPhoneCallCount(info.getMobile(), "add");// 记录拨打次数
                        String phone = AllInterface.formatCall(info.getMobile());
                        Utility.callPhone(context, phone);
                    }
                });


            } else {
                v = inflater.inflate(R.layout.view_map_shop, null);
                ViewGroup vg = (ViewGroup) v.findViewById(R.id.markerShop_layout);
                TextView tv_marker_brand = (TextView) v.findViewById(R.id.markerShop_brand);
                TextView tv_marker_name = (TextView) v.findViewById(R.id.markerShop_name);
                ImageView iv_phone = (ImageView) v.findViewById(R.id.markerShop_phone);
                View jiantou = v.findViewById(R.id.markerShop_jiantou);
                tv_marker_brand.setText(AllInterface.getExpressNoStr(info.getBrand()));
                tv_marker_name.setText(info.getName());
                String index_shop_id = info.getIndex_shop_id();
                // A shop gets a clickable page link and a visible arrow only if index_shop_id is
                // non-blank, not "0" and auth is "1"; for example id "0" with auth "1" hides the
                // arrow and sets no click listener.
                if ((!Utility.isBlank(index_shop_id) && !"0".equals(index_shop_id))
                        && "1".equals(info.getAuth())) {
                    jiantou.setVisibility(View.VISIBLE);
                    vg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.onEvent(context, "shop_main_click", "type", "附近地图网点主页点击");
                            Intent intent = new Intent(context, LoadWebActivity2.class);
                            intent.putExtra("title", "网点主页");
                            intent.putExtra("type", "shopMain");
                            // The shop page URL is built from the shop id and brand.
                            intent.putExtra("url", Utility.appendShopUrl(index_shop_id, info.getBrand()));
                            startActivity(intent);
                        }
                    });
                } else {
                    jiantou.setVisibility(View.GONE);
                }
                // 点击打电话按钮
                iv_phone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map_value = new HashMap<String, String>();
                        map_value.put("type", "网点");
                        MobclickAgent.onEvent(context, "call_courier_list", map_value);
                        // The number is formatted by AllInterface.formatCall before dialing.
                        String phone = AllInterface.formatCall(info.getMobile());
                        Utility.callPhone(context, phone);
                    }
                });
            }
        } else {
            // 定位覆盖物
            v = inflater.inflate(R.layout.view_map_location, null);
            TextView tv_address = (TextView) v.findViewById(R.id.tv_marker_address);
            tv_address.setText(obj.toString());

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The current address goes along to the picker screen.
                    intent.putExtra("AddressInfo", addressInfo);
                    intent.setClass(context, AddressActivity.class);
                    startActivityForResult(intent, 1);

                }
            });
        }
        return v;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        // Null tells the map to keep its default frame and call getInfoContents for the content.
        return null;
    }
    /* ------------------------自定义覆盖物信息详情结束------------------------------ */

}
