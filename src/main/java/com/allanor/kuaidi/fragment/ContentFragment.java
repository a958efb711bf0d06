/*
 * Hosts the app's three main tabs inside this fragment and swaps the tab bar for a delete/cancel
 * bar on request. initData builds a FragmentTabAdapter that adds FindExpressFragment,
 * CourierFragment and TucaoFragment to R.id.content through the child fragment manager and
 * switches between them as the radio group's checked button changes. It also registers a
 * MyReceiver for the "ANDROID_KUAIDI_CHANGE_TAB" action. Tab changes arrive at the handler, which
 * checks the matching radio button, and that check drives the adapter's switch. initView must run
 * before initData, because the adapter needs radioGroup.
 */
package com.allanor.kuaidi.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.service.MyReceiver;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends BaseFragment {
	private RadioGroup radioGroup;
	private RadioButton rb1, rb2, rb3;
	private ViewGroup delete_cancel_layout;
	private Button cancel;
	private ViewGroup delete;
	private FragmentManager fm;
	private int color_blue, color_text;
	private FragmentTabAdapter tabAdapter;
	private MyReceiver myReceiver;
	/**
	 * Message codes for recolouring the delete area; they are sent through getHandler() and
	 * handled in dispatchMessage.
	 */
	static final int ALTER_DELETE_BACKGROUD_RED = 10;
	static final int ALTER_DELETE_BACKGROUD_GRAY = 11;
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// 切换tab的广播
			if (msg.what == MyReceiver.CHANGE_TAB_CODE) {
				// arg1 is the tab index: 0, 1 or 2 checks rb1, rb2 or rb3, and other values are
				// ignored. Checking a button fires FragmentTabAdapter.onCheckedChanged, which
				// shows that tab's fragment and hides the others.
				switch (msg.arg1) {
				case 0:
					rb1.setChecked(true);
					break;
				case 1:
					rb2.setChecked(true);
					break;
				case 2:
					rb3.setChecked(true);
					break;
				default:
					break;
				}
			} else if (msg.what == ALTER_DELETE_BACKGROUD_RED) {
				// Red uses a selector drawable and gray a plain shape.
				delete.setBackgroundResource(R.drawable.selector_red);
			} else if (msg.what == ALTER_DELETE_BACKGROUD_GRAY) {
				delete.setBackgroundResource(R.drawable.shape_gray);
			}
		}
	};
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the root's layout params come from whatever
		// container the caller adds it to.
		View view = inflater.inflate(R.layout.tabhost_layout, null);
		radioGroup = (RadioGroup) view.findViewById(R.id.tab_radioGroup);
		rb1 = (RadioButton) view.findViewById(R.id.tab_radio1);
		rb2 = (RadioButton) view.findViewById(R.id.tab_radio2);
		rb3 = (RadioButton) view.findViewById(R.id.tab_radio3);

		delete_cancel_layout = (ViewGroup) view
				.findViewById(R.id.delete_cancel_layout);
		cancel = (Button) view.findViewById(R.id.findExpress_cancel);
		delete = (ViewGroup) view.findViewById(R.id.findExpress_delete);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUserVisibleHint(true);
	}

	@Override
	protected void setViewListener() {

	}

	@Override
	public void initData() {
		// The receiver stays registered until onDestroy unregisters it.
		myReceiver = new MyReceiver(handler);
		IntentFilter filter = new IntentFilter(
				"ANDROID_KUAIDI_CHANGE_TAB");
		context.registerReceiver(myReceiver, filter);
		fm = getChildFragmentManager();
		// Passing 3 and "main" makes the adapter create all three tab fragments at once, showing
		// index 0 and hiding indices 1 and 2.
		tabAdapter = new FragmentTabAdapter(fm, 3, R.id.content, radioGroup,
				"main");
		// Runs after the adapter has switched fragments. The checked button gets color_blue and
		// the other two get color_text.
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId,
					int index) {
				if (checkedId == rb1.getId()) {
					rb1.setTextColor(color_blue);
					rb2.setTextColor(color_text);
					rb3.setTextColor(color_text);
				} else if (checkedId == rb2.getId()) {
					rb1.setTextColor(color_text);
					rb2.setTextColor(color_blue);
					rb3.setTextColor(color_text);
				} else if (checkedId == rb3.getId()) {
					rb1.setTextColor(color_text);
					rb2.setTextColor(color_text);
					rb3.setTextColor(color_blue);
				}
			}
		});
		// The colours are read after the listener is set, which works because the listener only
		// reads them later, when a button is checked.
		color_blue = getResources().getColor(R.color.top_bg);
		color_text = getResources().getColor(R.color.text1);
	}

	@SuppressWarnings("unused")
	private List<Fragment> initPagerData() {
		List<Fragment> fragments = new ArrayList<Fragment>();

		FindExpressFragment findExpressFragment = new FindExpressFragment();
		fragments.add(findExpressFragment);

		CourierFragment courierFragment = new CourierFragment();
		fragments.add(courierFragment);

		TucaoFragment tucaoFragment = new TucaoFragment();
		fragments.add(tucaoFragment);
		if (fm == null) {
			fm = getChildFragmentManager();
		}
		return fragments;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to each tab fragment that is non-null and not detached.
		List<Fragment> fragments = tabAdapter.getFragments();
		for (Fragment f : fragments) {
			if (f != null && !f.isDetached()) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 显示删除 取消
	 */
	void showDelete_Cancel_Layout(View.OnClickListener cancleListener,
			View.OnClickListener deleteListener) {
		// A null listener leaves the button's earlier listener in place.
		if (cancleListener != null) {
			cancel.setOnClickListener(cancleListener);
		}
		if (deleteListener != null) {
			delete.setOnClickListener(deleteListener);
		}
		// The delete/cancel bar takes the place of the tab bar, and dimissDelete_Cancel_Layout
		// swaps them back.
		delete_cancel_layout.setVisibility(View.VISIBLE);
		radioGroup.setVisibility(View.GONE);
	}

	/**
	 * 隐藏删除 取消
	 */
	void dimissDelete_Cancel_Layout() {
		delete_cancel_layout.setVisibility(View.GONE);
		radioGroup.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null only if initData never ran, in which case nothing was registered.
		if (myReceiver != null) {
			context.unregisterReceiver(myReceiver);
		}
	}

	public Handler getHandler() {
		return handler;
	}

}
