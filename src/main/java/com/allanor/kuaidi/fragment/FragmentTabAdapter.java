/*
 * Makes a RadioGroup act as a tab host over a list of fragments that all live in one container.
 * The constructor creates the fragments and adds them all in one transaction. For type "main" it
 * shows index 0 and hides the rest. On each check change, onCheckedChanged finds the checked
 * child's index in the group, recreates a missing fragment and pauses the current one. It then
 * shows the selected fragment and hides the others, each in its own transaction, records the index
 * as currentTab and notifies the extra listener. Child i of the group must correspond to
 * fragments.get(i).
 */
package com.allanor.kuaidi.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 通过RadioGroup 管理多个fragment 来模拟tabHost 的效果
 * <p>
 */
class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;
	private FragmentManager fm;
	private int fragmentContentId;
	private int currentTab;
	private String type;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	/**
	 * @param fm
	 *            FragmentActivity Fragment fm
	 * @param fragmentCount
	 *            有几个fragment被该管理类管理
	 * @param fragmentContentId
	 *            fragment替换到Activity或Fragment的哪个layout 上
	 * @param rgs
	 *            包含Radio Button的RadioGroup
	 * @param type
	 *            main 时只显示第一个fragment，隐藏其余两个
	 */
	FragmentTabAdapter(FragmentManager fm, int fragmentCount,
			int fragmentContentId, RadioGroup rgs, String type) {
		this.rgs = rgs;
		this.fm = fm;
		this.fragmentContentId = fragmentContentId;
		this.type = type;
		rgs.setOnCheckedChangeListener(this);
		Fragment f = null;
		FragmentTransaction ft = fm.beginTransaction();
		// 利用循环，生成每一个fragment
		for (int i = 0; i < fragmentCount; i++) {
			f = null;
			// Indices 0, 1 and 2 map to FindExpressFragment, CourierFragment and TucaoFragment.
			// Any higher index adds a null entry, so list positions still match radio-button
			// positions.
			if (i == 1) {
				f = new CourierFragment();
				ft.add(fragmentContentId, f);
			} else if (i == 0) {
				f = new FindExpressFragment();
				ft.add(fragmentContentId, f);
			} else if (i == 2) {
				f = new TucaoFragment();
				ft.add(fragmentContentId, f);
			}
			fragments.add(f);
		}
		// "main" reads entries 0, 1 and 2, so it needs fragmentCount of at least 3.
		if ("main".equals(type)) {
			ft.show(fragments.get(0)).hide(fragments.get(1))
					.hide(fragments.get(2));
		}
		ft.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

		/* 逐个判断当前单选按键属于第几个按钮 */
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				// A null slot is filled with a new fragment from getFragment, at the same index.
				if (fragment == null) {
					fragment = getFragment(i, type);
					fragments.remove(i);
					fragments.add(i, fragment);
				}

				 // onPause and, below, onResume are called directly on the fragments, outside the
				 // fragment manager.
				 getCurrentFragment().onPause();// 暂停当前tab
				for (int j = 0; j < fragments.size(); j++) {
					Fragment f = fragments.get(j);
					if (f != null) {
						// Each fragment gets its own transaction, committed separately inside this
						// loop.
						FragmentTransaction ft = obtainFragmentTransaction(j);
						try {
							// A fragment not yet added to the manager is added to the container
							// here before being shown or hidden.
							if (!f.isAdded()) {// 先判断是否被add过
								ft.remove(f);
								ft.add(fragmentContentId, f);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error er) {
							er.printStackTrace();
						}
						if (j == i) {
							ft.show(f);// 显示fragment
							fragment.onResume();  //重新resume当前fragment
						} else {
							ft.hide(f);
						}
						// Allowing state loss lets a switch go through even after the host has
						// saved its state.
						ft.commitAllowingStateLoss();// 允许状态丢失的提交
					}
				}

				// Set only after the loop, so getCurrentFragment above still returned the tab
				// being left.
				currentTab = i; // 更新目标tab为当前tab
			}
			// Fires once for the checked index, after the fragments have been switched.
			if (onRgsExtraCheckedChangedListener != null
					&& rgs.getChildAt(i).getId() == checkedId) {
				onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(
						radioGroup, checkedId, i);
			}
		}
	}

	/**
	 * 工厂获取需要的fragment
	 */
	private Fragment getFragment(int position, String type) {
		// Positions outside 0 to 2 fall back to FindExpressFragment.
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new FindExpressFragment();
			break;
		case 1:
			fragment = new CourierFragment();
			break;
		case 2:
			fragment = new TucaoFragment();
			break;
		default:
			fragment = new FindExpressFragment();
			break;
		}
		return fragment;
	}

	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = fm.beginTransaction();
		if (index > currentTab) {
		}
		return ft;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * currentTab starts at 0, matching the fragment that "main" shows first.
	 */
	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	public List<Fragment> getFragments() {
		// Returns the adapter's own list, so changes made through it affect tab switching.
		return fragments;
	}

	/**
	 * A replacement list must keep the same index order as the radio group's children.
	 */
	public void setFragments(List<Fragment> fragments) {
		this.fragments = fragments;
	}

	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId,
				int index);
	}
}
