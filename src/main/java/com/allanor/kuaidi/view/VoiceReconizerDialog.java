/*
 * Links the panel's text to the recognition cycle through one Promise held for the panel's
 * lifetime. Both showAsDropDown and the retry button reset the panel to its listening state and
 * hand that Promise to the helper before starting it. Every Promise path posts its view changes
 * through status, so they run on the UI thread whichever thread answers. stopDistinguish clears
 * the helper's Promise before stopping it.
 */
package com.allanor.kuaidi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.utils.voicereconizer.VoiceReconizerHelper;
import com.facebook.react.bridge.Promise;

/**
 * The panel shown while a number is spoken: each showing starts the voice helper, the text it
 * recognises goes to the callback and closes the panel; a failure is shown with a 重试 button.
 * The helper answers through a Promise, as it does for the React module.
 */
public class VoiceReconizerDialog extends PopupWindow {

	private VoiceReconizerCallBack callBack;
	private VoiceReconizerHelper helper;
	private TextView status;
	private View retry;

	public VoiceReconizerDialog(Context context, VoiceReconizerCallBack callBack) {
		// Built with the three-argument constructor, so, unlike the pickers, this window isn't
		// focusable.
		super(LayoutInflater.from(context).inflate(R.layout.popup_voice_reconizer, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.callBack = callBack;
		helper = new VoiceReconizerHelper(context);
		View view = getContentView();
		status = (TextView) view.findViewById(R.id.popup_voice_status);
		retry = view.findViewById(R.id.popup_voice_retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listening();
				// The same promise instance is attached again for each attempt.
				helper.setPromise(promise);
				helper.retryDistinguish();
			}
		});
		view.findViewById(R.id.popup_voice_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// The window is shown first, then listening() resets the text and hides retry, so each
		// showing begins in the listening state.
		super.showAsDropDown(anchor, xoff, yoff);
		listening();
		helper.setPromise(promise);
		helper.startDistinguish();
	}

	public void stopDistinguish() {
		// The Promise is cleared before the helper is stopped.
		helper.setPromise(null);
		helper.stopDistinguish();
	}

	private void listening() {
		status.setText("请说出运单号");
		retry.setVisibility(View.GONE);
	}

	/**
	 * Safe to call from any thread because it posts. A null message shows the default prompt,
	 * which is what the Throwable-only rejects always get.
	 */
	private void failed(final String message) {
		status.post(new Runnable() {
			@Override
			public void run() {
				status.setText(message == null ? "没有听清，请重试" : message);
				retry.setVisibility(View.VISIBLE);
			}
		});
	}

	private final Promise promise = new Promise() {
		@Override
		public void resolve(final Object value) {
			status.post(new Runnable() {
				@Override
				public void run() {
					// String.valueOf turns a null value into the text "null" instead of throwing.
					// The panel closes after the callback, whereas failures keep it open for a
					// retry.
					callBack.voiceReconizerSueccess(String.valueOf(value));
					dismiss();
				}
			});
		}

		@Override
		public void reject(String code, String message) {
			failed(message);
		}

		@Override
		public void reject(String code, Throwable e) {
			// Rejections carrying only a Throwable show the default prompt, not the exception's
			// text.
			failed(null);
		}

		@Override
		public void reject(String code, String message, Throwable e) {
			failed(message);
		}

		@Override
		public void reject(String message) {
			failed(message);
		}

		@Override
		public void reject(Throwable reason) {
			failed(null);
		}
	};

	public interface VoiceReconizerCallBack {
		void voiceReconizerSueccess(String voice_text);
	}
}
