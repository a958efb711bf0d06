/*
 * Exposes each server endpoint as a method that returns an rx Observable of the reply's data.
 * Retrofit builds ApiService from the annotations below. Each public method calls the matching
 * ApiService method and passes its Observable through flatResponse, which turns a failed reply
 * into an APIException error. Every request goes over the shared client from getRetrofit, so all
 * of them carry the session cookie once one is stored. Each subscription sends a fresh request.
 */
package com.allanor.kuaidi.okhttp;

import com.allanor.kuaidi.okhttp.entity.Response;
import com.allanor.kuaidi.okhttp.entity.ResultBindThirdState;
import com.allanor.kuaidi.okhttp.entity.ResultLastWuliu;
import com.allanor.kuaidi.okhttp.entity.ResultLogin;
import com.allanor.kuaidi.okhttp.entity.ResultNotify;
import com.allanor.kuaidi.okhttp.entity.ResultOrderAddExpressNo;
import com.allanor.kuaidi.okhttp.entity.ResultOrderDetailInfo;
import com.allanor.kuaidi.okhttp.entity.ResultOrderInfo;
import com.allanor.kuaidi.okhttp.entity.ResultPay;
import com.allanor.kuaidi.okhttp.entity.ResultPayee;
import com.allanor.kuaidi.okhttp.entity.ResultRealnameStatus;
import com.allanor.kuaidi.okhttp.entity.ResultRecord;
import com.allanor.kuaidi.okhttp.entity.ResultRedPacket;
import com.allanor.kuaidi.okhttp.entity.ResultSearchCourier;
import com.allanor.kuaidi.okhttp.entity.ResultShopAndCourier;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;
import rx.functions.Func1;

/**
 * The app's API calls. Each returns the Observable of the answer's data; subscribers pick their
 * own schedulers.
 */
public class ApiWrapper extends RetrofitUtil {

    /**
     * Created when an ApiWrapper is constructed. The first construction in the process also builds
     * the shared Retrofit instance, so later wrappers reuse its client, timeouts and interceptor.
     */
    private final ApiService service = getRetrofit().create(ApiService.class);

    /**
     * A GET with no parameters; the reply's data arrives as a plain String.
     */
    public Observable<String> isShowSplashImg() {
        return flatResponse(service.isShowSplashImg());
    }

    /**
     * Nothing here stores the returned session id. Later requests carry a cookie only from what
     * SharedHelper.getSessionId yields at the time they are sent.
     */
    public Observable<ResultLogin> login(String user_name, String user_pwd) {
        return flatResponse(service.login(user_name, user_pwd));
    }

    public Observable<String> third_login(String openid, String type) {
        return flatResponse(service.third_login(openid, type));
    }

    public Observable<ResultBindThirdState> getBindThirdState(String user_name) {
        return flatResponse(service.getBindThirdState(user_name));
    }

    public Observable<ResultRealnameStatus> getRealnameStatus(String user_name) {
        return flatResponse(service.getRealnameStatus(user_name));
    }

    public Observable<String> changeNickName(String user_id, String nickname) {
        return flatResponse(service.changeNickName(user_id, nickname));
    }

    public Observable<String> upLoadUserImage(String image_prefix, String image) {
        return flatResponse(service.upLoadUserImage(image_prefix, image));
    }

    /**
     * The server's data is first read as a generic Map, then wrapped in an org.json JSONObject for
     * callers that read keys by name.
     */
    public Observable<JSONObject> recommendedCourier(String user_id, String channel) {
        return flatResponse(service.recommendedCourier(user_id, channel)).map(new Func1<Map<String, Object>, JSONObject>() {
            @Override
            public JSONObject call(Map<String, Object> map) {
                return new JSONObject(map);
            }
        });
    }

    /**
     * Each entry of data becomes its own form field, sent as the value's string form. Retrofit
     * rejects a null map, key or value with an IllegalArgumentException.
     */
    public Observable<Object> push(Map<String, Object> data) {
        return flatResponse(service.push(data));
    }

    public Observable<ResultNotify> getMessageNotify() {
        return flatResponse(service.getMessageNotify());
    }

