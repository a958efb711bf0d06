/*
 * Binds a KeyboardView to one EditText: key presses edit its text at the cursor or over the
 * selection, the mode key swaps the number and letter layouts, and show and hide only toggle the
 * view's visibility.
 */
package com.allanor.kuaidi.util;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.allanor.kuaidi.R;

/**
 * 单号输入框的自定义键盘：数字键盘与字母键盘（R.xml.keyboard_number / keyboard_letter）互相切换，
 * 按键写入绑定的输入框光标处。
 */
public class KeyboardUtil {

	private KeyboardView keyboardView;
	private EditText ed;
	private Keyboard numberKeyboard;
	private Keyboard letterKeyboard;

	public KeyboardUtil(KeyboardView keyboardView, Context context, EditText ed) {
		this.keyboardView = keyboardView;
		this.ed = ed;
		numberKeyboard = new Keyboard(context, R.xml.keyboard_number);
		letterKeyboard = new Keyboard(context, R.xml.keyboard_letter);
		keyboardView.setKeyboard(numberKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		// The listener field initializer has already run before this constructor body, so a
		// non-null listener is attached.
		keyboardView.setOnKeyboardActionListener(listener);
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			// Start and end are reversed after a backward selection, so they are ordered here.
			int start = Math.min(ed.getSelectionStart(), ed.getSelectionEnd());
			int end = Math.max(ed.getSelectionStart(), ed.getSelectionEnd());
			// A negative start means there is no cursor, so input then goes to the end of the
			// text.
			if (start < 0) {
				start = end = editable.length();
			}
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Delete removes the selection, or else the character before the cursor; at
				// position 0 it does nothing.
				if (end > start) {
					editable.delete(start, end);
				} else if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				keyboardView.setKeyboard(keyboardView.getKeyboard() == numberKeyboard
						? letterKeyboard : numberKeyboard);
			} else {
				// Every other code is inserted as that char, so layout key codes must be character
				// codes: 65 inserts "A" over any selection.
				editable.replace(start, end, String.valueOf((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public void showKeyboard() {
		if (keyboardView.getVisibility() != View.VISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {
		if (keyboardView.getVisibility() == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	public boolean isShow() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}
}
