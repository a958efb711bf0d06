package com.allanor.kuaidi.view.jump;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.widget.TextView;

/**
 * Three dots appended to a TextView's text that hop up one after another until stopJumping(),
 * which puts the text back as it was. Made with JumpingBeans.with(textView).appendJumpingDots()
 * .build().
 */
public class JumpingBeans {

	private static final long FRAME_DELAY = 40L;
	private static final long PERIOD = 1300L;
	private static final long JUMP_TIME = 400L;
	private static final long DOT_DELAY = 150L;

	private final TextView textView;
	private final CharSequence text;
	private final DotSpan[] dots = new DotSpan[3];
	private final long start = System.currentTimeMillis();

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			float height = textView.getTextSize() / 3;
			long elapsed = System.currentTimeMillis() - start;
			for (int i = 0; i < dots.length; i++) {
				long phase = (elapsed - i * DOT_DELAY + PERIOD) % PERIOD;
				dots[i].shift = phase < JUMP_TIME
						? -(int) (height * Math.sin(Math.PI * phase / JUMP_TIME)) : 0;
			}
			textView.invalidate();
			textView.postDelayed(this, FRAME_DELAY);
		}
	};

	private JumpingBeans(TextView textView) {
		this.textView = textView;
		this.text = textView.getText();
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new DotSpan();
			builder.append('.');
			builder.setSpan(dots[i], builder.length() - 1, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
		textView.post(frame);
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	/** Stops the dots and, unless the text was replaced meanwhile, removes them. */
	public void stopJumping() {
		textView.removeCallbacks(frame);
		CharSequence current = textView.getText();
		if (current instanceof Spanned && ((Spanned) current).getSpanStart(dots[0]) >= 0) {
			textView.setText(text);
		}
	}

	public static class Builder {
		private final TextView textView;
		private boolean dots;

		private Builder(TextView textView) {
			this.textView = textView;
		}

		public Builder appendJumpingDots() {
			dots = true;
			return this;
		}

		/** Starts the dots if appendJumpingDots() was called; without it the text is left alone. */
		public JumpingBeans build() {
			return dots ? new JumpingBeans(textView) : null;
		}
	}

	/** Lifts its character by shift pixels (negative is up) when drawn. */
	private static class DotSpan extends CharacterStyle implements UpdateAppearance {
		int shift;

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += shift;
		}
	}
}
