package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KuaidiTestRunner.class)
public class LoadWebActivityTest {

    @Test
    public void aboutUsWeiboOpensTheWeiboPage() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.loadsinaweb(null);
        LoadWebActivity web = Robolectric.buildActivity(LoadWebActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("官方微博", ((TextView) web.findViewById(R.id.top_win_title)).getText().toString());
        assertEquals("https://s.weibo.com/weibo?q=" + Uri.encode("微快递"), loadedUrl(web));
    }

    @Test
    public void brandCodeOpensTheBrandSiteSearch() {
        Intent intent = new Intent().putExtra("type", "sto");
        LoadWebActivity web = Robolectric.buildActivity(LoadWebActivity.class, intent).setup().get();
        assertEquals("申通快递官网", ((TextView) web.findViewById(R.id.top_win_title)).getText().toString());
        assertEquals("https://m.baidu.com/s?word=" + Uri.encode("申通快递官网"), loadedUrl(web));
    }

    private static String loadedUrl(LoadWebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
