/*
 * Shows each region string as up to three tappable TextViews and forwards every tap to a
 * SelectCountyAdapterCallback. A string has the form "one-two-three", and each part may be
 * "name_tag": the name becomes the visible text and the tag is stored on the view for the callback
 * to read. Empty second or third parts hide their view.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allanor.kuaidi.R;

import java.util.List;

public class SelectCountyAdapter extends ArrayAdapter<String> {
	private SelectCountyAdapterCallback mAdapterCallback;
	private Context context;
	/**
	 * Passes 0 as the resource id because getView inflates its own layout and never relies on
	 * ArrayAdapter's default view creation.
	 */
	public SelectCountyAdapter(Context context, List<String> objects,SelectCountyAdapterCallback callback) {
		super(context, 0,objects);
		this.context=context;
		mAdapterCallback=callback;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		String region = getItem(position);
		// A new view is inflated on every call; the passed-in view is overwritten, not reused.
		view=LayoutInflater.from(getContext()).inflate(R.layout.selectcounty_item, null);
		// Needs at least two dashes: "A_10-B-" gives "A_10", "B" and "", so the first view shows
		// "A" with tag "10", the second shows "B" with no tag, and the third is hidden. With one
		// dash the second substring's end precedes its start and it throws.
		String city_one=region.substring(0,region.indexOf("-"));
		String city_two=region.substring(region.indexOf("-")+1,region.lastIndexOf("-"));
		String city_three=region.substring(region.lastIndexOf("-")+1);
		TextView tv_city_one=(TextView) view.findViewById(R.id.tv_selectcounty_item_one);
		TextView tv_city_two=(TextView) view.findViewById(R.id.tv_selectcounty_item_two);
		TextView tv_city_three=(TextView) view.findViewById(R.id.tv_selectcounty_item_three);
		if(city_one.indexOf("_")==-1){
			tv_city_one.setText(city_one);
		}else{
			tv_city_one.setText(city_one.substring(0, city_one.indexOf("_")));
			tv_city_one.setTag(city_one.substring(city_one.indexOf("_")+1));
		}
		tv_city_one.setOnClickListener(mListener);
		if(!city_two.equals("")){
			if(city_two.indexOf("_")==-1){
				tv_city_two.setText(city_two);
			}else{
				tv_city_two.setText(city_two.substring(0, city_two.indexOf("_")));
				tv_city_two.setTag(city_two.substring(city_two.indexOf("_")+1));
			}
			tv_city_two.setOnClickListener(mListener);
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space in the row.
			tv_city_two.setVisibility(View.INVISIBLE);
		}
		if(!city_three.equals("")){
			if(city_three.indexOf("_")==-1){
				tv_city_three.setText(city_three);
			}else{
				tv_city_three.setText(city_three.substring(0, city_three.indexOf("_")));
				tv_city_three.setTag(city_three.substring(city_three.indexOf("_")+1));
			}
			tv_city_three.setOnClickListener(mListener);
		}else{
			tv_city_three.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * Shared by all three columns; with a null callback taps do nothing.
	 */
	private View.OnClickListener mListener= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mAdapterCallback != null) {
				mAdapterCallback.onClick(v);
			}

		}
	};
/**
 * Receives the tapped TextView itself, so the receiver can read both its text and any tag set in
 * getView.
 */
public interface SelectCountyAdapterCallback
{
	public void onClick(View view);
}
}
