// Stand-in for the React Native bridge (not rebuilt here): only what this app calls.
package com.facebook.react.bridge;

/** A native module JS reaches by its name. */
public interface NativeModule {

    String getName();
}
