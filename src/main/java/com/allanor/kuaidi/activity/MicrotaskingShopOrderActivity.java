/*
 * Shows a MicrotaskingTaskFragment in shop-order mode. It copies the intent's shop_info and
 * imagePath extras into the fragment's arguments, sets isShop to true and places the fragment in
 * shopOrder_layout.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopFragmentActivity;
import com.allanor.kuaidi.entity.MicrotaskingShopInfo;
import com.allanor.kuaidi.fragment.MicrotaskingTaskFragment;
import com.allanor.kuaidi.photo.ImageBucket;

public class MicrotaskingShopOrderActivity extends TopFragmentActivity {


	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		try {
			Intent intent = this.getIntent();
			MicrotaskingShopInfo shopInfo = (MicrotaskingShopInfo) intent.getSerializableExtra("shop_info");
			ImageBucket imagePath = (ImageBucket) intent.getSerializableExtra("imagePath");
			// A null imagePath extra is passed through to the fragment unchanged.
			MicrotaskingTaskFragment fragment = new MicrotaskingTaskFragment();
			Bundle args = new Bundle();
			args.putBoolean("isShop", true);
			args.putSerializable("shop_info", shopInfo);
			args.putSerializable("imagePath", imagePath);
			// Arguments are set before the transaction, while the fragment is not yet attached;
			// the support library rejects setArguments once a fragment is active.
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.shopOrder_layout, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.mt_shoporder_act;
	}

	@Override
	protected String getTopTitle() {
		return "店铺下单";
	}

	@Override
	protected int getLeftImgResource() {
		return R.drawable.icon_back;
	}

	@Override
	protected int getRightImgResource1() {
		return 0;
	}

	@Override
	protected int getRightImgResource2() {
		return 0;
	}

	@Override
	protected void rightImgClick1() {
		
	}

	@Override
	protected void rightImgClick2() {
		
	}
	
}
