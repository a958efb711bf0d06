// Stand-in for the WeChat open SDK (not rebuilt here): only what this app calls.
package com.tencent.mm.sdk.openapi;

/** The app's handle on the WeChat client. */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request (e.g. a payment) to WeChat; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