    /**
     * fields is sent as its JSON text; for example, a JSONArray of a and b becomes the field value
     * ["a","b"]. A null fields throws NullPointerException before any request is built.
     */
    public Observable<Object> findExpressNo(String user_id, String version, String express_company, String deliver_no, JSONArray fields) {
        return flatResponse(service.findExpressNo(user_id, version, express_company, deliver_no, fields.toString()));
    }

    public Observable<String> getShortUrl(String brand, String deliver_no) {
        return flatResponse(service.getShortUrl(brand, deliver_no));
    }

    public Observable<ResultShopAndCourier> getExpressNoShopAndCourier(String brand, String deliver_no) {
        return flatResponse(service.getExpressNoShopAndCourier(brand, deliver_no));
    }

    /**
     * Same field-map rules as push.
     */
    public Observable<ResultRecord> getExpressRecord(Map<String, Object> data) {
        return flatResponse(service.getExpressRecord(data));
    }

    /**
     * query_data goes out unchanged as a single form field.
     */
    public Observable<ResultLastWuliu> getExpressLastWuliu(String query_data) {
        return flatResponse(service.getExpressLastWuliu(query_data));
    }

    public Observable<ResultSearchCourier> searchCourier(String mobile) {
        return flatResponse(service.searchCourier(mobile));
    }

    /**
     * Same field-map rules as push. The ResultPay returned holds the order fields, including sign,
     * as strings.
     */
    public Observable<ResultPay> pay(Map<String, Object> data) {
        return flatResponse(service.pay(data));
    }

    public Observable<ResultPayee> getPayee(String courier_mobile) {
        return flatResponse(service.getPayee(courier_mobile));
    }

    public Observable<ResultRedPacket> getRedPacket(Map<String, Object> data) {
        return flatResponse(service.getRedPacket(data));
    }

    /**
     * The data is a JSON array, read straight into a List of ResultOrderInfo through the generic
     * type the converter sees in Response<List<ResultOrderInfo>>.
     */
    public Observable<List<ResultOrderInfo>> orderList(Map<String, Object> data) {
        return flatResponse(service.orderList(data));
    }

    /**
     * Both arguments are passed through as form text. Retrofit leaves a null one out of the form
     * rather than sending it empty.
     */
    public Observable<String> orderDelete(String is_deleted, String order_numbers) {
        return flatResponse(service.orderDelete(is_deleted, order_numbers));
    }

    /**
     * fields is sent exactly as given, whereas findExpressNo takes a JSONArray and turns it into
     * text itself.
     */
    public Observable<ResultOrderDetailInfo> orderInfo(String order_number, String fields) {
        return flatResponse(service.orderInfo(order_number, fields));
    }

    public Observable<String> orderCancel(String order_number, String user_id) {
        return flatResponse(service.orderCancel(order_number, user_id));
    }

    public Observable<ResultOrderAddExpressNo> orderAddExpressNo(String express_number, String order_number) {
        return flatResponse(service.orderAddExpressNo(express_number, order_number));
    }

    /**
     * Retrofit turns this interface into a proxy. Each annotation names the HTTP method and a path
     * relative to the base URL, and each return type tells Jackson to read the body as a Response
     * wrapping the given data type.
     */
    public interface ApiService {

        /**
         * Paths carry no leading slash, so they resolve below the base URL's own path; with a
         * leading slash they would resolve from the host root instead.
         */
        @GET("splash/show")
        Observable<Response<String>> isShowSplashImg();

        /**
         * FormUrlEncoded sends the Field parameters as an application/x-www-form-urlencoded body.
         * Retrofit requires such a method to declare at least one Field or FieldMap.
         */
        @FormUrlEncoded
        @POST("user/login")
        Observable<Response<ResultLogin>> login(@Field("user_name") String user_name, @Field("user_pwd") String user_pwd);

        @FormUrlEncoded
        @POST("user/third_login")
        Observable<Response<String>> third_login(@Field("openid") String openid, @Field("type") String type);

