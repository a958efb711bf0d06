/*
 * Singleton gateway that builds JSON request bodies for the backend, sends them through HttpHelper
 * (or FinalHttp for the avatar), and reports outcomes to Android Handlers as Message codes.
 * Callers get it through getInstance, which keeps the latest Context in a static field used by
 * every request; results go to a Handler passed per call, or to the field set by setHandler or
 * getSession. Replies are parsed as a JSON envelope whose "code" must be "0" for success. In
 * getData and both getNewData forms, codes 401, 1103, 1010 or 1120 start a re-login with the saved
 * credentials, whose result reaches the same Handler as SESSION_SECCESS or SESSIONLOSE instead of
 * the data message. SharedHelper holds the session id, user id, IMEI and credentials that these
 * calls read and write.
 */
package com.allanor.kuaidi.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.okhttp.ApiWrapper;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.LogUtil;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据管理类
 */
public class DataMgr {
    private String tag = "DataMgr";
    /**
     * Handler that receives getShortUri results; it is set by setHandler and also replaced by
     * every getSession(userName, passWord, handler) call, so a later login redirects short-URL
     * replies to the login's handler.
     */
    private Handler handler;
    /**
     * Only instance, created by the first getInstance call and kept for the life of the process.
     */
    private static DataMgr dm;
    private static ApiWrapper api;
    private  SharedHelper sh;
    /**
     * Static so every request built by the single instance uses the Context from the most recent
     * getInstance call; HttpHelper instances and Utility.getUserBitmap receive it.
     */
    public static Context context;
    /**
     * Private so instances come only from getInstance; it stores the first Context and takes the
     * SharedHelper singleton used for stored user data.
     */
    private DataMgr(Context context) {
        DataMgr.context = context;
         sh = SharedHelper.getInstance();

    }

    /**
     * The first call builds the instance; each later call only swaps in the new Context, so
     * getInstance(a) then getInstance(b) returns the same object, now sending requests with b.
     */
    public static DataMgr getInstance(Context context) {
        if (dm == null) {
            dm = new DataMgr(context);
        } else {
            DataMgr.context = context;
        }

        if (api == null) {
            api = new ApiWrapper();
        }
        return dm;
    }

    /**
     * Only getShortUri reads this field; every other method takes its Handler as a parameter.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Message.what values sent to Handlers: FAIL by getShortUri on network failure, SESSIONLOSE
     * and SESSION_SECCESS by getSession, SHORT_URL_SUCCESS and SHORT_URL_FAIL by getShortUri, and
     * the ADD_EXPRESSNO_SERVICE pair by addExpressNoToService. The generic getData and getNewData
     * replies use 20000 and 20001 instead.
     */
    public static final int FAIL =100001;// 网络请求失败
    public static final int EXCEPTION =100002;//数据异常
    public static final int SUCCESS =100003;//返回对象
    public static final int SESSIONLOSE = 100004;//session失效
    public static final int SESSION_SECCESS = 100005;//session成功
    public static final int SHORT_URL_SUCCESS = 100006;//短域名转换成功
    public static final int SHORT_URL_FAIL = 100007;//短域名转换失败
    public static final int SHOW_NOTIFY = 100008;//消息提醒弹窗


    //通知提醒查到数据
    public static final int ADD_EXPRESSNO_SERVICE_SUCCESS = 100009;
    //通知提醒没有查到数据
    public static final int ADD_EXPRESSNO_SERVICE_FAIL = 100010;
    //包裹定位成功
    public static final int PACKAGE_WHERE_SUCCESS = 100011;
    //包裹定位失败
    public static final int PACKAGE_WHERE_FAIL = 100012;






