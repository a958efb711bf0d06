/*
 * Shows a list of CourierShopInfo entries passed in the intent so the user can pick what to
 * review. The entry marked by the "selected" extra is passed to the adapter. A tap returns the
 * tapped position as "selected" with RESULT_OK and closes the screen.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.VoteObjectAdapter;
import com.allanor.kuaidi.entity.CourierShopInfo;

import java.util.List;

/**
 * 点评页面，选择对象（快递或快递员）
 *
 */
public class VoteObjectActivity extends TopBaseActivity {

	@Override
	protected String getTopTitle() {
		return "选择评论对象";
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.act_vote_object;
	}
	
	List<CourierShopInfo> array;

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		
		ListView listview = (ListView) findViewById(R.id.act_voteObject_listView);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position is an index into the list this screen received, so the caller can
				// find the chosen entry in its own copy.
				intent.putExtra("selected", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});;
		// Defaults to 0 when the extra is absent and is passed to the adapter unchanged.
		int selected = getIntent().getIntExtra("selected", 0);
		array = (List<CourierShopInfo>) getIntent().getSerializableExtra("shop_courier_list");
		// Without a "shop_courier_list" extra, the ListView gets no adapter and shows nothing.
		if(array != null) {
			VoteObjectAdapter adapter = new VoteObjectAdapter(context, array, selected);
			listview.setAdapter(adapter);
		}
		
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
	
	
}
