// Stand-in for the React Native bridge (not rebuilt here): only what this app calls.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

/** A map native code fills in for JS. */
public interface WritableMap extends ReadableMap {

    void putString(String key, @Nullable String value);

    void putInt(String key, int value);
}
