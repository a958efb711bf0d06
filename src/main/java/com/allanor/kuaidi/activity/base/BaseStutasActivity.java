/*
 * Abstract base activity that inflates the subclass layout from getLayoutID and sets it as the
 * content view. On API 19 and above it first makes the status bar translucent, tints the status
 * and navigation bars, and pads the content to clear them. It reports resume and pause to Umeng
 * analytics and, on destroy, shuts down HTTP work keyed by the activity's local class name. On
 * each restart it turns a saved clipboard JSON list into ExpressInfo objects and opens
 * ExpressClipBoardActivity with them.
 */
package com.allanor.kuaidi.activity.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

public abstract class BaseStutasActivity extends Activity {
    protected String TAG;
    protected BaseApplication app;
    protected SharedHelper sh;

    private MyDialog errorMessageDialog;
    private SystemBarTintManager tintManager;
    private View inflate;
    /**
     * Status bar tint colour resource; setStutasColor replaces it and onRestoreInstanceState
     * reapplies it.
     */
    private int colorRes = R.color.top_bg;
    /**
     * Read only inside setSystemBar during onCreate, so setIsPadding must run before
     * super.onCreate to affect padding or tint.
     */
    private boolean isPadding = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same local class name is passed to shutDownHttp in onDestroy.
        TAG = this.getLocalClassName();
        app = BaseApplication.getInstance();
        sh = SharedHelper.getInstance();

        // Inflated without a parent so the root can be padded before it becomes the content view.
        inflate = LayoutInflater.from(this).inflate(getLayoutID(), null);

        // Below API 19 none of the bar setup runs and tintManager stays null.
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
            // OR sets only the translucent bit and AND with its complement clears only it, so
            // other flags survive; e.g. flags 0 becomes the bit, and clearing it gives 0 again.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the params back is what applies the change to the window.
        win.setAttributes(winParams);
    }

    @TargetApi(19)
    private void setSystemBar() {
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // With padding, content is shifted down by the status bar inset and up by the navigation
        // bar inset under a coloured bar; without it the bar is transparent and content runs
        // beneath it.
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
        // Reapplies the stored colour after restore; skipped below API 19, where tintManager is
        // null, and when padding is off so the bar stays transparent.
        if (tintManager != null && isPadding) {
            tintManager.setTintResource(colorRes);
        }
    }

    public void setStutasColor(int colorRes) {
        // Zero is ignored and the current colour kept. Before onCreate the value is only stored
        // for setSystemBar; afterwards it is applied at once if a tint manager exists.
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
            // Runs on every return from the stopped state. The value must be a JSON array of
            // objects; e.g. [{"expressNo":"1","expressCode":"a","expressName":"b"}] yields one
            // ExpressInfo and opens the clipboard screen.
            String clipboardvalue = SharedHelper.getInstance().getString("clipboardvalue");
            if(!Utility.isBlank(clipboardvalue)) {
                JSONArray ja = new JSONArray(clipboardvalue);
                ArrayList<ExpressInfo> array = new ArrayList<ExpressInfo>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    // optString returns an empty string for a missing key, so incomplete entries
                    // still become ExpressInfo objects.
                    String expressNo = jo.optString("expressNo");
                    String expressCode = jo.optString("expressCode");
                    String expressName = jo.optString("expressName");
                    ExpressInfo ei = new ExpressInfo();
                    ei.setExpressCode(expressCode);
                    ei.setExpressName(expressName);
                    ei.setExpressNo(expressNo);
                    array.add(ei);
                }
                // An empty array such as [] opens nothing; malformed JSON throws and is only
                // printed by the catch below.
                if (array.size() !=0) {
                    Intent intent = new Intent(BaseStutasActivity.this, ExpressClipBoardActivity.class);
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
        // Keyed by the local class name, matching TAG from onCreate.
        DataMgr1.getInstance().shutDownHttp(this.getLocalClassName());
    }

    protected void showErrorMessageDialog(String errorMessgae) {
        // The dialog is built once on first use and reused; later calls only replace the message
        // and show it again.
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
