// Stand-in for the Umeng share/login SDK (not rebuilt here): only what this app calls.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

/** The older share/login controller. */
public interface UMSocialService {

    SocializeConfig getConfig();
}
