/*
 * Support-library FragmentActivity base that inflates the layout from getLayoutID and, on API 19
 * and above, makes the status bar translucent, tints both system bars and pads the content before
 * setting it as the content view. Resume and pause are reported to Umeng analytics, and onDestroy
 * shuts down HTTP work registered under the activity's local class name. Each restart reads a
 * saved clipboard JSON list, builds ExpressInfo objects and opens ExpressClipBoardActivity when
 * the list is non-empty. Unlike BaseStutasActivity it keeps no SharedHelper field.
 */
package com.allanor.kuaidi.activity.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.activity.ExpressClipBoardActivity;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.service.SystemBarTintManager;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseStutasFragmentActivity extends FragmentActivity {
    protected String TAG;
    protected BaseApplication app;

    private MyDialog errorMessageDialog;
    private SystemBarTintManager tintManager;
    private View inflate;
    /**
     * Tint colour for the status bar, changed through setStutasColor.
     */
    private int colorRes = R.color.top_bg;
    /**
     * Only consulted during onCreate, so setIsPadding has an effect only when called before
     * super.onCreate.
     */
    private boolean isPadding = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This name is also the key later given to shutDownHttp.
        TAG = this.getLocalClassName();
        app = BaseApplication.getInstance();

        // Inflated with a null parent so padding can be set on the root before setContentView.
        inflate = LayoutInflater.from(this).inflate(getLayoutID(), null);

        // Translucent status needs API 19; on older devices tintManager is never created.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            setSystemBar();
        }
        setContentView(inflate);
    }

    protected abstract int getLayoutID();

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears just the translucent bit and leaves every other window flag as it
            // was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The change takes effect only once the params are written back.
        win.setAttributes(winParams);
    }

    @TargetApi(19)
    private void setSystemBar() {
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Padding keeps content clear of the status bar (top inset) and navigation bar (bottom
        // inset); otherwise the bar is transparent and content sits under it.
        if (isPadding) {
            tintManager.setStatusBarTintResource(colorRes);
            SystemBarTintManager.SystemBarConfig systemBarConfig = tintManager.getConfig();
            inflate.setPadding(0, systemBarConfig.getPixelInsetTop(true), 0, systemBarConfig.getPixelInsetBottom());
        } else {
            tintManager.setStatusBarTintResource(R.color.transparent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the chosen colour after state restore; nothing happens below API 19 or when
        // padding is disabled.
        if (tintManager != null && isPadding) {
            tintManager.setTintResource(colorRes);
        }
    }

    public void setStutasColor(int colorRes) {
        // A zero resource is ignored. The colour is stored for setSystemBar and, if the tint
        // manager already exists, applied immediately.
        if (colorRes != 0) {
            this.colorRes = colorRes;
            if (tintManager != null) {
                tintManager.setTintResource(colorRes);
            }
        }
    }

    public void setIsPadding(boolean isPadding) {
        this.isPadding = isPadding;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Checked on every restart. Each array element becomes one ExpressInfo; missing keys
            // become empty strings through optString.
            String clipboardvalue = SharedHelper.getInstance().getString("clipboardvalue");
            if(!Utility.isBlank(clipboardvalue)) {
                JSONArray ja = new JSONArray(clipboardvalue);
                ArrayList<ExpressInfo> array = new ArrayList<ExpressInfo>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String expressNo = jo.optString("expressNo");
                    String expressCode = jo.optString("expressCode");
                    String expressName = jo.optString("expressName");
                    ExpressInfo ei = new ExpressInfo();
                    ei.setExpressCode(expressCode);
                    ei.setExpressName(expressName);
                    ei.setExpressNo(expressNo);
                    array.add(ei);
                }
                // An empty array launches nothing; invalid JSON throws, and the catch only prints
                // the stack trace.
                if (array.size() !=0) {
                    Intent intent = new Intent(BaseStutasFragmentActivity.this, ExpressClipBoardActivity.class);
                    intent.putExtra("array", array);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same local class name that TAG holds.
        DataMgr1.getInstance().shutDownHttp(this.getLocalClassName());
    }

    protected void showErrorMessageDialog(String errorMessgae) {
        // Lazily creates one dialog and reuses it, updating only the message on later calls.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MyDialog(this);
            errorMessageDialog.setTitleText("提示");
            errorMessageDialog.setButtomButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorMessageDialog.dismiss();
                }
            });
        }
        errorMessageDialog.setText(errorMessgae);
        errorMessageDialog.show();
    }
}
