// Stand-in for the Umeng share/login SDK (not rebuilt here): only what this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Third-party login and share. No platform client is installed here: isInstall answers false and
 * every authorisation or profile request answers onCancel. The platforms asked for and the shares
 * made are kept for reading back.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final List<SHARE_MEDIA> authRequests = new ArrayList<>();
    private final List<ShareAction> shares = new ArrayList<>();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authRequests.add(platform);
        listener.onCancel(platform, UMAuthListener.ACTION_AUTHORIZE);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authRequests.add(platform);
        listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
    }

    /** Results of screens the SDK started; it starts none here, so there is nothing to finish. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public List<SHARE_MEDIA> getAuthRequests() {
        return Collections.unmodifiableList(authRequests);
    }

    public List<ShareAction> getShares() {
        return Collections.unmodifiableList(shares);
    }

    void record(ShareAction action) {
        shares.add(action);
    }
}
