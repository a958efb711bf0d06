/*
 * Reports a custom analytics event from React Native through UMManager and resolves the promise as
 * soon as the event has been handed off.
 */
package com.allanor.kuaidi.react.modules.analytics;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class AnalyticsUtils extends ReactContextBaseJavaModule {
    public static final String ModuleName = "AnalyticsUtils";
    private ReactApplicationContext reactContext;

    public AnalyticsUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext=reactContext;
    }

    @ReactMethod
    public void analyticsWithOptions(ReadableMap options, Promise promise){
        // The option keys cross over: "name" becomes the event id, and "label" becomes the value
        // stored under the fixed key "analytic".
        String eventName=options.getString("label");
        String eventId=options.getString("name");
        UMManager.onEvent(reactContext,eventId,"analytic",eventName);
        promise.resolve(null);
    }

    @Override
    public String getName() {
        return ModuleName;
    }
}
