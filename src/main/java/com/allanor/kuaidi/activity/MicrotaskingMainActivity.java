/*
 * Hosts a two-page ViewPager, with the task page at index 0 and the browse page at index 1, kept
 * in step with a RadioGroup. Checking a radio button moves the pager and sets the tab colours and
 * title text. Selecting a page slides the underline image and checks the matching button. The
 * right top image opens a popup menu for history, share and feedback, and the back key needs two
 * presses within 2000 ms to finish. The public getProgress, showTaskHint and showSeeHint methods
 * expose the shared progress dialog and the two hint overlays.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopFragmentActivity;
import com.allanor.kuaidi.fragment.MicrotaskingSeeFragment;
import com.allanor.kuaidi.fragment.MicrotaskingTaskFragment;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyPopupWindow;
import com.allanor.kuaidi.view.MyProgress;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑腿任务
 */
public class MicrotaskingMainActivity extends TopFragmentActivity {
    private List<Fragment> fragments = new ArrayList<Fragment>(); //切换的fragment集合
    private RadioButton tb_see;//随便看看切换按钮
    private RadioButton tb_task;//跑腿任务切换按钮
    private RadioGroup radioGroup;//单选组
    private ImageView tab_line;//切换线
    private ViewPager viewpager;//滑动控件
    private DisplayMetrics dm;
    /**
     * Page index the underline was last moved to; it becomes the start x (currIndex * offset) of
     * the next translate animation.
     */
    private int currIndex = 0;//当前页卡编号 
    /**
     * One page step of the underline in pixels, set to half the screen width at the end of
     * setViews; e.g. a 1080-pixel-wide screen gives 540, so page 1 puts the line at x = 540.
     */
    private int offset = 0;//移动条图片的偏移量 
    private int bmpWidth; //移动条图片的长度
    private int screenWidth;
    private int color_balck, color_blue;
    private MicrotaskingTaskFragment taskFragment;
    private MicrotaskingSeeFragment seeFragment;
	private ImageView mt_see,mt_task;
    private MyProgress progress;

    /**
     * Returns the dialog created in findViews, so it is null only if called before findViews has
     * run.
     */
    public MyProgress getProgress() {
    	return progress;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.mt_main;
    }

    @Override
    protected String getTopTitle() {
        return "发布跑腿任务";
    }

    @Override
    protected int getLeftImgResource() {
        return 0;
    }

    @Override
    protected int getRightImgResource1() {
        return R.drawable.icon_more;
    }

