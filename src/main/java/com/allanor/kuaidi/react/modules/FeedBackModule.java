/*
 * Opens the feedback SDK's conversation screen and reads its unread-message count for JavaScript.
 * goToFeedBack builds a map of UI settings from the caller's parameters, hands it to the SDK,
 * opens the screen from the current activity and shows any returned message as a toast.
 * getFeedbackUnreadCount resolves or rejects its promise from the SDK callback.
 */
package com.allanor.kuaidi.react.modules;

import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.allanor.kuaidi.utils.CommonUtils;

import java.util.HashMap;

public class FeedBackModule extends ReactContextBaseJavaModule {

    public static final String NAME = "FeedBackModule";
    final public static String URL_feedback_toAvatar = "http://img.courier-app.example/www/new/512_512.png";

    public FeedBackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }


    @ReactMethod
    public void goToFeedBack(ReadableMap params) {
        String userName = params.getString("userName");
        String userImgUrl = params.getString("userImgUrl");
        String serverImgUrl = params.getString("serverImgUrl");

        //个性化设置
        HashMap<String, String> uiCustomInfoMap = new HashMap<String, String>();
        uiCustomInfoMap.put("enableAudio", "1"); // 强制打开语音
        uiCustomInfoMap.put("themeColor", "#009fff"); // 主题色

        // The user name is set as the custom contact only when an avatar URL is given. A blank
        // avatar leaves both the avatar and the contact unset.
        if (!CommonUtils.isBlank(userImgUrl)) {
            uiCustomInfoMap.put("avatar", userImgUrl);  // 用户头像
            FeedbackAPI.setCustomContact(userName, false);
        }

        // A blank server image falls back to the URL_feedback_toAvatar constant, so "toAvatar" is
        // always put in the map.
        if (CommonUtils.isBlank(serverImgUrl))
            serverImgUrl = URL_feedback_toAvatar;
        uiCustomInfoMap.put("toAvatar", serverImgUrl);  // 反馈图片
        FeedbackAPI.setUICustomInfo(uiCustomInfoMap);

        // The settings must be handed to the SDK before this call for them to apply. A toast
        // appears only when the returned string is not blank.
        String errorMsg = FeedbackAPI.openFeedbackActivity(getCurrentActivity());
        if (!CommonUtils.isBlank(errorMsg)) {
            Toast.makeText(getCurrentActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }


    @ReactMethod
    public void getFeedbackUnreadCount(final Promise promise) {
        FeedbackAPI.getFeedbackUnreadCount(getCurrentActivity(), "", new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The count comes as the first callback argument and is resolved as its string
                // form, so a count of 3 becomes "3".
                promise.resolve(result[0].toString());
            }

            @Override
            public void onError(int code, String errorMsg) {
                // The int error code is turned into a string because promise reject codes are
                // strings, so -1 becomes "-1".
                promise.reject(code + "", errorMsg);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

}
