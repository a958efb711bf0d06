// Stand-in for the React Native host (not rebuilt here): only what this app calls.
package com.facebook.react.common;

/** Where the host's activity is in its lifecycle, as the React context sees it. */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
