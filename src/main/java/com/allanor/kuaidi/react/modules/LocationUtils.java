/*
 * Turns the last stored latitude and longitude into a province, city, district and street address
 * for JavaScript. getLocationInfo reads the coordinates through SExpressSpf and rejects at once
 * when either is empty. Otherwise it starts an asynchronous reverse-geocode query. The listener
 * resolves the promise with a JSON string, or rejects it with the same location-service message,
 * and then clears the module's references to the search object and the listener.
 */
package com.allanor.kuaidi.react.modules;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.allanor.kuaidi.SExpressSpf;
import com.allanor.kuaidi.utils.LatitudeAndLongitude;
import com.allanor.kuaidi.util.Utility;

public class LocationUtils extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;

    /**
     * Holds the search in progress. A new call overwrites it, and destroyAmap clears it after each
     * reply.
     */
    private GeocodeSearch mgGeocodeSearch;
    private String errMsg = "无法定位，因为您的设备没有启用定位服务，请到设置中启用";
    public static final String ModuleName = "LocationUtils";
    public LocationUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    private GeocodeSearch.OnGeocodeSearchListener geoListener = null;
    @ReactMethod
    public void getLocationInfo(ReadableMap params, final Promise promise) {

        final LatitudeAndLongitude lalo = SExpressSpf.getLatitudeOrLongitude(context);
        // Both coordinates are stored as strings and are parsed with Double.parseDouble just
        // below, with latitude first.
        if (Utility.isEmpty(lalo.getLatitude()) || Utility.isEmpty(lalo.getLongitude())) {
            promise.reject("1",errMsg,null);
            return;
        }
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(lalo.getLatitude()), Double.parseDouble(lalo.getLongitude()));
        // 设置查询精度
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
        geoListener = new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // A null result and an empty address both end in the rejection branch, with code
                // "1" and errMsg.
                RegeocodeAddress addressComponent=regeocodeResult==null?null:regeocodeResult.getRegeocodeAddress();
                if (!Utility.isEmpty(addressComponent)) {
                    com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                    //省
                    obj.put("province",addressComponent.getProvince());
                    //市
                    obj.put("city",addressComponent.getCity());
                    //区县
                    obj.put("area",addressComponent.getDistrict());
                    //纬度
                    obj.put("latitude",lalo.getLatitude());
                    //经度
                    obj.put("longitude",lalo.getLongitude());
                    //街道
                    int index = addressComponent.getFormatAddress().indexOf(addressComponent.getDistrict()) + addressComponent.getDistrict().length();
                    // The street part is whatever follows the district in the formatted address.
                    // For "浙江省杭州市西湖区文三路" with the district "西湖区", indexOf gives 6 and the length
                    // is 3, so index is 9 and the substring is "文三路".
                    obj.put("address",addressComponent.getFormatAddress().substring(index));

                    // Resolves with a JSON string, not a map, so JavaScript must parse it to read
                    // the fields.
                    promise.resolve(obj.toJSONString());
                } else {
                    promise.reject("1",errMsg,null);
                }
                // Runs after both the resolve branch and the reject branch, so the references are
                // cleared once each reply arrives.
                destroyAmap();
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // No forward-geocode query is started in this class, so this callback only clears
                // the references.
                destroyAmap();
            }
        };
        // Each request gets its own search object with its own listener.
        final GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(geoListener);
        mgGeocodeSearch = search;
        // 异步查询
        search.getFromLocationAsyn(query);

    }

    /**
     * Only drops the two references. It does not cancel or otherwise release the search object.
     */
    private void destroyAmap() {
        mgGeocodeSearch=null;
        geoListener=null;
    }
    @Override
    public String getName() {
        return ModuleName;
    }
}
