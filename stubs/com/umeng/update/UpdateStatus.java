// Stand-in for the Umeng update SDK (not rebuilt here): only what this app calls.
package com.umeng.update;

/** The status codes handed to UmengUpdateListener. */
public class UpdateStatus {

    public static final int Yes = 0;
    public static final int No = 1;
}
