package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.fragment.ContentFragment;
import com.allanor.kuaidi.fragment.LeftMenuFragment;
import com.allanor.kuaidi.util.AllInterface;
import com.belnevio.slidingmenu.lib.SlidingFragmentActivity;
import com.belnevio.slidingmenu.lib.SlidingMenu;

/**
 * The main screen: the left menu behind the tabs of ContentFragment.
 */
public class SlidingMenuActivity extends SlidingFragmentActivity {
	public static SlidingMenu mSlidingMenu;
	/** The request code of the last activity a tab started through this activity. */
	public static int requestCode;
	private ContentFragment contentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AllInterface.mainActivityRunning = true;
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		mSlidingMenu = getSlidingMenu();
		contentFragment = new ContentFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, contentFragment)
				.replace(R.id.menu_frame, new LeftMenuFragment())
				.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AllInterface.mainActivityRunning = false;
	}

	/**
	 * A result for a request that a tab started through this activity goes on to the tabs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SlidingMenuActivity.requestCode) {
			contentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
