/*
 * Hosts a two-tab screen whose pages are child fragments switched by a FragmentTabAdapter bound to
 * the radio group. initView finds the views, then initData reads the colours, sizes the underline
 * to half the screen width and builds the adapter. The adapter's checked-change callback recolours
 * the tabs, sets the title and moves the underline through lineTranslate. The right title image
 * opens a popup menu that is built once, child pages can show a hint image that a tap hides, and
 * activity results are passed on to the child pages.
 */
package com.allanor.kuaidi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.ConversationActivity;
import com.allanor.kuaidi.activity.MicrotaskingActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyPopupWindow;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.List;

public class MicrotaskingFragment extends BaseTitleFragment {

	// 游标宽度
	private int bmpWidth;
	private DisplayMetrics dm;// 获取当前屏幕的density
	private int screenWidth;
	private RadioButton tb_task, tb_see;
	private ImageView tab_line;
	// 游标的偏移量
	private int offset = 0;
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Built on the first tap of the right image and reused on later taps.
	 */
	private MyPopupWindow pw;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	// 两个子Fragment
	private MicrotaskingTaskFragment taskFragment;
	private MicrotaskingSeeFragment seeFragment;

	private FragmentTabAdapter fragmentTabAdapter;
	private RadioGroup radioGroup;
	private MyProgress progress;

	// 任务提示
	private ImageView mt_see, mt_task;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_microtasking, null);
		tb_task = (RadioButton) view.findViewById(R.id.fragment_mt_task);
		tb_see = (RadioButton) view.findViewById(R.id.fragment_mt_see);
		radioGroup = (RadioGroup) view
				.findViewById(R.id.fragment_mt_radioGroup);
		tab_line = (ImageView) view
				.findViewById(R.id.fragment_mt_line);
		mt_see = (ImageView) view.findViewById(R.id.fragment_see_hint);
		mt_task = (ImageView) view.findViewById(R.id.fragment_task_hint);
		return view;
	}
	

	@Override
	protected void setViewListener() {
		mt_see.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mt_see.setVisibility(View.GONE);
				if(seeFragment!=null){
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
	}

	/**
	 * Filled in initData; the checked tab gets color_blue and the other tab gets color_balck.
	 */
	private int color_balck,color_blue;
	// 获取颜色资源对应的颜色值
	@Override
	public void initData() {
		
		color_balck = context.getResources().getColor(R.color.text_hint);
		color_blue = context.getResources().getColor(R.color.text_blue);
		progress = new MyProgress(context);
		// Selecting the task tab first matches the title returned by getTopTitle.
		tb_task.setChecked(true);//默认选中发布跑腿

		dm = new DisplayMetrics();

		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Example: a 1080-pixel-wide screen gives an underline (1080 - 1) / 2 = 539 pixels wide,
		// about one tab.
		tab_line.setLayoutParams(new LinearLayout.LayoutParams(
				(dm.widthPixels - 1) / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		screenWidth = dm.widthPixels;
		// Horizontal step per tab for the underline; with 1080 pixels it is 540, so tab 1 starts
		// at x = 540.
		offset = (screenWidth / 2);

		initFragment();
	}

	private void initFragment() {

		FragmentManager fm = getChildFragmentManager();
		// Two tabs whose pages are placed in mt_main_layout and switched through the radio group.
		fragmentTabAdapter = new FragmentTabAdapter(fm, 2, R.id.mt_main_layout,
				radioGroup, "microtasking");
		fragmentTabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						// Only the two known radio ids change anything; any other id leaves
						// colours, title and underline as they were.
						switch (checkedId) {
						case R.id.fragment_mt_task:
							tb_task.setTextColor(color_blue);
							tb_see.setTextColor(color_balck);
							title.setText("发布跑腿任务");
							lineTranslate(0);
							break;
						case R.id.fragment_mt_see:
							tb_see.setTextColor(color_blue);
							tb_task.setTextColor(color_balck);
							title.setText("随便看看");
							lineTranslate(1);
							break;
						default:
							break;
						}

					}
				});

	}

	/**
	 * 切换分页
	 * 
	 * @param position
	 */
	public void lineTranslate(int position) {

		// Start and end x are both offset * position, so the underline is placed at its tab rather
		// than sliding; with offset 540, position 0 gives x = 0 and position 1 gives x = 540.
		Animation animation = new TranslateAnimation(offset * position, offset
				* position, 0, 0);

		currIndex = position;

		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(200);

		tab_line.startAnimation(animation);
		// Keeps the radio buttons in step with position; any position other than 0 selects the see
		// tab.
		if(position==0){
			tb_task.setChecked(true);
		}else{
			tb_see.setChecked(true);
		}
	}

	@Override
	protected String getTopTitle() {
		return "发布跑腿任务";
	}

	@Override
	protected void LeftImgClick() {
		super.LeftImgClick();
		SlidingMenuActivity.mSlidingMenu.showMenu();
	}

	@Override
	protected int getRightImgResource1() {
		return R.drawable.icon_more;
	}

	@Override
	protected void rightImgClick1() {
		if (pw == null) {
			String[] data = { "历史任务", "分享", "反馈" };
			pw = new MyPopupWindow(context, data, 0, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions follow the order of data: history list, share with the download
					// link, feedback conversation.
					switch (position) {
					case 0:
						context.startActivity(new Intent(context,
								MicrotaskingActivity.class));
						break;
					case 1:
						String tagetUrl = Utility.getShareTagetUrl(context);
						Utility.UMshare(
								context,
								"这个app可以让附近的快递员帮你跑腿倒垃圾、买外卖、送东西、买零食、送花给女朋友…快来下载试用下吧："
										+ tagetUrl,
								"",
								tagetUrl);
						break;
					case 2:
						Intent intent = new Intent();
						intent.setClass(context, ConversationActivity.class);
						context.startActivity(intent);
						break;
					default:
						break;
					}
					// Runs after every item, including positions outside the three cases.
					pw.dismiss();
				}
			});

		}
		pw.showAsDropDown(top_layout, 0, 0);
	}
	
	/**
	 * showSeeHint is called by the see page on its first visit; each hint is hidden again by a tap
	 * on it.
	 */
	public void showTaskHint() {
		mt_task.setVisibility(View.VISIBLE);
	}
	public void showSeeHint() {
		mt_see.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The see page takes this dialog in onAttach, so both share one loading indicator.
	 */
	public MyProgress getProgress() {
		return progress;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each non-null, attached child page gets the result, so the see page can act on the
		// result of its 2007 request.
		fragments = fragmentTabAdapter.getFragments();
		for (Fragment f : fragments) {
			if (f != null && !f.isDetached()) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the side menu swipe each time this screen comes back to the front.
		SlidingMenuActivity.mSlidingMenu.setSlidingEnabled(true);
	}

}
