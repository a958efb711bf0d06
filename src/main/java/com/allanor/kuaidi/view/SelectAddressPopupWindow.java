/*
 * Builds a three-level picker whose columns fill from the area database as the user taps down
 * them. Rows stay in their "name_id" form: show() strips each one to its name for display, and the
 * tap handlers split the tapped row back into name and id with nameOf and idOf. The chosen
 * province and city wait in fields until a county tap reads them. The type field starts at 0, so
 * unless setType is called first, a county tap writes the send-area pair.
 */
package com.allanor.kuaidi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.DialogAddressDB;
import com.allanor.kuaidi.util.SharedHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an area from the local area database in three columns: province, then city, then
 * county. Choosing the county stores its name and id as the send area (type 0) or the
 * destination area (type 1) of the aging-price query, then reports province, city and county
 * to the callback and closes.
 */
public class SelectAddressPopupWindow extends PopupWindow {

	private Context context;
	private SelectAddressInterFace callback;
	private DialogAddressDB db;
	private int type;
	private ListView lv_province, lv_city, lv_county;
	/** Rows of each column as "name_id", the form DialogAddressDB returns. */
	private List<String> provinces, cities = new ArrayList<String>(), counties = new ArrayList<String>();
	/**
	 * Set by the province and city taps and passed to the callback exactly as they stand when a
	 * county is tapped.
	 */
	private String province, city;

	public SelectAddressPopupWindow(Context context, SelectAddressInterFace callback) {
		// The popup is as wide as the screen, wraps its height and, through the final true, is
		// focusable.
		super(LayoutInflater.from(context).inflate(R.layout.popup_select_address, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.callback = callback;
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		db = new DialogAddressDB(context);
		View view = getContentView();
		lv_province = (ListView) view.findViewById(R.id.popup_address_province);
		lv_city = (ListView) view.findViewById(R.id.popup_address_city);
		lv_county = (ListView) view.findViewById(R.id.popup_address_county);
		view.findViewById(R.id.popup_address_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Provinces are loaded once, here; cities and counties are queried again on every tap.
		provinces = db.getAllProInfoStrs();
		show(lv_province, provinces);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String row = provinces.get(position);
				province = nameOf(row);
				// The province's name and id select its cities. The county column is then emptied,
				// so counties of an earlier province can't stay listed until a city is tapped.
				cities = db.getCityInfoStr(province, idOf(row));
				counties = new ArrayList<String>();
				show(lv_city, cities);
				show(lv_county, counties);
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String row = cities.get(position);
				city = nameOf(row);
				// The same query method fills the county column, keyed by the city's name and id.
				counties = db.getCityInfoStr(city, idOf(row));
				show(lv_county, counties);
			}
		});
		lv_county.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String row = counties.get(position);
				String area = nameOf(row);
				SharedHelper sh = SharedHelper.getInstance();
				// Any type other than 0 writes the destination pair, so type 1 stores the name
				// with setAging and the id with setAgingId.
				if (type == 0) {
					sh.setAgingCounty(area);
					sh.setAgingCountyId(idOf(row));
				} else {
					sh.setAging(area);
					sh.setAgingId(idOf(row));
				}
				// The window is dismissed before the callback runs.
				dismiss();
				callback.submit(province, city, area);
			}
		});
	}

	/** 0 for the send area, 1 for the destination area. */
	public void setType(int type) {
		this.type = type;
	}

	private void show(ListView lv, List<String> rows) {
		List<String> names = new ArrayList<String>();
		for (String row : rows) {
			names.add(nameOf(row));
		}
		lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
	}

	private static String nameOf(String row) {
		// Splits at the last underscore, so a name that itself contains "_" stays whole: "A_B_12"
		// gives the name "A_B". Every row must contain an underscore; without one, lastIndexOf
		// returns -1 and substring throws.
		return row.substring(0, row.lastIndexOf("_"));
	}

	private static String idOf(String row) {
		// For "A_B_12" this gives "12", and a row ending in "_" gives an empty id.
		return row.substring(row.lastIndexOf("_") + 1);
	}

	public interface SelectAddressInterFace {
		void submit(String province, String city, String area);
	}
}
