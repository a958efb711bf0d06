/*
 * Stacks two full-size frames, the menu frame first and the content frame above it, and reveals
 * the menu by changing only the content frame's translationX between 0 and menuWidth().
 * menuShowing records the resting target, while dragging marks a drag in progress so that a layout
 * pass doesn't snap the content back under the finger. onInterceptTouchEvent takes over a gesture
 * once it moves more than the touch slop sideways. onTouchEvent then follows the finger and
 * finally settles on whichever side is nearer.
 */
package com.belnevio.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu behind the content: showing the menu slides the content to the right, uncovering the
 * menu; a horizontal drag does the same while sliding is enabled.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * The menu takes 80% of the width: on a 720 px wide view, 576 px.
	 */
	private static final float MENU_SHARE = 0.8f;
	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private final int touchSlop;
	private float downX;
	private float startTranslation;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// Being clickable, the content frame consumes touches itself, so they don't reach the menu
		// beneath it.
		above.setClickable(true);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	private int menuWidth() {
		return (int) (getWidth() * MENU_SHARE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// After the FrameLayout pass has given the menu frame the full width, it is measured and
		// laid out again at menuWidth(), so the menu fits the part the content uncovers.
		behind.measure(View.MeasureSpec.makeMeasureSpec(menuWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
		behind.layout(0, 0, menuWidth(), bottom - top);
		if (!dragging) {
			// Re-applies the resting position after a layout, for example when a size change
			// alters menuWidth(). It is skipped mid-drag so the finger's position is kept.
			above.setTranslationX(menuShowing ? menuWidth() : 0);
		}
	}

	public void showMenu() {
		menuShowing = true;
		// menuShowing changes at once, before the 250 ms animation ends, so toggle() during the
		// animation reverses it.
		above.animate().translationX(menuWidth()).setDuration(250);
	}

	public void showContent() {
		menuShowing = false;
		above.animate().translationX(0).setDuration(250);
	}

	/** There is no secondary (right) menu, so this shows the one menu. */
	public void showSecondaryMenu() {
		showMenu();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void setSlidingEnabled(boolean b) {
		slidingEnabled = b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				startTranslation = above.getTranslationX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only horizontal travel counts, so vertical movement inside the content is left
				// to it. Returning true takes the rest of the gesture away from the children.
				dragging = Math.abs(ev.getX() - downX) > touchSlop;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		// Position at the down event plus the finger's travel, clamped to 0..menuWidth(). For
		// example, starting closed (0) with a 576 px menu, a 700 px drag to the right gives 576.
		float x = Math.max(0, Math.min(menuWidth(), startTranslation + ev.getX() - downX));
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragging = true;
				above.setTranslationX(x);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				// Past half the menu width (288 px for 576) the menu opens; otherwise the content
				// closes over it.
				if (x > menuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
				break;
		}
		return true;
	}
}
