package com.allanor.kuaidi.service;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar (and a translucent navigation bar) with views
 * added to the window's decor, and reports how far content must be inset to stay clear of them.
 * The window flags must be set before the manager is created.
 */
public class SystemBarTintManager {

    private final SystemBarConfig config;
    private View statusBarTintView;
    private View navBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        int flags = win.getAttributes().flags;
        boolean translucentStatus = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        boolean translucentNav = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        config = new SystemBarConfig(activity, translucentStatus, translucentNav);
        ViewGroup decor = (ViewGroup) win.getDecorView();
        if (translucentStatus) {
            statusBarTintView = addTintView(activity, decor, config.statusBarHeight, Gravity.TOP);
        }
        if (translucentNav) {
            navBarTintView = addTintView(activity, decor, config.navigationBarHeight, Gravity.BOTTOM);
        }
    }

    private static View addTintView(Activity activity, ViewGroup decor, int height, int gravity) {
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = gravity;
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        decor.addView(view);
        return view;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (navBarTintView != null) {
            navBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundResource(res);
        }
    }

    /** Tints both system bars with the colour or drawable resource. */
    public void setTintResource(int res) {
        setStatusBarTintResource(res);
        if (navBarTintView != null) {
            navBarTintView.setBackgroundResource(res);
        }
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    /** Sizes of the system bars for the activity the manager was made for. */
    public static class SystemBarConfig {
        private final Activity activity;
        private final boolean translucentStatus;
        private final boolean translucentNav;
        private final int statusBarHeight;
        private final int navigationBarHeight;

        private SystemBarConfig(Activity activity, boolean translucentStatus, boolean translucentNav) {
            this.activity = activity;
            this.translucentStatus = translucentStatus;
            this.translucentNav = translucentNav;
            Resources res = activity.getResources();
            statusBarHeight = dimen(res, "status_bar_height");
            navigationBarHeight = dimen(res, "navigation_bar_height");
        }

        private static int dimen(Resources res, String name) {
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        /**
         * The top inset: the status bar's height when content draws behind it, plus the action
         * bar's height when asked for and the activity shows one.
         */
        public int getPixelInsetTop(boolean withActionBar) {
            int inset = translucentStatus ? statusBarHeight : 0;
            if (withActionBar) {
                ActionBar actionBar = activity.getActionBar();
                if (actionBar != null && actionBar.isShowing()) {
                    inset += actionBar.getHeight();
                }
            }
            return inset;
        }

        /** The bottom inset: the navigation bar's height when content draws behind it. */
        public int getPixelInsetBottom() {
            return translucentNav ? navigationBarHeight : 0;
        }
    }
}
