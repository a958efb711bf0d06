/*
 * Binds a third-party account, whose openid, nickname, avatar URL and type come in the launching
 * intent, to a mobile number verified by SMS code. The code button checks the number, sends a code
 * request through getDate with type 0, and starts a 60-second countdown on a Timer; submit sends
 * the full bind request with type 1. Both requests go to DataMgr together with handler, which
 * updates the countdown label and shows errors. On a successful bind, handler stores the returned
 * session and user details in sh, sets RESULT_OK and finishes. The shared type field decides how
 * each reply is read, so it must be set before getDate runs.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginActivity extends TopBaseActivity {
    private String nicheng;
    private String imgurl;
    private String uid;
    private ImageView iv_touxiang;
    private TextView tv_nicheng;
    private EditText et_mobile;
    private EditText et_code;
    private String mobile;
    private TextView tv_checkCode;
    private String typeStr;
    /**
     * Seconds left before another code may be requested; 0 means the button works again.
     */
    private int count = 0;
    private Timer mTimer;
    /**
     * Message codes handler switches on; COUNT_UPDATE is posted by the countdown task.
     */
    private final int EXCEPTION = 1;
    private final int COUNT_UPDATE = 2;//获取验证码更新UI
    private final int FAIL = 3;// 错误信息提示
    /**
     * 获取验证码Type=0，提交Type=1
     */
    private int type;
    private String result;
    private MyProgress progress;
    private String serviceCode;

    @Override
    protected int getLayoutID() {
        return R.layout.act_other_login;
    }

    @Override
    protected String getTopTitle() {
        return "登录";
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        iv_touxiang = (ImageView) findViewById(R.id.act_other_touxiang);
        tv_nicheng = (TextView) findViewById(R.id.act_other_nick);
        et_mobile = (EditText) findViewById(R.id.act_other_mobile);
        et_code = (EditText) findViewById(R.id.act_other_code);
        tv_checkCode = (TextView) findViewById(R.id.act_other_checkcode);
    }

    @Override
    protected void setViews() {
        super.setViews();
        Intent intent = getIntent();
        nicheng = intent.getStringExtra("realname");
        imgurl = intent.getStringExtra("imageUrl");
        uid = intent.getStringExtra("openid");
        typeStr = intent.getStringExtra("type");
        tv_nicheng.setText(nicheng);
        app.imageLoader.displayImage(imgurl, iv_touxiang);
        tv_checkCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = et_mobile.getText().toString();
                if (Utility.isMobileNo(mobile)) {
                    // A tap during the countdown does nothing.
                    if (count == 0) {
                        type = 0;
                        getDate();
                        // getDate has already shown the network toast; without a connection no
                        // countdown starts.
                        if (!Utility.isNetworkConnected(context)) {
                            return;
                        }
                        count = 60;
                        // Any earlier timer is cancelled, so only one task ticks.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        mTimer = new Timer();
                        // The TimerTask runs off the main thread, so it only posts messages and
                        // handler changes the label. Starting from 60 with a 1000 ms period, the
                        // first tick shows 59 at once and the label counts down to 0 over a
                        // minute, after which it shows the plain retry text.
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (count > 0) {
                                    count--;
                                    Message msg = new Message();
                                    msg.what = COUNT_UPDATE;
                                    msg.obj = "重新获取验证码(" + count + ")";
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = COUNT_UPDATE;
                                    msg.obj = "重新获取验证码";
                                    handler.sendMessage(msg);
                                }
                            }
                        }, 0L, 1000L);
                    }
                } else {
                    Utility.showToast(context, "请输入正确手机号");
                }
            }
        });
    }

    /**
     * Sets type 1 so getDate builds the bind request and handler treats the reply as a login.
     */
    public void submit(View view) {
        type = 1;
        getDate();
    }

    /**
     * Builds the user/third_bind request. With type 0 it carries only the mobile number; otherwise
     * it also needs a 6-character code and adds the third-party details, showing the progress
     * dialog first.
     */
    private void getDate() {
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
        } else {
            try {
                if (!Utility.isMobileNo(mobile)) {
                    Utility.showToast(OtherLoginActivity.this, "请输入正确手机号");
                } else {
                    JSONObject data = new JSONObject();
                    data.put("sname", "user/third_bind");
                    data.put("mobile", mobile);
                    if (type != 0) {
                        // The code length is checked before the dialog is shown, so a wrong-length
                        // code leaves no dialog open.
                        if (et_code.length() != 6) {
                            Utility.showToast(OtherLoginActivity.this, "验证码长度为6位");
                            return;
                        }
                        if (progress == null) {
                            progress = new MyProgress(context, "加载中...");
                        }
                        progress.show();
                        data.put("type", typeStr);
                        data.put("openid", uid);
                        data.put("nickname", nicheng);
                        data.put("image", imgurl);
                        data.put("smscode", et_code.getText().toString());
                    }
                    // handler is handed to DataMgr; its 20000 and 20001 branches read the reply.
                    DataMgr.getInstance(context).getNewData(data, handler);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progress.dismiss();
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message except countdown ticks closes the progress dialog.
            if (msg.what != COUNT_UPDATE && progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            switch (msg.what) {
                case EXCEPTION:
                    Utility.showToast(context, "对不起,数据发生异常!");
                    break;
                case COUNT_UPDATE:
                    tv_checkCode.setText(msg.obj.toString());
                    break;
                case FAIL:
                    Utility.showToast(context, msg.obj.toString());
                    break;
                // The reply text is parsed as JSON. Only a bind reply (type not 0) logs the user
                // in, while a successful code request just closes the dialog.
                case 20000:
                    try {
                        if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                            JSONObject jo = new JSONObject(msg.obj.toString());
                            if (type != 0) {
                                String session_id = jo.optString("session_id");
                                String user_id = jo.optString("user_id");
                                String user_name = jo.optString("user_name");
                                String nickName = jo.optString("nickname");
                                sh.setUserName(user_name);
                                sh.setSessionId(session_id);
                                sh.setUserId(user_id);
                                sh.setUsernicheng(nickName);
                                // RESULT_OK tells the calling screen that the login succeeded.
                                setResult(RESULT_OK);
                                OtherLoginActivity.this.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A non-blank server message is shown as it is; otherwise the fallback text
                // depends on which request type was sent last.
                case 20001:
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    } else if (type == 0) {
                        Utility.showToast(context, "获取验证码失败");
                    } else
                        Utility.showToast(context, "绑定用户失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the countdown task so it no longer posts to handler after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }
}
