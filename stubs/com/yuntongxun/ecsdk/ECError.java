// Stand-in for the Yuntongxun VoIP SDK (not rebuilt here): only what this app calls.
package com.yuntongxun.ecsdk;

/** An SDK result: a code (200 is success) and a message. */
public class ECError {

    public static final int SUCCESS = 200;
    public static final int INVALID_PARAMS = 171130;
    public static final int NOT_INITIALIZED = 171131;

    public final int errorCode;
    public final String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ECError{" + errorCode + ", " + errorMsg + "}";
    }
}
