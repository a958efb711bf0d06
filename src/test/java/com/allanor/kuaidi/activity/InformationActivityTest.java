package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.SharedHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KuaidiTestRunner.class)
public class InformationActivityTest {

    @Test
    public void moreOpensTheInformationPageAndClearsItsDot() {
        SharedHelper.getInstance().setNewinformation("new");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.information(null);
        assertEquals("", SharedHelper.getInstance().getNewinformation());

        Intent started = shadowOf(more).getNextStartedActivity();
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, started).setup().get();
        assertEquals("资讯", ((TextView) info.findViewById(R.id.top_win_title)).getText().toString());
        String url = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://"));
    }
}
