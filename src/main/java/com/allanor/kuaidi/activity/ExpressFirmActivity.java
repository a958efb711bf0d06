/*
 * Lists courier brands for the user to pick, built from the express_brand and common_express_brand
 * string arrays, and acts on the pick according to the "type" extra. setData parses the
 * "name-code" entries and adds one letter header per group. It puts a starred common section on
 * top and, for the nearBy type, the selected and all-brands rows above that, then feeds the
 * sidebar its index letters. A tapped row and a result from ExpressBrandActivity both end in
 * selectedAction, which dials the courier, returns the MyCustom, or stores the code and returns
 * name and code. On SDK 11 to 18 the content slides up before ExpressBrandActivity opens, and
 * slides back when it returns without a result.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.ExpressFirmAdapter;
import com.allanor.kuaidi.entity.MyCustom;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.CharacterParser;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ExpressFirmActivity extends TopBaseActivity {

	private ExpressFirmAdapter adapter = null;
	private SideBar sideBar;
	private TextView dialog;
	private ListView listView = null;
	private ViewGroup vg_layout;
	private ViewGroup layout;
	private ViewGroup title_layout;
	private String type;
	/**
	 * Mode flag handed to ExpressBrandActivity and the adapter. It is "no" for a blank type or
	 * nearBy, "call" for call, and "nearBy" once a brand is preselected; for other types it stays
	 * empty.
	 */
	String is_lock = "";
	private String title;
	
    @Override
    protected int getLayoutID() {
		return R.layout.expressfirm;
	}
    
    @Override
    protected String getTopTitle() {
    	// title is only assigned in setData, so this returns null until setData has run.
    	return title;
    }
    
    @Override
    protected void findViews(Bundle savedInstanceState) {
    	super.findViews(savedInstanceState);
    	listView = (ListView) findViewById(R.id.lv_expressfirm);
		vg_layout = (ViewGroup) findViewById(R.id.expressfirm_layout);
		layout = (ViewGroup) findViewById(R.id.act_expressfirm_layout);
		title_layout = (ViewGroup) findViewById(R.id.title_layout);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
    }
    
    @Override
    protected void setViews() {
    	super.setViews();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row for the touched letter; -1 from the adapter means no row
				// carries that letter, and the list stays where it is.
				int position = adapter.getPositionForSelection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		vg_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				/** 处理程序的动画效果 */
				Log.i("iii", "sdk等级：" + android.os.Build.VERSION.SDK_INT);
				// On SDK 11 to 18 the slide animation runs first and launches the brand screen
				// when it ends; other versions launch it at once.
				if (android.os.Build.VERSION.SDK_INT >= 11
						&& android.os.Build.VERSION.SDK_INT < 19) {
					setAnim();
				} else {
					Intent intent = new Intent(ExpressFirmActivity.this,
							ExpressBrandActivity.class);
					intent.putExtra("type", is_lock);
					startActivityForResult(intent, 1);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyCustom info = (MyCustom) parent.getItemAtPosition(position);
				selectedAction(info);
			}
		});
		
		setData();
    }
    
    @SuppressLint("NewApi")
	private void setAnim() {
    	// Moves the content up by the title bar's height over 500ms. The title bar is hidden only
    	// when the animation ends, just before ExpressBrandActivity starts with request code 1.
    	float x = layout.getX();
    	float y = layout.getY();
    	int height = title_layout.getHeight();
		TranslateAnimation anim = new TranslateAnimation(x, x, y, y - height);
		anim.setDuration(500);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				title_layout.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(ExpressFirmActivity.this,	ExpressBrandActivity.class);
				intent.putExtra("type", is_lock);
				startActivityForResult(intent, 1);
			}
		});
		layout.startAnimation(anim);
	}
    
    public void setData() {
    	title = "选择快递公司";
    	// The title and mode depend on the type extra; for example, "call" gives the phone-list
    	// title and is_lock "call".
    	type = getIntent().getStringExtra("type");
		if (Utility.isBlank(type)){
			is_lock = "no";
		}else if ("call".equals(type)) {
			is_lock = "call";
			title = "快递电话大全";
		} else if ("nearBy".equals(type)) {
			title = "选择品牌";
			is_lock = "no";
		}
		
		String[] stringArray = getResources().getStringArray(R.array.express_brand);
		List<MyCustom> array = new ArrayList<MyCustom>();
		List<MyCustom> newListTag = new ArrayList<MyCustom>();
		
		CharacterParser instance = CharacterParser.getInstance();
		for (String sarray : stringArray) {
			// Entries without a dash are skipped; "name-code" splits into the display name and the
			// courier code.
			if (!Utility.isBlank(sarray) && sarray.contains("-")) {
				String[] arr = sarray.split("-");
				String expressName = arr[0];
				String expressCode = arr[1];

				String pinyin = instance.getSelling(expressName);
				// Names with no pinyin reading are filed under "#".
				if (pinyin.equals("")) {
					pinyin = "#";
				}
				// Only the uppercased first pinyin letter, mapped through getAlpha, decides the
				// group.
				String sortString = pinyin.substring(0, 1).toUpperCase();
				String alpha = instance.getAlpha(sortString);
				MyCustom custom = new MyCustom();
				custom.setExpressName(expressName);
				custom.setExpressCode(expressCode);
				custom.setSortLetters(alpha);
				array.add(custom);

				// newListTag collects one header row per distinct group letter; each header uses
				// the letter as both its name and its sort key.
				boolean isExist = false;
				for (MyCustom myCustom : newListTag) {
					if (myCustom.getSortLetters().equals(alpha)) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					MyCustom c = new MyCustom();
					c.setExpressName(alpha);
					c.setSortLetters(alpha);
					newListTag.add(c);
				}
			}
		}
		// Headers and brands are sorted together in one list.
		array.addAll(0, newListTag);
		instance.sortData(array);

		String[] commonArray = getResources().getStringArray(R.array.common_express_brand);
		List<MyCustom> commons = new ArrayList<MyCustom>();
		MyCustom mc = new MyCustom();
		// The common section gets a "☆" header and every common brand the same "☆" key. The whole
		// block goes in front of the sorted list without being sorted itself.
		mc.setExpressName("☆常用");
		mc.setSortLetters("☆");
		commons.add(mc);
		for (String sarray : commonArray) {
			if (!Utility.isBlank(sarray) && sarray.contains("-")) {
				String[] arr = sarray.split("-");
				String expressName = arr[0];
				String expressCode = arr[1];
				String sortString = "☆";
				MyCustom custom = new MyCustom();
				custom.setExpressName(expressName);
				custom.setExpressCode(expressCode);
				custom.setSortLetters(sortString);
				commons.add(custom);
			}
		}
		array.addAll(0, commons);
		
		// For nearBy, a preselected brand other than "all" puts a "已选品牌" header and that brand at
		// positions 0 and 1, so "全部品牌" lands at 2. Without a preselected brand, "全部品牌" goes to 0,
		// ahead of the common block.
		if("nearBy".equals(type)){
			MyCustom custom = (MyCustom) getIntent().getSerializableExtra("MyCustom");
			int i = 0;
			if(custom != null && !"all".equals(custom.getExpressCode())){
				MyCustom c = new MyCustom();
				c.setExpressName("已选品牌");
				c.setSortLetters("已选品牌");
				array.add(i, c);
				i++;
				array.add(i, custom);
				i++;
				is_lock = type;
			}
			
			MyCustom custom2 = new MyCustom();
			custom2.setExpressName("全部品牌");
			custom2.setExpressCode("all");
			array.add(i, custom2);
		}
		
		adapter = new ExpressFirmAdapter(this,array, is_lock);
		listView.setAdapter(adapter);

		// The sidebar gets the sorted letters with "#" and "☆" in front and the same "#" object
		// again at the end; for example, letters B, S, Y give #, ☆, B, S, Y, #.
		instance.sortData(newListTag);
		MyCustom c1 = new MyCustom();
		c1.setSortLetters("#");
		MyCustom c2 = new MyCustom();
		c2.setSortLetters("☆");
		newListTag.add(0, c2);
		newListTag.add(0, c1);
		newListTag.add(c1);
		sideBar.setDate(newListTag);
    }

    private void selectedAction(MyCustom info) {
		String expressCode = info.getExpressCode();
		// The name is looked up from the code rather than read from the tapped row.
		String expressName = AllInterface.getExpressNoStr(expressCode);
		if ("call".equals(type)) {
			String call = AllInterface.getExpressCall(expressCode);
			// Call mode dials the courier's number and leaves the screen open.
			Utility.callPhone(context, call);
		} else if("nearBy".equals(type)){
			// nearBy returns the whole MyCustom to the caller.
			Intent intent = new Intent();
			intent.putExtra("MyCustom", info);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else{
			// rule, sendexpress and findbranch also store the choice via sh before the name and
			// code are returned under "expressfirmname" and "express". Any other type only returns
			// them, which is what ExpressClipBoardActivity reads.
			if ("rule".equals(type)) {
				sh.setRuleExpress(expressCode);
			} else if ("sendexpress".equals(type)) {
				sh.setSelectbranchexpress(expressCode);
				sh.setSelectbranchischooseexpress("true");
			} else if ("findbranch".equals(type)) {
				sh.setExpressfirmname(expressName);
				sh.setExpress(expressCode);
				sh.setIschooseexpress("true");
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("expressfirmname", expressName);
			bundle.putString("express", expressCode);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// ExpressBrandActivity hands back its pick under "MyCustom", which then follows
				// the same path as a tapped row.
				MyCustom info = (MyCustom) data.getSerializableExtra("MyCustom");
					selectedAction(info);
			} else {
				// 列表界面的恢复动画
				if (android.os.Build.VERSION.SDK_INT < 19
						&& android.os.Build.VERSION.SDK_INT >= 11) {
					// Restores the layout that setAnim moved, but only on the SDK range where
					// setAnim ran.
					setExitAnim();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void setExitAnim() {
		float x = layout.getX();
		float y = layout.getY();
		title_layout.setVisibility(View.VISIBLE);
		int height = title_layout.getHeight();
		// Reverse of setAnim: the title bar is shown again and the content slides down by its
		// height, with fillAfter keeping the end position.
		TranslateAnimation anim = new TranslateAnimation(x, x, y - height, y);
		anim.setDuration(500);
		anim.setFillAfter(true);
		layout.startAnimation(anim);
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
	
	@Override
	protected void LeftImgClick() {
		// Returns RESULT_CANCELED, which ExpressClipBoardActivity treats as no change.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The sidebar is hidden while paused and shown again in onResume.
		sideBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sideBar.setVisibility(View.VISIBLE);
	}

}
