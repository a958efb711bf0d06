/*
 * Bridges speech recognition commands from React Native to one VoiceReconizerHelper, created with
 * the module's context. Start and retry each hand their promise to the helper before triggering
 * the action, so the promise is in place before recognition runs. Stop passes null and then stops.
 */
package com.allanor.kuaidi.react.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.allanor.kuaidi.utils.voicereconizer.VoiceReconizerHelper;

public class VoiceReconizerModule extends ReactContextBaseJavaModule {
    public static final String NAME = "VoiceReconizerModule";
    private VoiceReconizerHelper voiceReconizerHelper;

    public VoiceReconizerModule(ReactApplicationContext reactContext) {
        super(reactContext);

        voiceReconizerHelper = new VoiceReconizerHelper(reactContext);

    }

    // module name exposed to JS
    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void startDistinguish(final Promise promise) {

        voiceReconizerHelper.setPromise(promise);
        voiceReconizerHelper.startDistinguish();
    }

    @ReactMethod
    public void retryDistinguish(final Promise promise) {
        voiceReconizerHelper.setPromise(promise);
        voiceReconizerHelper.retryDistinguish();
    }

    @ReactMethod
    public void stopDistinguish() {

        // JavaScript passes no promise to stop, so null is handed over instead.
        voiceReconizerHelper.setPromise(null);
        voiceReconizerHelper.stopDistinguish();
    }


}
