// Stand-in for the React Native bridge (not rebuilt here): only what this app calls.
package com.facebook.react.bridge;

/** Makes the maps passed to JS. */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