        @FormUrlEncoded
        @POST("user/bind_third_state")
        Observable<Response<ResultBindThirdState>> getBindThirdState(@Field("user_name") String user_name);

        @FormUrlEncoded
        @POST("user/realname_status")
        Observable<Response<ResultRealnameStatus>> getRealnameStatus(@Field("user_name") String user_name);

        @FormUrlEncoded
        @POST("user/nickname")
        Observable<Response<String>> changeNickName(@Field("user_id") String user_id, @Field("nickname") String nickname);

        @FormUrlEncoded
        @POST("user/avatar")
        Observable<Response<String>> upLoadUserImage(@Field("image_prefix") String image_prefix, @Field("image") String image);

        /**
         * Declared with a Map so that any reply shape is accepted; ApiWrapper.recommendedCourier
         * converts it.
         */
        @FormUrlEncoded
        @POST("courier/recommended")
        Observable<Response<Map<String, Object>>> recommendedCourier(@Field("user_id") String user_id, @Field("channel") String channel);

        /**
         * FieldMap turns each map entry into its own form field, so the caller decides which keys
         * are sent.
         */
        @FormUrlEncoded
        @POST("push/register")
        Observable<Response<Object>> push(@FieldMap Map<String, Object> data);

        @GET("message/notify")
        Observable<Response<ResultNotify>> getMessageNotify();

        /**
         * All five values go out as separate form fields; fields arrives already turned into text
         * by the wrapper.
         */
        @FormUrlEncoded
        @POST("express/find")
        Observable<Response<Object>> findExpressNo(@Field("user_id") String user_id, @Field("version") String version,
                                                   @Field("express_company") String express_company, @Field("deliver_no") String deliver_no,
                                                   @Field("fields") String fields);

        @FormUrlEncoded
        @POST("express/short_url")
        Observable<Response<String>> getShortUrl(@Field("brand") String brand, @Field("deliver_no") String deliver_no);

        @FormUrlEncoded
        @POST("express/shop_courier")
        Observable<Response<ResultShopAndCourier>> getExpressNoShopAndCourier(@Field("brand") String brand, @Field("deliver_no") String deliver_no);

        @FormUrlEncoded
        @POST("record/list")
        Observable<Response<ResultRecord>> getExpressRecord(@FieldMap Map<String, Object> data);

        @FormUrlEncoded
        @POST("record/last_wuliu")
        Observable<Response<ResultLastWuliu>> getExpressLastWuliu(@Field("query_data") String query_data);

        @FormUrlEncoded
        @POST("courier/search")
        Observable<Response<ResultSearchCourier>> searchCourier(@Field("mobile") String mobile);

        @FormUrlEncoded
        @POST("pay/pay")
        Observable<Response<ResultPay>> pay(@FieldMap Map<String, Object> data);

        @FormUrlEncoded
        @POST("pay/payee")
        Observable<Response<ResultPayee>> getPayee(@Field("courier_mobile") String courier_mobile);

        @FormUrlEncoded
        @POST("red_packet/list")
        Observable<Response<ResultRedPacket>> getRedPacket(@FieldMap Map<String, Object> data);

        /**
         * The List type parameter is kept in the method signature, which lets the converter build
         * a typed list rather than untyped maps.
         */
        @FormUrlEncoded
        @POST("order/list")
        Observable<Response<List<ResultOrderInfo>>> orderList(@FieldMap Map<String, Object> data);

        @FormUrlEncoded
        @POST("order/delete")
        Observable<Response<String>> orderDelete(@Field("is_deleted") String is_deleted, @Field("order_numbers") String order_numbers);

        @FormUrlEncoded
        @POST("order/info")
        Observable<Response<ResultOrderDetailInfo>> orderInfo(@Field("order_number") String order_number, @Field("fields") String fields);

        @FormUrlEncoded
        @POST("order/cancel")
        Observable<Response<String>> orderCancel(@Field("order_number") String order_number, @Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("order/add_express_no")
        Observable<Response<ResultOrderAddExpressNo>> orderAddExpressNo(@Field("express_number") String express_number, @Field("order_number") String order_number);
    }
}
