// Stand-in for the React Native host (not rebuilt here): only what this app calls.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import javax.annotation.Nullable;

/**
 * The view a React app is started in. Here it is a plain FrameLayout (there is no JS renderer); it
 * keeps the app's name and initial properties so they can be read back.
 */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;
    @Nullable
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      @Nullable Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mAppProperties = initialProperties;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    @Nullable
    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
