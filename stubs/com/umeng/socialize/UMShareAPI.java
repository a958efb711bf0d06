// Stand-in for the Umeng share/login SDK (not rebuilt here): only what this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party login and share. No platform client is installed here: isInstall answers false and
 * every authorisation or profile request answers onCancel, unless a test signs a user in on a
 * platform with setPlatformUser: then that platform counts as installed, authorises, and answers
 * the profile it was given.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final Map<SHARE_MEDIA, Map<String, String>> platformUsers = new HashMap<>();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return platformUsers.containsKey(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (platformUsers.containsKey(platform)) {
            listener.onComplete(platform, UMAuthListener.ACTION_AUTHORIZE, new HashMap<String, String>());
        } else {
            listener.onCancel(platform, UMAuthListener.ACTION_AUTHORIZE);
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (platformUsers.containsKey(platform)) {
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, new HashMap<>(platformUsers.get(platform)));
        } else {
            listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
        }
    }

    /** Signs the user with this profile in on the platform (its keys as the platform names them); null signs out. */
    public static void setPlatformUser(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            INSTANCE.platformUsers.remove(platform);
        } else {
            INSTANCE.platformUsers.put(platform, new HashMap<>(profile));
        }
    }

    /** Results of screens the SDK started; it starts none here, so there is nothing to finish. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
