// Stand-in for the WeChat open SDK (not rebuilt here): only what this app calls.
package com.tencent.mm.sdk.openapi;

/** A request sent to WeChat. */
public abstract class BaseReq {
}
