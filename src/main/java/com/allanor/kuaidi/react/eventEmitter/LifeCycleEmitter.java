/*
 * Lets native code send lifecycle events to JavaScript through the React Native device event
 * emitter. The constructor stores the React context in a static field that the static helpers
 * share, so sendEvent does nothing until a module instance has been built. Each helper emits its
 * event with an empty map as payload.
 */
package com.allanor.kuaidi.react.eventEmitter;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class LifeCycleEmitter extends ReactContextBaseJavaModule {
    public static final String ModuleName = "LifeCycleEmitter";
    /**
     * Static so that the static sendEvent can reach it; each new module instance replaces the
     * stored context.
     */
    static ReactApplicationContext context;

    public LifeCycleEmitter(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }


    /**
     * Drops the event when there is no context or no emitter. Any exception from emit is printed,
     * not rethrown, so callers never see a failure.
     */
    public static void sendEvent(String eventName,
                                 @Nullable WritableMap params) {
        if (context != null) {
            DeviceEventManagerModule.RCTDeviceEventEmitter emiter = context
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            if (emiter != null) {
                try {
                    emiter.emit(eventName, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void componentWillGoToNative() {
        sendEvent("componentWillGoToNative", Arguments.createMap());
    }

    public static void componentWillComeBackFromNative() {
        sendEvent("componentWillComeBackFromNative", Arguments.createMap());
    }

    @Override
    public String getName() {
        return ModuleName;
    }
}
