// Stand-in for the React Native bridge (not rebuilt here): only what this app calls.
package com.facebook.react.bridge;

/** A map passed between JS and native code. */
public interface ReadableMap {

    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);
}
