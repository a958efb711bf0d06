/*
 * Changes only the top title and leaves the page loading to LoadWebActivity2.
 */
package com.allanor.kuaidi.activity;

/**
 * 资讯：在网页界面中打开应用自己的网站（LoadWebActivity2 没有地址时的默认页）。
 */
public class InformationActivity extends LoadWebActivity2 {

	@Override
	protected String getTopTitle() {
		return "资讯";
	}
}
