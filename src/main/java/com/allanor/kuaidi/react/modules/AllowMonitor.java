/*
 * Exposes one JavaScript-callable method, taking the React application context, that starts
 * initialisation through MainApplication.realInitUmeng and then sets a flag through
 * SExpressSpf.setIsClickIKnow.
 */
package com.allanor.kuaidi.react.modules;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.allanor.kuaidi.MainApplication;
import com.allanor.kuaidi.SExpressSpf;

public class AllowMonitor extends ReactContextBaseJavaModule {

    private Context context;

    public AllowMonitor(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "AllowMonitor";
    }

    /**
     * Shares the class name but is an ordinary void method, exported to JavaScript as
     * "AllowMonitor". Initialisation runs before the flag is stored.
     */
    @ReactMethod
    public void AllowMonitor() {
        MainApplication.realInitUmeng(context);
        SExpressSpf.setIsClickIKnow(context);
    }

}
