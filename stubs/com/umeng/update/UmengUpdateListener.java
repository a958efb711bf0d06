// Stand-in for the Umeng update SDK (not rebuilt here): only what this app calls.
package com.umeng.update;

/** Gets the result of an update check. */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