    /**
     * 验证时间同步
     */
    public    void  checkTime(){
        // Runs on a new thread because opening a URL connection on the main thread is not allowed
        // on Android; nothing is posted back, the result is only stored in a static field.
        new Thread(){
            @Override
            public void run() {
                try {
                    final String format = "yyyy-MM-dd kk:mm:ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    URL url = new URL("http://bjtime.cn/");
                    URLConnection uc = url.openConnection();
                    uc.connect();
                    // getDate reads the response's Date header in milliseconds; URLConnection
                    // returns 0 when the header is absent.
                    long ld = uc.getDate();
                    KLog.i("获取网站标准时间为：" + ld);
                    long time = new Date().getTime();
                    KLog.i("获取系统时间为：" + time);
                    // The offset is server time minus device time: a server at 1,000,500 ms and a
                    // device at 1,000,000 ms store 500, so adding it to device time gives server
                    // time. On an exception the field keeps its previous value.
                    HttpHelper.Time_difference = ld - time;
                    KLog.i("获取到的时间差为：" + HttpHelper.Time_difference);
                    // 获取到的网站时间减去系统时间=时间差
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
    /**
     * 记录快递员电话拨打数据 "add":添加 "get":获取
     * */
    public void addOrGetPhoneCallCount(String courier_phone,String action) {

		// A blank phone number ends the call before any request, with only a log line.
		if (Utility.isBlank(courier_phone)){
			Log.i(tag, "添加快递员电话拨打统计不成功");
			return;
		}
        // The listener only logs; no Handler hears about the outcome. A missing "code" key makes
        // getString throw, which falls into the catch and is logged as a failure.
        HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {

            @Override
            public void onSuccess(String result, String sname) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String code = jo.getString("code");
                    if (code.equals("0")) {
                        Log.i(tag,"添加或获取快递员电话拨打统计成功");
                    }else{
                        Log.i(tag,"添加或获取快递员电话拨打统计不成功");
                    }
                } catch (JSONException e) {
                    Log.i(tag,"添加或获取快递员电话拨打统计不成功");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String sname) {
                Log.i(tag,"添加或获取快递员电话拨打统计不成功");
            }
        });
        // "action" is passed through unchanged; the inline note says "add" records a call and
        // "get" records and returns data.
        JSONObject data = new JSONObject();
        try {
            data.put("sname", "call_tongji");
            data.put("action", action);// add:添加 get:添加并且返回数据
            data.put("cm_phone", courier_phone);// 快递员手机号
            helper.getNewPart(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
/*
    * 重新登录并获取session 主要用于token过期状态下再次登录*/
    public void getSession(Handler handler){
        Log.i("iii","session失效了，正在后台重新登录");
        String pwd = sh.getUserpwd();
        String userName = sh.getUserName();
       getSession(userName, pwd, handler);

    }
    /**
     * 登录获取session */
    public void getSession(final String userName,final String passWord, final Handler handler){
        this.handler = handler;
        if(Utility.isBlank(passWord)||Utility.isBlank(userName)){
            handler.sendEmptyMessage(SESSIONLOSE);
            return ;
        }
        try {
            HttpHelper h = new HttpHelper(context, new HttpHelper.OnResultListener() {

                @Override
                public void onSuccess(String result, String sname) {
                    if(!Utility.isBlank(result)){
                        try {
                            JSONObject data = new JSONObject(result);
                            String code = data.optString("code");
                            // All three getString calls run before any setter, so if session_id,
                            // user_id or nickname is missing the JSONException path sends
                            // SESSIONLOSE and nothing is saved.
                            if("0".equals(code)){
                                JSONObject jo = data.optJSONObject("data");
                                String session_id =jo.getString("session_id");
                                String user_id =jo.getString("user_id");
                                String nickname = jo.getString("nickname");
                                sh.setUserName(userName);
                                sh.setUserpwd(passWord);
                                sh.setSessionId(session_id);
                                Log.i("iii","登录成功服务器返回了session");
                                sh.setUserId(user_id);
                                sh.setUsernicheng(nickname);
                                handler.sendEmptyMessage(SESSION_SECCESS);
                            }else{
                                // A non-zero code carries the server's "msg" text in obj so the
                                // caller can show why login failed; the other failure paths send
                                // SESSIONLOSE with no obj.
                                Message msg = new Message();
                                msg.what = SESSIONLOSE;
                                msg.obj =data.optString("msg");
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(SESSIONLOSE);
                        }

                    }else{
                        handler.sendEmptyMessage(SESSIONLOSE);
                    }
                }

                @Override
                public void onFail(int errorCode, String sname) {
                    handler.sendEmptyMessage(SESSIONLOSE);
                }
            });
            // Request body for the login service; it is sent only after the listener is attached,
            // so every reply path ends in exactly one message to the handler.
            JSONObject data = new JSONObject();
            data.put("sname", "user/signin");
            data.put("user_name", userName);
            data.put("user_pwd", passWord);
            h.getNewPart(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
            handler.sendEmptyMessage(SESSIONLOSE);
        }



    }
    /**
     * 下载用户头像
     */
    public void download_touxiang(final ImageView iv) {
        String user_id = sh.getUserId();
        String filePath ;
        File file = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/allanor/touxiang");
        // The target folder is created first so FinalHttp has a directory to write the downloaded
        // file into.
        if (!file.exists()) {
            file.mkdirs();
        }
        FinalHttp fh = new FinalHttp();

        filePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/allanor/touxiang/user_" + user_id+ ".jpg";
        fh.download("http://upload.kuaidihelp.com/touxiang/user_" + user_id + ".jpg",
                filePath, new AjaxCallBack<File>() {
                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onSuccess(File t) {
                        super.onSuccess(t);
                        Log.i("LoginActivity", "头像下载成功：" + t.getAbsolutePath());
                        // The view is optional: with null the file is still downloaded and saved,
                        // only the display step is skipped. The bitmap comes from
                        // Utility.getUserBitmap rather than from the returned File.
                        if (iv != null) {
                            Bitmap userBitmap = Utility.getUserBitmap(context);
                            iv.setImageBitmap(userBitmap);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.i("LoginActivity", "头像下载失败：" + strMsg + "   "+ errorNo);
                    }
                });
    }

    /**
     *
     *
     *
     * 长域名转短域名
     *
     * @param url
     *            长URL
     */
    public void getShortUri(String url) {
        HttpHelper httpHelper = new HttpHelper(context, new HttpHelper.OnResultListener() {

            @Override
            public void onSuccess(String result, String sname) {
                try {
                    JSONObject res = new JSONObject(result);
                    // Success needs code "0" and a non-empty "data"; "data" is then read as an
                    // array and the first element's short_url is sent as SHORT_URL_SUCCESS with
                    // the URL in obj.
                    if (res.getString("code").equals("0")) {
                        if (!res.getString("data").equals("")) {
                            JSONArray jr = res.getJSONArray("data");
                            JSONObject data = (JSONObject) jr.get(0);
                            String short_url = data.optString("short_url");
                            Message msg = new Message();
                            msg.what = SHORT_URL_SUCCESS;
                            msg.obj = short_url;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = SHORT_URL_FAIL;
                            handler.sendMessage(msg);
                        }
                    } else {
                        // A non-zero code reports SHORT_URL_FAIL carrying the server's "msg" text.
                        Message msg = new Message();
                        msg.what = SHORT_URL_FAIL;
                        msg.obj = res.getString("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = SHORT_URL_FAIL;
                    handler.sendMessage(msg);

                }
            }

            @Override
            public void onFail(int errorCode, String sname) {
                // A transport failure sends the general FAIL code rather than SHORT_URL_FAIL, so
                // callers must handle both codes.
                handler.sendEmptyMessage(FAIL);
            }
        });
        JSONObject data = new JSONObject();
        try {
            data.put("pname", "androidc");
            data.put("sname", "short.url");
            data.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent even if building it threw, in which case it holds only the fields added
        // before the exception.
        httpHelper.getPart(data);
    }


    /**
     * 获取数据
     * @param data
     * @param handler
     */
    public void getData(JSONObject data,final Handler handler) {
        // "deal" is read before the request so it can be echoed back in each reply's Bundle.
        final String deal = data.optString("deal");
        try {
            data.put("pname", "androidc");
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {

            @Override
            public void onSuccess(String result, String sname) {
                Log.i("iii",result);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("sname", sname);
                bundle.putString("deal", deal);
                msg.setData(bundle);
                if(!Utility.isBlank(result)){

                    try {
                        JSONObject data = new JSONObject(result);
                        String code = data.optString("code");
                        if("0".equals(code)){
                            // optString gives the JSON text of "data" whether the server sent an
                            // object or a string-encoded object, so both parse here. Example:
                            // {"code":"0","data":{"status":"success","result":"abc"}} yields what
                            // 20000 with obj "abc"; status "fail" with desc "x" yields 20001 with
                            // obj "x".
                            String result1 = data.optString("data");
                            if(!Utility.isBlank(result1)){
                                JSONObject data1 = new JSONObject(result1);
                                String status = data1.optString("status");
                                if("success".equals(status)){
                                    String result2 = data1.optString("result");
                                    msg.what = 20000;
                                    msg.obj = result2;
                                    handler.sendMessage(msg);
                                }else{
                                    String desc = data1.optString("desc");
                                    msg.what = 20001;
                                    msg.obj = desc;
                                    handler.sendMessage(msg);
                                }
                            }else {
                                msg.what = 20001;
                                handler.sendMessage(msg);
                            }
                        }else if("401".equals(code)||"1103".equals(code)||"1010".equals(code)||"1120".equals(code)){

                            // For these codes no 20000 or 20001 message is sent; the Handler
                            // instead gets SESSION_SECCESS or SESSIONLOSE from the re-login and
                            // must resend the request itself.
                            getSession(handler);
                        }else{
                            msg.what = 20001;
                            msg.obj =data.optString("msg");
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 20001;
                        msg.obj ="数据异常";
                        handler.sendMessage(msg);

                    }
                }else {
                    msg.what = 20001;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFail(int errorCode, String sname) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("sname", sname);
                bundle.putString("deal", deal);
                msg.setData(bundle);
                msg.what = 20001;
                handler.sendMessage(msg);
            }
        });
        // The session header is attached only when a session id is stored, and it is read when the
        // request is built, so a re-login that finished earlier is picked up by the next call.
        SharedHelper sh = SharedHelper.getInstance();
        if (!Utility.isBlank(sh.getSessionId())) {
            Map<String, String> header = new HashMap<String, String>();
            header.put("session_id", sh.getSessionId());
            helper.setHeader(header);
        }
        helper.getPart(data);
    }

    /**
     * 获取数据，successCode/failCode 为0时使用默认的20000/20001
     * @param data
     * @param handler
     * @param successCode
     * @param failCode
     */
    public void getNewData(JSONObject data,final Handler handler,final int successCode,final int failCode) {
        HttpHelper   helper;
        if(handler!=null){
            helper  = new HttpHelper(context, new HttpHelper.OnResultListener() {
                @Override
                public void onSuccess(String result, String sname) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("sname", sname);
                    msg.setData(bundle);
                    if (!Utility.isBlank(result)) {
                        try {
                            JSONObject data = new JSONObject(result);
                            String code = data.optString("code");
                            if ("0".equals(code)) {
                                String result1 = data.optString("data");
                                if (!Utility.isBlank(result1)) {

                                    // Zero selects the default code: getNewData(d, h, 0, 0)
                                    // reports 20000 on success, while getNewData(d, h, 7, 8)
                                    // reports 7 or 8.
                                    if(successCode==0){
                                        msg.what = 20000;
                                    }else{
                                        msg.what = successCode;
                                    }
                                    msg.obj = result1;
                                    handler.sendMessage(msg);
                                } else {
                                    if(failCode==0){
                                        msg.what = 20001;
                                    }else{
                                        msg.what= failCode;
                                    }
                                    handler.sendMessage(msg);
                                }



                            }else if ("401".equals(code) || "1103".equals(code) || "1120".equals(code) || "1010".equals(code)) {
                                // The session-error codes skip the caller's success or fail code
                                // entirely and hand the Handler the re-login result instead.
                                getSession(handler);
                            } else {
                                if(failCode==0){
                                    msg.what = 20001;
                                }else{
                                    msg.what= failCode;
                                }
                                msg.obj = data.optString("msg");;

                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(failCode==0){
                                msg.what = 20001;
                            }else{
                                msg.what= failCode;
                            }
                            msg.obj = "数据异常";
                            handler.sendMessage(msg);
                        }
                    } else {
                        if(failCode==0){
                            msg.what = 20001;
                        }else{
                            msg.what= failCode;
                        }
                        handler.sendMessage(msg);
                    } }
                @Override
                public void onFail(int errorCode, String sname) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("sname", sname);
                    msg.setData(bundle);
                    if(failCode==0){
                        msg.what = 20001;
                    }else{
                        msg.what= failCode;
                    }
                    // When errorCode is 20012 the message carries a connection-timeout text in
                    // obj; other failures send the code with no obj.
                    if(errorCode==20012){
                        msg.obj="连接超时,请检查网络连接！";
                    }
                    handler.sendMessage(msg);

                }
            });
        }else{
            helper  = new HttpHelper(context);
        }
        helper.getNewPart(data);
    }
    /**
     * 获取数据
     */
    public void getNewData(JSONObject data,final Handler handler) {
        HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {
            @Override
            public void onSuccess(String result, String sname) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("sname", sname);
                msg.setData(bundle);
                if (!Utility.isBlank(result)) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String code = data.optString("code");
                        if ("0".equals(code)) {
                            String result1 = data.optString("data");
                            if (!Utility.isBlank(result1)) {
                                msg.what = 20000;
                                msg.obj = result1;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = 20001;
                                handler.sendMessage(msg);
                            }
                        }else if ("401".equals(code) || "1103".equals(code)|| "1120".equals(code)|| "1010".equals(code)) {
                            getSession(handler);
                        } else {
                            msg.what = 20001;
                            msg.obj = data.optString("msg");;

                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 20001;
                        msg.obj = "数据异常";
                        handler.sendMessage(msg);

                    }
                } else {
                    msg.what = 20001;
                    handler.sendMessage(msg);
                } }
            @Override
            public void onFail(int errorCode, String sname) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("sname", sname);
                msg.setData(bundle);
                msg.what = 20001;
                if(errorCode==20012){
                    msg.obj="连接超时";
                }
                handler.sendMessage(msg);

            }
        });
        helper.getNewPart(data);
    }

    /**
     * 添加单个已取件的历史快递单取件码查询
     *
     * @param expressNo
     *            快递单号
     * @param expressCode
     *            快递品牌缩写如：顺丰SF
     */
    public void pushHistoryFindexpress(String expressNo, String expressCode) {
        try {
            org.json.JSONArray jaNo = new org.json.JSONArray();
            org.json.JSONArray jaCode = new org.json.JSONArray();
            jaNo.put(expressNo);
            jaCode.put(expressCode);
            pushMoreHistoryFindexpress(jaNo, jaCode, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加多条已取件的历史快递单取件码查询
     *
     * @param expressNo
     *            快递单号
     * @param expressCode
     *            快递品牌缩写如：顺丰SF
     */
    public void pushMoreHistoryFindexpress(org.json.JSONArray expressNo,
                                           org.json.JSONArray expressCode, final Handler handler) {
        try {
            if (expressNo == null || expressNo.length() == 0) {
                return;
            }
            // Sent through getNewData, so the handler gets 20000 with the "data" text, 20001, or a
            // re-login result.
            JSONObject data = new JSONObject();
            data.put("sname", "record/push_express");
            data.put("imei", sh.getImei());
            data.put("user", sh.getUserId());
            data.put("no", expressNo);
            data.put("brand", expressCode);
            getNewData(data, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * 添加单号到服务器查件记录
     * @param infos 快递信息集合
     * @param handler handler
     */
    public void  addExpressNoToService(List<ExpressInfo> infos,final Handler handler){

        try {
            if((infos==null)||(infos.size()==0)){
                return;
            }
            org.json.JSONArray jaNo = new org.json.JSONArray();
            org.json.JSONArray jaCode = new org.json.JSONArray();
            // Both arrays are filled in list order, so index i of "no" and "brand" describe the
            // same ExpressInfo.
            for (ExpressInfo info : infos) {
                jaNo.put(info.getExpressNo());
                jaCode.put(info.getExpressCode());
            }
            JSONObject data = new JSONObject();
            data.put("sname", "record/add");
            data.put("pname", "androidc");
            data.put("imei", sh.getImei());
            data.put("user", sh.getUserId());
            data.put("no", jaNo);
            data.put("brand", jaCode);
            HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {

                // There is no session-error branch here: any non-zero code, blank reply, parse
                // error or transport failure becomes ADD_EXPRESSNO_SERVICE_FAIL, and success
                // carries the "data" text in obj.
                @Override
                public void onSuccess(String result, String sname) {
                    LogUtil.i("iii", "添加或批量添加单号到服务器查件记录返回："+result);
                    try {
                        if(!Utility.isBlank(result)){
                            JSONObject jo = new JSONObject(result);
                            String code =jo.optString("code");
                            if("0".equals(code)){
                                Message msg = new Message();
                                msg.what = ADD_EXPRESSNO_SERVICE_SUCCESS;
                                msg.obj = jo.optString("data");
                                handler.sendMessage(msg);
                            }else{
                                handler.sendEmptyMessage(ADD_EXPRESSNO_SERVICE_FAIL);
                            }
                        }else{
                            handler.sendEmptyMessage(ADD_EXPRESSNO_SERVICE_FAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(ADD_EXPRESSNO_SERVICE_FAIL);
                    }
                }

                @Override
                public void onFail(int errorCode, String sname) {
                    handler.sendEmptyMessage(ADD_EXPRESSNO_SERVICE_FAIL);
                }
            });
            helper.getNewPart(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 备注信息使用快递品牌简写+“-”+快递单号
     * @param brand
     * @param number
     * @param remark
     */
    public  void setExpressremark(String brand, String number, String remark) {
        try {
           HttpHelper  h = new HttpHelper(context);
            String info = brand+"-"+number+"-remark-"+remark+"-end-";
            JSONObject data = new JSONObject();
            data.put("sname", "record/memoEdit");
            data.put("user_id", sh.getUserId());
            data.put("info", info);
            h.getNewPart(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }



    /**
     *包裹定位 */
    public void wherePackage(Handler handler){
        try {
            JSONObject data = new JSONObject();
            data.put("sname","record/coordinates");
            data.put("user",sh.getUserId());
            getNewData(data,handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取多家快递查询
     * @param expressNo 快递单号
     * @param handler
     */
    public  void expressSynthesis(String expressNo,Handler handler){
        JSONObject data = new JSONObject();
        try {
            data.put("chennel","c");
            data.put("sname","synthesis/index");
            data.put("type","search");
            data.put("input",expressNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the request is still sent if building the body threw, holding only
        // the fields added up to that point.
        getNewData(data,handler);
    }

    /**
     * 批量获取多家快递查询 */
    public void expressSynthesis(List<String> express,Handler handler){
        try {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i <express.size() ; i++) {
                String string = express.get(i);
                buff.append(string);
                if(i!=(express.size()-1)){
                    buff.append(",");
                }
            }
            JSONObject data = new JSONObject();
            data.put("sname","synthesis/more");
            data.put("input",buff.toString());
            getNewData(data,handler);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(20001);
        }
    }

}
