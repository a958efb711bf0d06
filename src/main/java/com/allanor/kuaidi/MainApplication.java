/*
 * Creates the application process's single app object. On top of BaseApplication's shared
 * database, image loader and geocoder, it gives React Native a host whose one package builds the
 * app's native modules. The host is made once with the application, and getReactNativeHost returns
 * that same object on every call. realInitUmeng is static and needs only a Context, so a module
 * can start analytics from JavaScript's side; it reads the analytics key and channel from the
 * manifest's meta-data.
 */
package com.allanor.kuaidi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.react.eventEmitter.LifeCycleEmitter;
import com.allanor.kuaidi.react.modules.AllowMonitor;
import com.allanor.kuaidi.react.modules.CoreDeviceUtils;
import com.allanor.kuaidi.react.modules.FeedBackModule;
import com.allanor.kuaidi.react.modules.LocationUtils;
import com.allanor.kuaidi.react.modules.NetPhoneModule;
import com.allanor.kuaidi.react.modules.RNPermissionUtil;
import com.allanor.kuaidi.react.modules.UpdateAppUtils;
import com.allanor.kuaidi.react.modules.VoiceReconizerModule;
import com.allanor.kuaidi.react.modules.analytics.AnalyticsUtils;
import com.allanor.kuaidi.react.modules.analytics.UMAnalyTicsUtils;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The application class: BaseApplication's shared objects, and the React Native host with the
 * one package that registers every native module of react/.
 */
public class MainApplication extends BaseApplication implements ReactApplication {

    /**
     * One host for the application's lifetime, made when the field is initialised, before onCreate
     * runs.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off, so no developer menu or packager reloading is offered.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // This is the only package registered, so a new native module can be reached from
            // JavaScript only once it is added to the list below.
            return Collections.<ReactPackage>singletonList(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext context) {
                    // Each call builds a new set of module instances bound to the given
                    // ReactApplicationContext.
                    return Arrays.<NativeModule>asList(new LifeCycleEmitter(context),
                            new AllowMonitor(context), new CoreDeviceUtils(context),
                            new FeedBackModule(context), new LocationUtils(context),
                            new NetPhoneModule(context), new RNPermissionUtil(context),
                            new UpdateAppUtils(context), new VoiceReconizerModule(context),
                            new AnalyticsUtils(context), new UMAnalyTicsUtils(context));
                }
            });
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * Starts Umeng analytics with the key and channel from the manifest; called once the user has
     * allowed it (AllowMonitor).
     */
    public static void realInitUmeng(Context context) {
        try {
            // GET_META_DATA is needed here; without it info.metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // The manifest must carry UMENG_APPKEY and UMENG_CHANNEL as meta-data entries.
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context,
                    meta.getString("UMENG_APPKEY"), meta.getString("UMENG_CHANNEL")));
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be looked up, analytics simply does not start; the
            // caller gets no error.
            e.printStackTrace();
        }
    }
}
