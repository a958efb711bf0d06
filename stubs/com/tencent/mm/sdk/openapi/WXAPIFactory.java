// Stand-in for the WeChat open SDK (not rebuilt here): only what this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the WeChat handle. There is no WeChat client here: it answers "not installed" and sends
 * nothing, so nothing is ever paid, unless a test calls setWXAppInstalled(true), after which each
 * request counts as handed to WeChat. Registered app ids and sent requests are kept for reading back.
 */
public class WXAPIFactory {

    private static boolean sInstalled;
    private static final List<String> sRegisteredAppIds = new ArrayList<>();
    private static final List<BaseReq> sSentRequests = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                sRegisteredAppIds.add(id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return sInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!sInstalled) {
                    return false;
                }
                sSentRequests.add(req);
                return true;
            }
        };
    }

    public static void setWXAppInstalled(boolean installed) {
        sInstalled = installed;
    }

    public static List<String> getRegisteredAppIds() {
        return Collections.unmodifiableList(sRegisteredAppIds);
    }

    public static List<BaseReq> getSentRequests() {
        return Collections.unmodifiableList(sSentRequests);
    }
}
