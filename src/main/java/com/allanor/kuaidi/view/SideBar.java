/*
 * Lays out its entries as equal horizontal bands down the view's height, and maps a touch's y to a
 * band with the same arithmetic used to draw them. The field choose links drawing and touch: it
 * holds the highlighted band while a finger is down and is -1 otherwise. It also keeps the
 * listener from being called again while the finger stays within one band. setDate can replace the
 * default entries at any time, and the next draw and touch use the new list.
 */
package com.allanor.kuaidi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allanor.kuaidi.entity.SortModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The index bar beside an A-Z list: draws its entries top to bottom in equal rows and, while it
 * is touched, reports the entry under the finger each time it changes and shows it in the
 * TextView given with setTextView.
 */
public class SideBar extends View {

	/**
	 * The default has 27 entries, A to Z followed by "#".
	 */
	private List<String> letters = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#"));
	/**
	 * -1 means nothing is highlighted; any other value is an index into letters.
	 */
	private int choose = -1;
	private TextView textView;
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/** Shows the sort letters of the given rows, in their order, as the bar's entries. */
	public void setDate(List<? extends SortModel> list) {
		// A fresh list is built, so duplicate sort letters give duplicate entries. An empty list
		// leaves the bar blank, and touches then report nothing, because the index check fails.
		letters = new ArrayList<String>();
		for (SortModel model : list) {
			letters.add(model.getSortLetters());
		}
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		// Each entry gets an equal band: on a 640 px tall view with 27 entries a band is about
		// 23.7 px.
		float rowHeight = (float) getHeight() / letters.size();
		float density = getResources().getDisplayMetrics().density;
		// Text is 80% of the band but never more than 12 dp; at density 2 with 23.7 px bands that
		// is min(19, 24) = 19 px.
		paint.setTextSize(Math.min(rowHeight * 0.8f, 12 * density));
		for (int i = 0; i < letters.size(); i++) {
			String letter = letters.get(i);
			paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = (getWidth() - paint.measureText(letter)) / 2;
			// The baseline sits half a text size below the band's middle, so the glyphs appear
			// roughly centred vertically in their band.
			float y = rowHeight * i + (rowHeight + paint.getTextSize()) / 2;
			canvas.drawText(letter, x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Lifting or cancelling clears the highlight and hides the preview, whatever was chosen.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// Every other action, including the first down, shades the bar.
		setBackgroundColor(0x22000000);
		// Same mapping as onDraw: with 27 entries on a 640 px view, y=300 gives (int)(300/640*27)
		// = 12, which is "M". A slightly negative y truncates to 0, and a y below the view gives
		// an index that the check below ignores.
		int index = (int) (event.getY() / getHeight() * letters.size());
		// Only a change of band reports, so a finger moving within one band calls the listener
		// once.
		if (index != choose && index >= 0 && index < letters.size()) {
			String letter = letters.get(index);
			if (listener != null) {
				listener.onTouchingLetterChanged(letter);
			}
			if (textView != null) {
				textView.setText(letter);
				textView.setVisibility(View.VISIBLE);
			}
			choose = index;
			invalidate();
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
