/*
 * Lists express rule results, each row showing firm name and number plus a lock toggle, while null
 * items render a select-brand layout instead. Lock state is the "-"-joined code string in
 * SharedHelper, reloaded on every getView. A click adds or removes the row's code, saves the
 * string and redraws the list. The first row is highlighted with a hover icon and blue text.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class ExpressRuleAdapter extends MyBaseAdapter {
	private String lock_express;
	private SharedHelper sh;

	public ExpressRuleAdapter(Activity reference, List<ExpressInfo> objects) {
		super(reference, objects);
		sh = SharedHelper.getInstance();
	}

	/**
	 * Replaces the list reference and redraws at once.
	 */
	public void setDate(List<?> list) {
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View view;
		ExpressInfo info = (ExpressInfo) getItem(position);
		lock_express = sh.getLockexpress();
		// A null item stands for the select-brand row, which has no lock or text to fill.
		if (info == null) {
			view = inflater.inflate(R.layout.select_brand_item, null);
		} else {
			view = inflater.inflate(R.layout.item_express_rule, null);
			TextView tv_remark = (TextView) view
					.findViewById(R.id.item_express_rule_expressNo);
			ImageView iv_soso = (ImageView) view
					.findViewById(R.id.item_express_rule_soso);
			ImageView iv_lock = (ImageView) view
					.findViewById(R.id.item_express_rule_lock);
			final String code = info.getExpressCode();
			// A blank lock string counts as no locks.
			if (Utility.isBlank(lock_express)
					|| ("-" + lock_express).indexOf("-" + code + "-") == -1) {
				iv_lock.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.icon_lock_on));
			} else {
				iv_lock.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.icon_lock_off));
			}
			tv_remark.setText(info.getExpressName() + "  "
					+ info.getExpressNo());
			if (position == 0) {
				iv_soso.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.icon_rule_soso_hover));
				tv_remark.setTextColor(context.getResources().getColor(
						R.color.item_rule_blue));
			}
			iv_lock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlocking removes the whole "code-" entry, e.g. removing "a" from "a-b-"
					// gives "-a-b-", then "-b-", then "b-".
					if (("-" + lock_express).contains("-" + code + "-")) {
						lock_express = ("-" + lock_express)
								.replace("-" + code + "-", "-").substring(1);
						sh.setLockexpress(lock_express);
					} else {
						// With three or more entries the first (oldest) is dropped before the new
						// code is appended, so "a-b-c-" plus x becomes "b-c-x-".
						// ExpressFirmAdapter instead prepends and drops the last entry.
						String[] split = lock_express.split("-");
						if (split != null && split.length >= 3) {
							lock_express = lock_express.substring(lock_express.indexOf("-") + 1);
						}
						lock_express = lock_express + code + "-";
						sh.setLockexpress(lock_express);
					}
					ExpressRuleAdapter.this.notifyDataSetChanged();
				}
			});
		}
		return view;
	}
}
