/*
 * Base activity that inflates a layout chosen by the subclass and, on API 19 and above, makes the
 * status bar translucent, tints the system bars and pads the content to fit between them. It then
 * fills in a shared header of one title and three images. onCreate runs in a fixed order: inflate,
 * system-bar setup, setContentView, shared helpers, getParentParams, findViews, setViews.
 * Subclasses supply the layout id, title, image resources and right-image click handlers.
 */
package com.allanor.kuaidi.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.service.SystemBarTintManager;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.umeng.analytics.MobclickAgent;

/**
 * 带有头部公共的类
 */
public abstract class TopFragmentActivity extends FragmentActivity{
    protected Activity context;
    private SystemBarTintManager tintManager;
    private View inflate;
    protected SharedHelper sh;
    protected FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated before setContentView so that setSystemBar can set its padding
        // first.
        inflate = LayoutInflater.from(this).inflate(getLayoutID(),null);
        // Below API 19 none of the tint setup runs and tintManager stays null, which
        // onRestoreInstanceState checks for.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            setSystemBar();
        }
        setContentView(inflate);
        context = this;
        sh = SharedHelper.getInstance(context);
        fm = getSupportFragmentManager();
        // getParentParams runs before the header is set up, so an override can prepare state that
        // the title and image getters read in setViews.
        getParentParams();
        // findViews must come first because setViews calls methods on these fields, so the layout
        // must contain all five header ids.
        findViews();
        setViews();
    }

    protected abstract int getLayoutID();

    /**
     * 公有的头部控件
     */
    protected TextView win_title;
    protected ImageView left_img,right_img1,right_img2;
    protected ViewGroup top_layout;

    /**
     * 获取头部标题显示
     */
    protected abstract String getTopTitle();

    /**
     * 获取左边button的图片资源
     * @return 资源的id
     */
    protected abstract int getLeftImgResource();

    /**
     * 获取右上角图片一的图片资源
     * @return 资源的id
     */
    protected abstract int getRightImgResource1();

    /**
     * 获取右上角图片二的图片资源
     * @return 资源的id
     */
    protected abstract int getRightImgResource2();

    protected void findViews(){
        top_layout = (ViewGroup) findViewById(R.id.top_layout);
        left_img = (ImageView) findViewById(R.id.top_left_img);
        right_img1 = (ImageView) findViewById(R.id.top_right_img1);
        right_img2 = (ImageView) findViewById(R.id.top_right_img2);
        win_title = (TextView) findViewById(R.id.top_win_title);
    };

    protected void setViews(){
        // One listener serves all three header images and picks the handler by the clicked view's
        // id.
        topClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.top_left_img :
                        LeftImgClick(); break;
                    case R.id.top_right_img1 :
                        rightImgClick1(); break ;
                    case R.id.top_right_img2 :
                        rightImgClick2(); break ;
                    default:
                        break;
                }
            }
        };
        // getTopTitle is called twice, so it should return the same value each time; a blank title
        // hides the title view.
        if (Utility.isBlank(getTopTitle()))
            win_title.setVisibility(View.GONE);
        else
            win_title.setText(getTopTitle());
        // When the left resource is 0, the left image keeps its layout appearance and stays
        // visible but has no listener. The right images are hidden in that case instead.
        if (getLeftImgResource() != 0){
            left_img.setImageResource(getLeftImgResource());
            left_img.setOnClickListener(topClickListener);
        }
        if (getRightImgResource1() != 0){
            right_img1.setImageResource(getRightImgResource1());
            right_img1.setOnClickListener(topClickListener);
        }else{
            right_img1.setVisibility(View.GONE);
        }
        if (getRightImgResource2() != 0){
            right_img2.setImageResource(getRightImgResource2());
            right_img2.setOnClickListener(topClickListener);
        }else{
            right_img2.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener topClickListener;

    /**
     * Default left action closes the activity; override it to change this.
     */
    protected void LeftImgClick(){
        context.finish();
    }
    protected abstract void rightImgClick1();
    protected abstract void rightImgClick2();

    /**
     * Empty hook for subclasses.
     */
    protected void getParentParams(){}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // 透明状态栏
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // unchanged.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(winParams);
    }
    @TargetApi(19)
    private void setSystemBar() {
        tintManager = new SystemBarTintManager(this);
        // 在状态栏显示颜色
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.top_bg);
        // The config gives the top and bottom insets used as padding on the inflated root.
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        // 设置padding，防止状态栏挡在界面上
        inflate.setPadding(0, config.getPixelInsetTop(true), 0, config.getPixelInsetBottom());
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The tint is applied again after a state restore, but only when setSystemBar created the
        // manager.
        if(tintManager != null){
            tintManager.setTintResource(R.color.top_bg);
        }
    }
}
