/*
 * Reports an analytics event from React Native through UMManager and returns nothing to
 * JavaScript.
 */
package com.allanor.kuaidi.react.modules.analytics;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class UMAnalyTicsUtils extends ReactContextBaseJavaModule {
    public static final String ModuleName = "UMAnalyTicsUtils";


    public UMAnalyTicsUtils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void uMAnalyTics(ReadableMap options) {
        String id = options.getString("id");
        String name = options.getString("name");
        // The id serves as both event id and parameter key, so options {id: "a", name: "b"} send
        // event "a" with {a: "b"}.
        UMManager.onEvent(getReactApplicationContext(), id, id, name);
    }

    @Override
    public String getName() {
        return ModuleName;
    }
}
