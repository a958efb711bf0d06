/*
 * Lets the user pick a location from a list of nearby or keyword-matched POIs and hands the choice
 * back to the calling screen. setViews wires the search box, the footer pull and the list, then
 * calls initDate. With no keyword, initDate puts the passed-in or stored current location first,
 * then runs a 1000 m nearby search, or asks app for a location fix that arrives through handler.
 * With a keyword it runs a text search instead. onPoiSearched adds each page of results and posts
 * message 1, which moves the page counter on, and LeftImgClick returns the chosen item.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.AddressSelectAdapter;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectActivity extends TopBaseActivity implements PoiSearch.OnPoiSearchListener {
	private ViewGroup search_layout;
	private EditText edit;
	private PullToRefreshView pull;
	private ListView lv;
	private LatLonPoint lp;
	/**
	 * Built from the stored coordinates and address; used as the first list entry and as the
	 * result when poiItem is null.
	 */
	private PoiItem poi;
	private List<PoiItem> poiItems;
	private PoiResult poiResult;
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private String keyWord = "";
	private AddressSelectAdapter adapter;
	/**
	 * Next page to request: reset to 0 for a new keyword and raised in handler case 1 only while
	 * more pages remain.
	 */
	private int currentPage = 0;
	private MyProgress progress;
	/**
	 * Starts as the caller's "poiItem" extra and is replaced by a list tap; it comes before poi
	 * both at the head of the list and in the result.
	 */
	private PoiItem poiItem;
	
	@Override
	protected String getTopTitle() {
		return "选择位置";
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.act_address_select;
	}
	
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
	
	@Override
	protected void setViews() {
		super.setViews();
		search_layout = (ViewGroup) findViewById(R.id.act_addressSelect_layout);
		edit = (EditText) findViewById(R.id.act_addressSelect_edit);
		pull = (PullToRefreshView) findViewById(R.id.act_addressSelect_pull);
		// Both pull directions start disabled; footer loading is turned on only after a result
		// reports further pages.
		pull.disableScroolDown();
		pull.disableScroolUp();
		lv = (ListView) findViewById(R.id.act_addressSelect_listView);
		search_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_layout.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
				Utility.showSoftInputMethod(context, edit);
				InputMethodManager imm = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only action id 3 (EditorInfo.IME_ACTION_SEARCH) starts a fresh search from page
				// 0; returning false keeps the default editor handling.
				if (actionId == 3) {
					Utility.closeSoftInputMethod(context);
					currentPage = 0;
					keyWord = edit.getText().toString();
					initDate();
				}
				return false;
			}
		});
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// currentPage was already advanced by handler case 1, so this asks for the next
				// page; with no search yet, it only stops the footer spinner.
				if (query != null && poiSearch != null) {
					query.setPageNum(currentPage);// 设置查询页码
					poiSearch.searchPOIAsyn();
				}else {
					pull.onFooterRefreshComplete();
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				poiItem = (PoiItem) parent.getItemAtPosition(position);
				// A tap both selects the item and closes the screen with it as the result.
				LeftImgClick();
			}
		});
		poiItem = getIntent().getParcelableExtra("poiItem");
		initDate();
	}
	
	private void initDate() {
		// Each call replaces the list and its adapter, so results from the previous search are
		// dropped.
		poiItems = new ArrayList<PoiItem>();
		if (progress == null) {
			progress = new MyProgress(context, "加载中...");
		}
		progress.show();
		// In keyword mode the list starts empty; onPoiSearched adds the location entry back when
		// page 0 arrives.
		if (!Utility.isBlank(keyWord)) {
			adapter = new AddressSelectAdapter(context, poiItems);
			lv.setAdapter(adapter);
			textSearch();
		}else {
			query = new PoiSearch.Query(keyWord, "道路附属设施|地名地址信息|交通设施服务|商务住宅", "");
			query.setPageSize(10);// 设置每页最多返回多少条poiitem
			query.setPageNum(currentPage);// 设置查询页码
			String lat = sh.getLat();
			String lng = sh.getLng();
			// If the stored lat/lng is missing or not numeric, lp and poi keep their earlier
			// values, null on the first call, which sends the flow to app.location below.
			try {
				lp = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
				poi = new PoiItem("1", lp, sh.getLocationRoad(), sh.getLocationAddress());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (poiItem != null) {
				poiItems.add(poiItem);
			}else if (poi != null) {
				poiItems.add(poi);
			}
			adapter = new AddressSelectAdapter(context, poiItems);
			lv.setAdapter(adapter);
			String address = sh.getLocationAddress();
			// A nearby search needs both a stored address and parsed coordinates; otherwise a fix
			// is requested and the handler continues from it.
			if (!Utility.isBlank(address) && lp != null) {
				poiSearch();
			}else {
				app.location(handler);
			}
		}
	}
	
	
	
	Handler handler = new Handler(){
		// Overriding dispatchMessage makes every message go through the isDestroy check, so
		// nothing touches views after the activity is gone.
		public void dispatchMessage(android.os.Message msg) {
			if (!isDestroy) {
				switch (msg.what) {
				case 101010:
					String lat = sh.getLat();
					String lng = sh.getLng();
					try {
						// Same parsing as initDate, now on the freshly stored fix; a parse error
						// only prints the trace and leaves the progress dialog showing.
						lp = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
						poi = new PoiItem("1", lp, sh.getLocationRoad(), sh.getLocationAddress());
						if (lp != null) {
							poiSearch();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 101011:
					Utility.showToast(context, "定位失败");
					progress.dismiss();
					break;
				case 1:
					pull.onFooterRefreshComplete();
					if (query != null && poiSearch != null && poiResult != null) {
						// Example with pageCount 3: after page 0, 2 > 0 so currentPage becomes 1;
						// after page 1 it becomes 2; after page 2, 2 > 2 is false and footer
						// loading is turned off.
						if ((poiResult.getPageCount() - 1) > currentPage) {
							currentPage++;
							pull.enableScroolUp();
						} else {
							pull.disableScroolUp();
						}
					}
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		}
		
	};

	

	private void poiSearch() {
		if (lp != null) {
			// Uses the query built by initDate, limited to a 1000 m circle around lp.
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 1000, true));
			// 设置搜索区域为以lp点为圆心，其周围1000米范围
			poiSearch.searchPOIAsyn();// 异步poi查询
		}else {
			progress.dismiss();
		}
	}
	
	private void textSearch() {
		String locAddress = sh.getLocationAddress();
		// No bound is set, so keyword results are not limited to the nearby radius; the stored
		// address is passed as the query's third argument.
		query = new PoiSearch.Query(keyWord, "", locAddress);
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		progress.dismiss();
		// Any other rCode, or a null result, only dismisses the progress dialog and ends the footer refresh.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				poiResult = result;
				ArrayList<PoiItem> pois = result.getPois();// 取得搜索到的poiitems有分页
				// Page 0 replaces the list and puts the head entry back first; later pages are
				// only appended.
				if (currentPage == 0) {
					poiItems.clear();
					if (poiItem != null) {
						poiItems.add(poiItem);
					}else if (poi != null) {
						poiItems.add(poi);
					}
				}
				poiItems.addAll(pois);
				handler.sendEmptyMessage(1);
			} else {
				pull.onFooterRefreshComplete();
			}
		} else {
			pull.onFooterRefreshComplete();
		}
	}
	
	@Override
	protected void LeftImgClick() {
		Intent intent = new Intent();
		if (poiItem != null) {
			intent.putExtra("poiItem", poiItem);
			setResult(RESULT_OK, intent);
		}else if (poi != null) {
			intent.putExtra("poiItem", poi);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
