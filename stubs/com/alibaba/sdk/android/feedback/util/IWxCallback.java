// Stand-in for the Alibaba feedback SDK (not rebuilt here): only what this app calls.
package com.alibaba.sdk.android.feedback.util;

/** Result of a feedback SDK request. */
public interface IWxCallback {

    void onSuccess(Object... result);

    void onError(int code, String errorMsg);

    void onProgress(int progress);
}
