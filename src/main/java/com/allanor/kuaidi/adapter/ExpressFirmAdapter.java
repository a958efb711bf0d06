/*
 * Renders a list of express firms in which some rows are headers. A row is a header when its code
 * is blank or its name equals its sort letters. Header rows get a tag layout showing only the
 * name. Other rows show the name, with the first match of colorStr in green, and a logo. The mode
 * string given to the constructor picks the extra widget: hidden, a phone number, a check mark, or
 * a lock toggle. The lock toggle edits a "-"-joined code string kept in SharedHelper. That string
 * is re-read on every getView, and each click saves it and redraws all rows.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.MyCustom;
import com.allanor.kuaidi.entity.SortModel;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class ExpressFirmAdapter extends MyBaseAdapter {
	/**
	 * Mode passed in as express: "no" hides the lock icon, "call" shows the firm's phone, "nearBy"
	 * marks position 1, and any other value enables lock toggles.
	 */
	private String is_lock;
	private SharedHelper sh;
	private String lock_express;
	/**
	 * Search text to highlight; blank or null turns highlighting off. It is read on the next
	 * getView.
	 */
	private String colorStr;

	public ExpressFirmAdapter(Activity reference, List<MyCustom> objects,
			String express) {
		super(reference, objects);
		is_lock = express;
		sh = SharedHelper.getInstance();
	}

	public void setColorStr(String str) {
		this.colorStr = str;
	}

	@Override
	public boolean isEnabled(int position) {
		MyCustom city = (MyCustom) getItem(position);
		if (Utility.isBlank(city.getExpressCode())
				|| city.getExpressName().equals(city.getSortLetters())) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View view;
		// Re-read each time so rows reflect lock changes saved by any row's click.
		lock_express = sh.getLockexpress();
		final MyCustom city = (MyCustom) getItem(position);
		// contentView is not reused; every call inflates a fresh view.
		if(!isEnabled(position)){
			view=inflater.inflate(R.layout.expressfirm_item_tag, null);
		}else{
			view = inflater.inflate(R.layout.expressfirm_item, null);
		}
		TextView textview = (TextView) view
				.findViewById(R.id.group_list_item_text);
		TextView tv_call = (TextView)view.findViewById(R.id.tv_expressfirm_item_call);
		ImageView right = (ImageView) view
				.findViewById(R.id.iv_selectexpressfirm);
		ImageView iv_lock = (ImageView) view.findViewById(R.id.iv_lock);
		final String str = city.getExpressName();
		
		if(!isEnabled(position)){
			textview.setText((city.getExpressName()));
		}else{
			// Only the first occurrence is coloured, e.g. name "abcab" with colorStr "ab" colours
			// characters 0 to 2.
			if (!Utility.isBlank(colorStr) && str.contains(colorStr)) {
				SpannableString spanStr = new SpannableString(str);
				int startIndex = str.indexOf(colorStr);
				spanStr.setSpan(new ForegroundColorSpan(Color.GREEN),
						startIndex, startIndex + colorStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textview.setText(spanStr);
			} else {
				textview.setText(str);
			}
		
		final String code = city.getExpressCode();
		if ("no".equals(is_lock)) {
			iv_lock.setVisibility(View.GONE);
		} else if("call".equals(is_lock)){
			tv_call.setVisibility(View.VISIBLE);
			// Looked up from the row's code and stored in a shared field that each row overwrites.
			call =AllInterface.getExpressCall(code);
			tv_call.setText(call);
			iv_lock.setImageResource(R.mipmap.icon_sendexpress_call);
		}else if("nearBy".equals(is_lock)){
			// Only the row at position 1 gets the check mark; all others hide the icon.
			if(position==1){
				iv_lock.setImageResource(R.mipmap.icon_signed_gou);
			}else{
				iv_lock.setVisibility(View.GONE);
			}
		} else {
			// lock_express holds codes joined by "-" with a trailing "-", e.g. "a-b-". A code
			// counts as locked if it appears as a whole entry in the string.
			if (("-" + lock_express).indexOf("-" + code + "-") == -1) {
				iv_lock.setImageResource(R.mipmap.icon_lock_on);
			} else {
				iv_lock.setImageResource(R.mipmap.icon_lock_off);
			}
			iv_lock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Locking a code that is not yet in the string.
					if (("-" + lock_express).indexOf("-" + code + "-") == -1) {
						// split drops the trailing empty part, so "a-b-c-" gives 3. The two cuts
						// remove the last entry ("a-b-c-" to "a-b-c" to "a-b-"), then the new code
						// is prepended, giving "x-a-b-".
						if (lock_express.split("-").length == 3) {
							lock_express = lock_express.substring(0,
									lock_express.lastIndexOf("-"));
							lock_express = lock_express.substring(0,
									lock_express.lastIndexOf("-") + 1);
							lock_express = code + "-" + lock_express;
						} else {
							// Fewer than three entries: prepend only, e.g. "a-" becomes "x-a-".
							lock_express = code + "-" + lock_express;
						}
						((ImageView) v)
								.setImageDrawable(context.getResources()
										.getDrawable(R.mipmap.icon_lock_off));
					} else {
						// Unlocking removes the whole "code-" entry.
						lock_express = ("-" + lock_express).replace("-" + code + "-", "-").substring(1);
						((ImageView) v)
								.setImageDrawable(context.getResources()
										.getDrawable(R.mipmap.icon_lock_on));
					}
					// Saved before the redraw, because getView reloads lock_express from
					// SharedHelper.
					sh.setLockexpress(lock_express);
					notifyDataSetChanged();
				}

			});
		}
		// The row's code is attached to its name view so a click handler can read it back.
		textview.setTag(code);
		String brand = code;
		try {
			// "fedexInter" is lowercased into the key used for the logo lookup.
			if("fedexInter".equals(code)){
				brand = "fedexinter";
			}
			// If the lookup throws, the error is printed and the layout's default image stays.
			int resId = Utility.getExpressLogo(brand);
			right.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return view;
	}

	private String call;

	/**
	 * Returns the index of the first row whose sort letters start, after uppercasing, with the
	 * given character code, e.g. section 'B' matches "beijing". It returns -1 when nothing matches
	 * or when an item is not a SortModel.
	 */
	public int getPositionForSelection(int section) {
		try {
			int size = getCount();
			for (int i = 0; i < size; i++) {
				String sortStr = ((SortModel) this.dataList.get(i))
						.getSortLetters();
				if (!Utility.isBlank(sortStr)) {
					char firstChar = sortStr.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
