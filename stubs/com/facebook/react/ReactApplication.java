// Stand-in for the React Native host (not rebuilt here): only what this app calls.
package com.facebook.react;

/** Implemented by the Application that hosts React Native. */
public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
