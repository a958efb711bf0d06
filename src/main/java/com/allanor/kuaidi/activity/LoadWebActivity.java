/*
 * Fills the title and url extras from type before LoadWebActivity2 reads them. For allanor only a
 * title is set and no url, so LoadWebActivity2 opens its default page.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.net.Uri;

import com.allanor.kuaidi.util.AllInterface;

/**
 * 按 type 打开网页：allanor 官方网站（LoadWebActivity2 的默认页），sina 官方微博，ckd 快递员客户端，
 * 其余 type 为快递品牌代码，打开该品牌官网的搜索页。网页、返回和关闭都由 LoadWebActivity2 完成。
 */
public class LoadWebActivity extends LoadWebActivity2 {

	@Override
	protected void getParentParams() {
		// Changes this activity's own intent in place, so the super call below sees the added
		// extras.
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		if ("allanor".equals(type)) {
			intent.putExtra("title", "官方网站");
		} else if ("sina".equals(type)) {
			intent.putExtra("title", "官方微博");
			intent.putExtra("url", "http://m.weibo.example/allanor");
		} else if ("ckd".equals(type)) {
			intent.putExtra("title", "下载快递员客户端");
			intent.putExtra("url", "http://ckd.example/1");
		} else {
			// For example, a brand whose name is X gets the title X官网 and a web search for that
			// text, URL-encoded.
			String name = AllInterface.getExpressNoStr(type) + "官网";
			intent.putExtra("title", name);
			intent.putExtra("url", "https://m.baidu.com/s?word=" + Uri.encode(name));
		}
		super.getParentParams();
	}
}
