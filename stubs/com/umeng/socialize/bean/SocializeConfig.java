// Stand-in for the Umeng share/login SDK (not rebuilt here): only what this app calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/** Settings of a social service. */
public class SocializeConfig {

    /** The SSO handler waiting for this request code's result; none is ever registered here. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
