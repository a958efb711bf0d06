/*
 * Binds one CGI call to TdiCgi with WxaDefGetA8KeyReq and cn as type arguments, taking both its
 * command id and endpoint path from IlinkGetA8KeyUrlType.MAIN. The companion holds scene and
 * reason integer constants plus the base path used to build that endpoint.
 */
package com.tencent.luggage.jsapi.webview.model

import com.tencent.luggage.login.TdiCgi
import com.tencent.luggage.wxa.fl.cn

class CgiWxaGetA8Key : TdiCgi<WxaDefGetA8KeyReq, cn>() {

    override val cmdId: Int
        get() = IlinkGetA8KeyUrlType.MAIN.cmdId

    /**
     * The trailing slash in CGI_BASE_URL separates base and type name, so a name "x" yields
     * "/ilink/ilinkapp/mm/x".
     */
    override val url: String
        get() = CGI_BASE_URL + IlinkGetA8KeyUrlType.MAIN.typeName

    companion object {

        const val MMGETA8KEY_OPENAPI = 1

        const val MMGETA8KEY_REDIRECT = 2

        const val MMGETA8KEY_QZONE = 3

        const val MMGETA8KEY_SCENE_QRCODE = 4

        const val MMSCAN_QRCODE_APP_PROFILE = 26

        const val MMGETA8KEY_SCENE_WXAPP = 49

        const val MMGETA8KEY_SCENE_WXAPP_DEBUG = 55

        const val MM_ERR_FORCE_REDIRECT = -2005

        /**
         * Reason codes here skip 3 and 4, and UNKNOWN is -1.
         */
        const val MM_GETA8KEY_REASON_FIRST = 0

        const val MM_GETA8KEY_REASON_GET_PERMISSION = 1

        const val MM_GETA8KEY_REASON_WECHAT_REDIRECT = 2

        const val MM_GETA8KEY_REASON_IFRAME_INTERCEPT = 5

        const val MM_GETA8KEY_REASON_PUSH_STATE = 6

        const val CGI_BASE_URL = "/ilink/ilinkapp/mm/"

        const val MM_GETA8KEY_REASON_JSAPI = 7

        const val MM_GETA8KEY_REASON_UNKNOWN = -1

        const val MM_GETA8KEY_REASON_AFTER_OAUTH = 9

        const val MM_GETA8KEY_REASON_FORCE_SYNC_CALL = 8

        const val MM_GETA8KEY_REASON_FIRST_ASYNC = 10
    }

}
