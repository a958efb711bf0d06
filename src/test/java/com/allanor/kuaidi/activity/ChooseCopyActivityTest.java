package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.adapter.MyItemRecyclerViewAdapter;
import com.allanor.kuaidi.entity.FindResultInfo;
import com.allanor.kuaidi.okhttp.entity.ResultExpress;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(KuaidiTestRunner.class)
@SuppressWarnings("unchecked")
public class ChooseCopyActivityTest {

    @Test
    public void copyReturnsTypeAndTheTrackingLine() {
        Activity result = Robolectric.buildActivity(Activity.class).setup().get();
        FindResultInfo line = new FindResultInfo();
        line.setDate("2016-05-01");
        line.setTime("10:20");
        line.setContent("快件已签收");
        line.setIsShow_position(-1);
        RecyclerView.Adapter adapter = new MyItemRecyclerViewAdapter(result,
                Collections.singletonList(line), new ResultExpress(), null);
        FrameLayout list = new FrameLayout(result);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        list.addView(holder.itemView);
        holder.itemView.performLongClick();

        ShadowActivity.IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        ChooseCopyActivity choose = Robolectric.buildActivity(ChooseCopyActivity.class, started.intent).setup().get();
        choose.findViewById(R.id.choose_copy_copy).performClick();

        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent data = shadowOf(choose).getResultIntent();
        assertEquals("copy", data.getStringExtra("type"));
        assertEquals("10:20 快件已签收", data.getStringExtra("copy_str"));
    }
}
