package com.allanor.kuaidi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.util.SharedHelper;

/**
 * Base for fragments without the shared top bar: initView builds the view, then, once the
 * activity is created, setViewListener wires it and initData loads the data.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity context;
	protected BaseApplication app;
	protected SharedHelper sh;
	/** The view initView returned. */
	protected View mFragmentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		this.app = (BaseApplication) activity.getApplication();
		this.sh = SharedHelper.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = initView(inflater, container, savedInstanceState);
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setViewListener();
		initData();
	}

	/**
	 * 创建fragment的内容视图
	 */
	public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 设置监听
	 */
	protected abstract void setViewListener();

	/**
	 * 加载数据
	 */
	public abstract void initData();
}
