/*
 * Lists cities under letter section headers and finds section starts for an index bar. A row whose
 * city is blank or equals its sort letters is a header: isEnabled returns false so it can't be
 * selected, and getView draws it with the header layout and the letter. Ordinary city rows color
 * the first match of colorStr green.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.CityCustom;
import com.allanor.kuaidi.entity.SortModel;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

public class CityAdapter extends MyBaseAdapter {

	private String colorStr;

	public CityAdapter(Activity context,List<CityCustom> objects) {
		super(context, objects);
	}
	
	
	/**
	 * Set this before a refresh so getView highlights the matched text; a blank value turns
	 * highlighting off.
	 */
	public void setColorStr(String colorStr) {   
		this.colorStr = colorStr;
	}
	
	public boolean isEnabled(int position) {
		CityCustom item = (CityCustom) getItem(position);
		if (Utility.isBlank(item.getCity())||item.getCity().equals(item.getSortLetters())) {
			return false;
		}
		return super.isEnabled(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		CityCustom custom = (CityCustom) getItem(position);
		View view;
		TextView tv;
		// isEnabled decides both the layout and the text below, which keeps headers and cities
		// apart.
		if (!isEnabled(position)) {
			view = inflater.inflate(R.layout.expressfirm_item_tag, null);
			tv = (TextView) view.findViewById(R.id.group_list_item_text);
		}else{
			view = inflater.inflate(R.layout.item_city_text, null);
			tv = (TextView) view;
		}
		
		if (!isEnabled(position)) {
			tv.setText(custom.getSortLetters());
		}else{
			
			String city = custom.getCity();
			
			// Only the first occurrence is colored: city "Shanghai" with colorStr "hai" gives
			// index 5 and a span from 5 to 8.
			if (!Utility.isBlank(colorStr)&&city.contains(colorStr)) {
				SpannableString ss = new SpannableString(city);
				int indexOf = city.indexOf(colorStr);
				ss.setSpan(new ForegroundColorSpan(Color.GREEN), indexOf, indexOf+colorStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(ss);
			}else{
				tv.setText(city);
			}
		}
		
		
		
		return view;
	}
	
	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSelection(int section) {
		try {
			// Scans in order and returns the first row whose uppercased first sort letter equals
			// section as a char code, so section 'B' matches "b..." or "B...". Rows with blank
			// letters are skipped, and an exception during the scan also gives -1.
			for (int i = 0, count = getCount(); i < count; i++) {
				
				SortModel model = (SortModel) dataList.get(i);
				
				String sortStr = model.getSortLetters();
				if (Utility.isBlank(sortStr)) {
					continue;
				}
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

}
