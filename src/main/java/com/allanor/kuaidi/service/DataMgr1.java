/*
 * Wraps the app's network requests as RxJava Observables from ApiWrapper and sends each one
 * through http. http subscribes on an IO thread, delivers results on the main thread, and files
 * the subscription under a caller-chosen tag in a static map so that shutDownHttp(tag) can cancel
 * that tag's work and silence its callbacks. Each request method first sets the shared isShowToast
 * flag, which the subscriber built inside http copies, so the flag must be set before http is
 * called. Errors become toasts, hide the shared progress dialog and run an optional HttpErrorImpl,
 * while API error 1010 instead logs in again with the credentials kept in SharedHelper.
 */
package com.allanor.kuaidi.service;

import android.content.Context;
import android.os.Handler;

import com.allanor.kuaidi.okhttp.ApiWrapper;
import com.allanor.kuaidi.okhttp.RetrofitUtil;
import com.allanor.kuaidi.okhttp.entity.ResultBindThirdState;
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
import com.allanor.kuaidi.util.LogUtil;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DataMgr1 {

    /**
     * Single instance, created on the first getInstance call.
     */
    private static DataMgr1 dm;
    /**
     * Shared ApiWrapper, built lazily in getInstance and reused by every request method.
     */
    private static ApiWrapper api;
    /**
     * Tag to subscription group, filled by http and emptied only by shutDownHttp; a request's
     * onNext runs only while its tag's group is present here and still subscribed.
     */
    private static LinkedHashMap<String,CompositeSubscription> coms= new LinkedHashMap<>();
    /**
     * One dialog shared by all screens; hideProgressDialog always clears this reference, so the
     * next showProgressDialog builds a new dialog with the context it receives.
     */
    private static MyProgress progress;
    /**
     * Toast setting for the next subscriber created; newSubscriber copies it once, so later
     * changes do not affect requests already started.
     */
    private boolean isShowToast = true;
    private SharedHelper sh;

    private DataMgr1() {
        sh = SharedHelper.getInstance();
    }

    public static DataMgr1 getInstance() {
        if (dm == null) {
            dm = new DataMgr1();
        }
        if (api == null) {
            api = new ApiWrapper();
        }
        return dm;
    }

    /**
     * An existing dialog is reused and only its cancelable flag and text change; the context is
     * used only when no dialog exists yet.
     */
    public static void showProgressDialog(Context context, String msg, boolean cancelable) {
        if (progress == null) {
            progress = new MyProgress(context);
        }
        progress.setCancelable(cancelable);
        progress.setContent(msg);
        progress.show();
    }

    /**
     * The finally block drops the reference even when dismiss throws or the dialog was not
     * showing, so a stale dialog is never reused.
     */
    public static void hideProgressDialog() {
        try {
            if (progress!=null&&progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(progress!=null){
                progress = null;
            }
        }
    }
    /**
     * 检测闪屏图片
     * */
    public void isShowSplashImg(String tag,Action1<String> onNext) {
        // The splash check runs without error toasts.
        isShowToast = false;
        http(tag,api.isShowSplashImg(), onNext);
    }
    /**
     * Login with no handler to notify; the 1010 re-login path in newSubscriber uses this form.
     */
    public void getSession(String tag,String userName,String pwd) {
        getSession( tag, userName, pwd, null) ;
    }

    /**
     * 登录
     * */
    public void getSession(String tag,String userName, final String pwd, final Handler handler) {
        Observable<ResultLogin> obs = api.login(userName, pwd);
        isShowToast = true;
        http(tag,obs, new Action1<ResultLogin>() {

            // On success the user name, the password passed in, the session id, the user id and
            // the nickname go to SharedHelper; that stored password is what a later 1010 re-login
            // reads back. DataMgr.SESSION_SECCESS is sent only when a handler was given.
            @Override
            public void call(ResultLogin s) {
                sh.setUserName(s.getUser_name());
                sh.setUserpwd(pwd);
                sh.setSessionId(s.getSession_id());
                LogUtil.i("iii", "登录成功，已获取session");
                sh.setUserId(s.getUser_id());
                sh.setUsernicheng(s.getNickname());
                if (handler != null)
                    handler.sendEmptyMessage(DataMgr.SESSION_SECCESS);
            }
        });
    }

    /**
     * 第三方登录
     * */
    public void third_login(String tag,String openid, String type, Action1<String> onNext) {
        http(tag,api.third_login(openid, type), onNext);
    }

    /**
     * 获取用户第三方绑定状态
     **/
    public void getBindThirdState(String tag,Action1<ResultBindThirdState> onNext) {
        isShowToast = true;
        // Keyed by the stored user name, so it relies on an earlier successful login.
        http(tag,api.getBindThirdState(sh.getUserName()), onNext);
    }

    /**
     * 实名认证用户审核
     * */
    public void getRealnameStatus(String tag,Action1<ResultRealnameStatus> onNext) {
        isShowToast = false;
        http(tag,api.getRealnameStatus(sh.getUserName()), onNext);
    }

    /**
     * 修改昵称
     * */
    public void changeNickName(String tag,String nickname, Action1<String> onNext) {
        // The user id comes from the stored login, not from the caller.
        String user_id = sh.getUserId();
        isShowToast = true;
        http(tag,api.changeNickName(user_id, nickname), onNext);
    }

    /**
     * 修改头像
     * */
    public void changeUserImage(String tag,String image_prefix, String base64, Action1<String> onNext) {
        isShowToast = true;
        http(tag,api.upLoadUserImage(image_prefix, base64), onNext);
    }
    /**
     * 我的推荐关注，查看我的推荐列表
     **/
    public void recommendedCourier(String tag,Action1<JSONObject> onNext) {
        isShowToast = true;
        http(tag,api.recommendedCourier(sh.getUserId(), "androidc"), onNext);
    }

    public void push(String tag) {
        push(tag,null,null);
    }

    /**
     * Sends this device's push registration: stored ids plus two flags. Each flag is "1" only when
     * its stored setting equals "open"; any other value, including null, gives "0".
     */
    public void push(String tag,Action1<Object> onNext, HttpErrorImpl error) {
        isShowToast = false;
        String is_open;
        String ispushmessage = sh.getIspushmessage();
        if ("open".equals(ispushmessage)) {
            is_open = "1";
        } else {
            is_open = "0";
        }
        String push_zixun;
        String ispushinformation = sh.getIspushinformation();
        if ("open".equals(ispushinformation)) {
            push_zixun = "1";
        } else {
            push_zixun = "0";
        }
        Map<String, Object> data = new HashMap<>();

        data.put("user_id", sh.getUserId());
        data.put("imei", sh.getImei());
        data.put("channel_id", sh.getChannelId());
        data.put("app_id", sh.getAppId());
        data.put("baidu_user_id", sh.getBaiduuserId());
        data.put("device_type", "android");
        data.put("user_type", "weikuaidi");
        data.put("push_zixun", push_zixun);
        data.put("is_open", is_open);

        // With no callback given, a no-op one is used so the subscriber's onNext.call always has a
        // target.
        if(onNext==null){
            onNext = new Action1<Object>() {
                @Override
                public void call(Object s) {
                }
            };
        }
        // Both branches reach the same pipeline and differ only in whether an HttpErrorImpl is
        // passed.
        if(error==null) {
            http(tag, api.push(data), onNext);
        }else{
            http(tag, api.push(data), onNext,error);
        }

    }

    /**
     * 获取留言与快件通知未读消息数量
     * */
    public void getMessageNotify(String tag,final Handler handler) {
        isShowToast = false;
        http(tag,api.getMessageNotify(), new Action1<ResultNotify>() {

            // Stores both unread counts as strings: the message count through setPtliuyan_notify
            // and the express count under the key "notify_notifaction". DataMgr.SHOW_NOTIFY is
            // then sent only if a handler exists and Utility.isShowNotify() is true.
            @Override
            public void call(ResultNotify s) {
                String notify_s = String.valueOf(s.getSms_ivr());// 快递通知数据
                String ptliuyan_s = String.valueOf(s.getLiuyan());// 平台未读留言数
                sh.setPtliuyan_notify(ptliuyan_s);
                sh.setString("notify_notifaction", notify_s);
                LogUtil.i(tag,"获取未读留言数量:"+ptliuyan_s);
                LogUtil.i(tag,"获取未读快递通知数量:"+notify_s);
                boolean isShowNotify = Utility.isShowNotify();
                if (handler != null && isShowNotify) {
                    handler.sendEmptyMessage(DataMgr.SHOW_NOTIFY);
                }
            }
        });
    }
    /**
     * 查询快件单号
     * */
    public void findExpressNo(String tag,String express_company,String deliver_no, Action1<Object> onNext, HttpErrorImpl errorDo ) {
        // The fields array limits the reply to the status and courier-phone parts of the lookup.
        JSONArray fields = new JSONArray();
        fields.put("GetStatus");
        fields.put("GetWuliu_phone");
        Observable<Object> obs = api.findExpressNo(sh.getUserId(),"v1",express_company,deliver_no,fields);
        isShowToast = false;
        http(tag,obs, onNext, errorDo);
    }
    /**
     * 获取短信分享的url
     * */
    public void getShortUrl(String tag,String brand,String com_numer, Action1<String> onNext ) {
        isShowToast = true;
        http(tag,api.getShortUrl(brand,com_numer), onNext);
    }
    /**
     * 查询快件号码
     * */
    public void getExpressNoShopAndCourier(String tag,String expressNo, String brand, Action1<ResultShopAndCourier> onNext, HttpErrorImpl errorDo, boolean isShowToast ) {
        // The caller chooses the toast behaviour; it overwrites the shared flag before http builds
        // the subscriber.
        this.isShowToast = isShowToast;
        http(tag,api.getExpressNoShopAndCourier(brand,expressNo), onNext, errorDo);
    }


    /**
     * type 为 signed（已签收）时按 cut_time 分页
     * */
    public void getExpressRecord(String tag,String type,String cut_time, Action1<ResultRecord> onNext, boolean isShowToast ) {
        this.isShowToast = isShowToast;
        Map<String,Object> map = new HashMap<>();
        map.put("user_id",sh.getUserId());
        // Only the "signed" list is paged, 20 per page starting from cut_time. Other types send
        // just user_id and type.
        if("signed".equals(type)){
            map.put("page_size",20);
            map.put("cut_time",cut_time);
        }
        map.put("type",type);
        http(tag,api.getExpressRecord(map), onNext);
    }
    public void searchCourier(String tag,String mobile, Action1<ResultSearchCourier> onNext, HttpErrorImpl error ) {
        isShowToast = true;
        http(tag,api.searchCourier(mobile), onNext, error);
    }
    /**
     * 支付接口
     * */
    public void pay(String tag,Map<String,Object> map, Action1<ResultPay> onNext, HttpErrorImpl error ) {
        isShowToast = true;
        http(tag,api.pay(map), onNext, error);
    }
    /**
     * 获取payee
     * */
    public void getPayee(String tag,String courier_mobile, Action1<ResultPayee> onNext, HttpErrorImpl error ) {
        isShowToast = false;
        http(tag,api.getPayee(courier_mobile), onNext, error);
    }
    /**
     * 获取红包接口
     * */
    public void getRedPacket(String tag,String state, Action1<ResultRedPacket> onNext, HttpErrorImpl error ) {
        isShowToast = true;
        // Asks for the first page of up to 100 packets in the given state; no further pages are
        // requested here.
        Map<String, Object> map = new HashMap<>();
        map.put("state",state);
        map.put("page_size",100);
        map.put("page",1);
        http(tag,api.getRedPacket(map), onNext, error);
    }
    /**
     * 获取订单列表
     * */
    public void orderList(String tag,Action1<List<ResultOrderInfo>> onNext, HttpErrorImpl error ) {
        isShowToast = true;
        // Fetches only the first page of up to 100 orders.
        Map<String, Object> map = new HashMap<>();
        map.put("fields","express_rand");
        map.put("page_size",100);
        map.put("page_number",1);
        http(tag,api.orderList(map), onNext, error);
    }
    /**
     * 删除订单接口
     * */
    public void orderDelete(String tag, List<ResultOrderInfo> delList, Action1<String> onNext ) {
        isShowToast = true;
        // A null or empty list ends here with no request and no callback.
        if(delList==null||delList.size()==0)return;
        // Joins order numbers by prefixing each with a comma and then dropping the first
        // character. For example, orders A1 and B2 build ",A1,B2", which becomes "A1,B2". The
        // emptiness check above keeps substring(1) from running on an empty string.
        StringBuilder sb = new StringBuilder();
        for(ResultOrderInfo info :delList){
            sb.append(",").append(info.getOrder_number());
        }
        String order_ids = sb.toString();
        order_ids = order_ids.substring(1);
        http(tag,api.orderDelete("1",order_ids), onNext);
    }
    /**
     * 获取订单详情接口
     * */
    public void orderInfo(String tag, String orderNo, Action1<ResultOrderDetailInfo> onNext  ) {
        isShowToast = true;
        String fields = "send_user,note,counterman_name,counterman_mobile,deal_time," +
                "express_number,need_pay,real_pay,packet_money";
        http(tag,api.orderInfo(orderNo,fields), onNext);
    }
    /**
     * 订单取消接口
     * */
    public void orderCancel(String tag, String orderNo, Action1<String> onNext  ) {
        isShowToast = true;
        http(tag,api.orderCancel(orderNo,sh.getUserId()), onNext);
    }
    /**
     * 订单关联单号接口
     * */
    public void orderAddExpressNo(String tag, String expressNo, String orderNo, Action1<ResultOrderAddExpressNo> onNext  ) {
        isShowToast = true;
        http(tag,api.orderAddExpressNo(expressNo,orderNo), onNext);
    }




    /**
     * Unsubscribes every request filed under the tag and removes the entry. Results that arrive
     * later fail the onNext check in newSubscriber and are dropped, and the next http call with
     * this tag starts a new group.
     */
    public void shutDownHttp(String tag){
        if(coms.containsKey(tag)) {
            CompositeSubscription com = coms.get(tag);
            if(com!=null&&!com.isUnsubscribed())
                com.unsubscribe();
            coms.remove(tag);
        }
    }
    /**
     * Builds the subscriber that http attaches. It handles dialog hiding, error toasts, the 1010
     * re-login and tag-gated delivery of results.
     */
    private <T> Subscriber newSubscriber(final String key,final Action1<? super T> onNext, final HttpErrorImpl errorDo) {
        return new Subscriber<T>() {
            // Copied now, so a later request changing the shared flag does not change this
            // request's toast behaviour.
            private final boolean isShowToast = DataMgr1.this.isShowToast;
            @Override
            public void onCompleted() {
                // Hides the shared dialog whichever request showed it.
                DataMgr1.hideProgressDialog();
            }
            @Override
            public void onError(Throwable e) {
                if (e instanceof RetrofitUtil.APIException) {
                    RetrofitUtil.APIException exception = (RetrofitUtil.APIException) e;
                    // Code 1010 starts a login under the same tag with the stored name and
                    // password, then returns early. The dialog stays up, errorDo is not run, and
                    // the failed request itself is not sent again.
                    if (1010 == exception.code) {
                        if (isShowToast)Utility.showToast(exception.msg+",正在重新登录！");
                        String pwd = sh.getUserpwd();
                        String userName = sh.getUserName();
                        getSession(key, userName, pwd);
                        return;
                    } else {
                        if (isShowToast)Utility.showToast(exception.msg);
                    }
                } else if (e instanceof SocketTimeoutException) {
                    if (isShowToast)Utility.showToast(e.getMessage());
                } else if (e instanceof ConnectException) {
                    if (isShowToast)Utility.showToast(e.getMessage());
                } else {
                    if (isShowToast)Utility.showToast("操作失败,请稍后重试");
                }
                // Every error other than 1010 reaches here: the dialog is hidden, then the
                // caller's error callback runs.
                DataMgr1.hideProgressDialog();
                if(errorDo!=null)errorDo.error();
                LogUtil.e("kb", " onError:--->" + e.getMessage());
            }

            @Override
            public void onNext(T t) {
                // Results are delivered only while the tag's group exists and is subscribed,
                // meaning shutDownHttp has not run for this tag.
                if(coms.containsKey(key)) {
                    CompositeSubscription com = coms.get(key);
                    if(com!=null&&!com.isUnsubscribed()){
                        onNext.call(t);
                        LogUtil.i("kb","RxBaseActivity onNext");
                    }
                }
            }
        };
    }
    public <T> void http(String key,Observable<T> serviceName,Action1<T> onNext){
        http(key,serviceName,onNext,(Func1<? super T,? extends Observable<? extends T>>)null,null);
    }
    public <T> void http(String key,Observable<T> serviceName,Action1<T> onNext,HttpErrorImpl errodo){
        http(key,serviceName,onNext, null,errodo);
    }
    /**
     * The source is subscribed on Schedulers.io, optionally flat-mapped through func as a raw
     * Func1, and observed on the Android main thread. The resulting subscription joins the tag's
     * live group.
     */
    public <T,R> void http(String key,Observable<T> observable,Action1<T> onNext, Func1 func, HttpErrorImpl errordo){
        Observable<T> subscribeOn = observable.subscribeOn(Schedulers.io());
        if(func!=null)subscribeOn = (Observable<T>) subscribeOn.flatMap(func);
        Subscription sub = subscribeOn.observeOn(AndroidSchedulers.mainThread()).subscribe(newSubscriber(key, onNext, errordo));
        if(coms.containsKey(key)) {
            CompositeSubscription com = coms.get(key);
            if(com!=null&&!com.isUnsubscribed()) {
                com.add(sub);
                coms.put(key,com);
                return;
            }
        }
        // A new group replaces a missing or unsubscribed one, because RxJava unsubscribes anything
        // added to an already unsubscribed CompositeSubscription straight away.
        CompositeSubscription com = new CompositeSubscription();
        com.add(sub);
        coms.put(key, com);
    }
    /**
     * Run after an error has been reported and the dialog hidden; not run for the 1010 re-login
     * case.
     */
    public interface HttpErrorImpl{
        void error();
    }
}
