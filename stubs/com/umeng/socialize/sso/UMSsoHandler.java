// Stand-in for the Umeng share/login SDK (not rebuilt here): only what this app calls.
package com.umeng.socialize.sso;

import android.content.Intent;

/** Finishes a single-sign-on authorisation when its screen returns a result. */
public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