    @Override
    protected int getRightImgResource2() {
        return 0;
    }


    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        progress = new MyProgress(context);
        tb_task = (RadioButton) findViewById(R.id.mt_main_task);
        tb_see = (RadioButton) findViewById(R.id.mt_main_see);
        radioGroup = (RadioGroup) findViewById(R.id.mt_main_radioGroup);
        tab_line = (ImageView) findViewById(R.id.mt_tab_line);
        viewpager = (ViewPager) findViewById(R.id.viewPager);
        mt_see = (ImageView) findViewById(R.id.mt_see_hint);
        mt_task = (ImageView) findViewById(R.id.mt_task_hint);
    }

    @Override
    protected void setViews() {
        super.setViews();
        // Tapping the browse hint hides it and, if the adapter has already created the browse
        // fragment, calls its getDate; before creation the tap only hides the hint.
        mt_see.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mt_see.setVisibility(View.GONE);
				if(seeFragment != null){
					seeFragment.getDate();
				}
			}
		});
        mt_task.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mt_task.setVisibility(View.GONE);
			}
		});
        // text_hint colours the unselected tab and text_blue the selected one, as applied in the
        // radio listener below.
        color_balck = context.getResources().getColor(R.color.text_hint);
        color_blue = context.getResources().getColor(R.color.text_blue);
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewpager.setAdapter(new MyViewPageAdapter(getSupportFragmentManager()));
        // Radio changes drive the pager, and pager changes call setChecked back in onPageSelected.
        // Checking a button that is already checked does not change the group's state, which keeps
        // the two from looping.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.mt_main_task:
                    	tb_task.setTextColor(color_blue);
                		tb_see.setTextColor(color_balck);
        				win_title.setText("发布跑腿任务");
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.mt_main_see:
                    	tb_see.setTextColor(color_blue);
                		tb_task.setTextColor(color_balck);
        				win_title.setText("随便看看");
                        viewpager.setCurrentItem(1);
                        break;
                }
            }
        });
        // Checking the task button fires the listener registered just above, which sets the first
        // colours, title and page 0. This call must therefore stay after
        // setOnCheckedChangeListener.
        tb_task.setChecked(true);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The underline is half the screen width minus one pixel, e.g. (1080 - 1) / 2 = 539.
        tab_line.setLayoutParams(new LinearLayout.LayoutParams((dm.widthPixels - 1) / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        screenWidth = dm.widthPixels;
        offset = screenWidth / 2;
    }


    private MyPopupWindow pw;

    @Override
    protected void rightImgClick1() {
        // The popup is built on the first click and then reused for every later click.
        if (pw == null) {
        	final String[] data = {"历史任务", "分享", "反馈"};
            pw = new MyPopupWindow(context, data, 0f, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the order of data: 0 history, 1 share, 2 feedback.
                    switch (position) {
                        case 0://历史任务
                            context.startActivity(new Intent(context, MicrotaskingActivity.class));
                            break;
                        case 1://分享
                        	String userId = SharedHelper.getInstance(context).getUserId();
                        	if(Utility.isBlank(userId)){
                        	}
                        	String tagetUrl = "http://share.example/1";
                        	String title = "";
                        	// The shared text is this content with the target URL appended, and
                        	// the share title is left empty.
                        	String content = "这个app可以让附近的快递员帮你跑腿倒垃圾、买外卖、送东西、买零食、送花给女朋友…快来下载试用下吧：";
                        	Utility.UMshare(context, content+tagetUrl, title, tagetUrl);
                            break;
                        case 2://反馈
                            Intent intent = new Intent();
                            intent.setClass(context, ConversationActivity.class);
                            context.startActivity(intent);
                            break;

                    }
                    // Dismissed after every item click, including any position not matched above.
                    pw.dismiss();
                }
            });
        }
        pw.showAsDropDown(top_layout, 0, 0);
    }

    @Override
    protected void rightImgClick2() {

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  // Passes the result to the Umeng SSO handler registered for this request code, so share
		  // logins started from this screen can complete; without a matching handler nothing
		  // further happens.
		  UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	      UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	        if(ssoHandler != null){
	           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	        }
	}
	
	private long mExitTime;
	/**
	 * mExitTime starts at 0, so the first back press always shows the toast and records the time.
	 * A second press within 2000 ms finishes the activity, e.g. presses at 10000 and 11500 differ
	 * by 1500. Returning true consumes the key so the default back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Utility.showToast(this, "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 页面切换监听  
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Slides from the previous page's x to the new one, e.g. with offset 540, going from
            // page 0 to 1 moves from 0 to 540. setFillAfter keeps the line at the end position,
            // because the animation does not move the view's layout.
            Animation animation = new TranslateAnimation(currIndex * offset, offset * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            tab_line.startAnimation(animation);
            // Keeps the radio buttons in step when the user swipes instead of tapping.
            if (position == 0) {
                tb_task.setChecked(true);
            } else {
                tb_see.setChecked(true);
            }
        }
    }

    class MyViewPageAdapter extends FragmentPagerAdapter {

        public MyViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
            	if(taskFragment == null){
            		taskFragment = new MicrotaskingTaskFragment();
            	}
            	fragment = taskFragment;
            } else if (position == 1) {
            	if(seeFragment == null){
            		seeFragment = new MicrotaskingSeeFragment();
            	}
            	fragment = seeFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Reveals the hint overlay; the click listeners set in setViews hide it again.
     */
    public void showTaskHint() {
    	mt_task.setVisibility(View.VISIBLE);
	}
	public void showSeeHint() {
		mt_see.setVisibility(View.VISIBLE);
	}

}
