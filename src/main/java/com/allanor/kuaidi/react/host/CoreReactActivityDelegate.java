/*
 * Hosts the React Native root view inside a FitSystemLayout that fits system windows, and passes a
 * JSON string to the JavaScript app as its initial props. setLaunchOptions must run before the app
 * loads for its value to reach getLaunchOptions. createRootView keeps the root view so that
 * loadApp can move it into the new layout after the superclass has loaded the app.
 */
package com.allanor.kuaidi.react.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.allanor.kuaidi.view.FitSystemLayout;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class CoreReactActivityDelegate extends ReactActivityDelegate {
    /**
     * Holds serialized JSON and stays "{}" when no options, or only null options, are ever set.
     */
    private String launchOptions = "{}";
    private ReactRootView mReactRootView;
    private Activity activity;

    public CoreReactActivityDelegate(Activity activity, @Nullable  String mainComponentName) {
        super(activity, mainComponentName);
        this.activity = activity;
    }

    public void setLaunchOptions(JSONObject launchOptions) {
        if (launchOptions != null) {
            this.launchOptions = launchOptions.toString();
        }
    }

    @Nullable
    @Override
    protected Bundle getLaunchOptions() {
        // The whole JSON is sent as one string under the "launchOptions" key, so the JavaScript
        // side has to parse it.
        Bundle bundle = new Bundle();
        bundle.putString("launchOptions", launchOptions);
        return bundle;
    }

    @Override
    protected ReactRootView createRootView() {
        mReactRootView = super.createRootView();
        return mReactRootView;
    }

    @Override
    protected void loadApp(String appKey) {
        super.loadApp(appKey);
        FitSystemLayout fitSystemLayout = new FitSystemLayout(activity);
        fitSystemLayout.setFitsSystemWindows(true);
        // A view that already has a parent cannot be added to another ViewGroup, so the root view
        // is first detached from wherever the superclass load placed it.
        if (mReactRootView.getParent() != null) {
            if (mReactRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup)mReactRootView.getParent()).removeView(mReactRootView);
            }
        }
        fitSystemLayout.addView(mReactRootView);
        activity.setContentView(fitSystemLayout);
    }
}
