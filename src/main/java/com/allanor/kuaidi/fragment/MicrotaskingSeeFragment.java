/*
 * Shows a paged list of shops near the stored location, filtered by an optional search query,
 * inside MicrotaskingFragment or directly in MicrotaskingMainActivity. On the first visit it only
 * shows a one-time hint; tapping the hint reruns onActivityCreated, which then wires the search
 * box, pull-to-refresh and item clicks and loads page 1. getShopList builds a business.shop.list
 * JSON request for DataMgr. The handler adds the reply's rows to shopAllList, updates hasMore and
 * ends any refresh in progress. page_num, hasMore, query and the two refresh flags are shared by
 * the listeners, the handler and onActivityResult.
 */
package com.allanor.kuaidi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.MicrotaskingMainActivity;
import com.allanor.kuaidi.activity.MicrotaskingShopInfoActivity;
import com.allanor.kuaidi.activity.MicrotaskingTextActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.adapter.MicrotastkingShopAdapter;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.MicrotaskingShopInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MicrotaskingSeeFragment extends Fragment implements
		View.OnClickListener {

	private MicrotaskingFragment parentFragment;
	private MyProgress progress;
	private String query = "";
	private MicrotastkingShopAdapter adapter;
	/**
	 * shopList holds only the latest page; shopAllList gathers all loaded pages for display.
	 */
	private ArrayList<HttpResultInterface> shopList, shopAllList;

	// 上拉刷新下拉加载
	private PullToRefreshView refreshview;
	private Activity context;
	private boolean isHeaderRefresh = false;
	private boolean isFooterRefresh = false;
	/**
	 * Page number sent to the server, starting at 1. A header pull resets it to 1, a footer pull
	 * adds 1, and a footer pull made while offline takes the 1 back.
	 */
	private int page_num = 1;
	private int page_size = 10;
	private SharedHelper sh;
	/**
	 * Set false once a page comes back with fewer than page_size rows; after that a footer pull
	 * only shows a toast.
	 */
	private boolean hasMore = true;
	private ListView listView;
	ViewGroup see_main_layout;
	TextView see_main;
	private Button see_search;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// The parent's shared progress dialog is reused when there is a parent; otherwise
		// getShopList creates its own.
		parentFragment = (MicrotaskingFragment) getParentFragment();
		if (parentFragment != null) {
			progress = parentFragment.getProgress();
		}
		sh = SharedHelper.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View inflate = inflater.inflate(R.layout.mt_see_fragment, container,
				false);

		see_main_layout = (ViewGroup) inflate.findViewById(R.id.see_main_layout);
		see_main = (TextView) inflate.findViewById(R.id.see_main);
		see_search = (Button) inflate.findViewById(R.id.see_search);
		see_search.setOnClickListener(this);
		refreshview = (PullToRefreshView) inflate
				.findViewById(R.id.pull_refresh_view);
		refreshview.setTitle_text("下拉刷新..");
		listView = (ListView) inflate.findViewById(R.id.see_listview);
		return inflate;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The hint branch runs only while the first-visit flag is set and a hint view exists,
		// either in the parent fragment or in MicrotaskingMainActivity.
		if (sh.getFirstMicrotaskingSee() && (getParentFragment() != null || context instanceof MicrotaskingMainActivity)) {
			sh.setFirstMicrotaskingSee(false);

			parentFragment = (MicrotaskingFragment) getParentFragment();
			final View view;
			if (parentFragment != null) {
				parentFragment.showSeeHint();
				view = parentFragment.getView().findViewById(
						R.id.fragment_see_hint);
			} else {
				((MicrotaskingMainActivity) context).showSeeHint();
				view = context.findViewById(R.id.mt_see_hint);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);
					// The flag was cleared above, so this second call takes the else branch and
					// does the setup and first load.
					onActivityCreated(savedInstanceState);
				}
			});
		} else {
			try {
				// Any touch on the search box opens the text entry screen, and the placeholder
				// text is sent as an empty string. Returning false lets other handlers still see
				// the event.
				see_main_layout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Intent intent = new Intent(context,
								MicrotaskingTextActivity.class);
						String text = see_main.getText() + "";
						if ("请输入店名或关键字".equals(text)) {
							text = "";
						}
						intent.putExtra("text", text);
						startActivityForResult(intent, 2007);
						SlidingMenuActivity.requestCode = 2007;

						return false;
					}

				});

				refreshview
						.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
							@Override
							public void onHeaderRefresh(PullToRefreshView view) {
								// A header pull restarts at page 1; the handler clears shopAllList
								// when that page arrives with rows.
								isHeaderRefresh = true;
								hasMore = true;
								page_num = 1;
								getShopList();
							}
						});

				refreshview
						.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
							@Override
							public void onFooterRefresh(PullToRefreshView view) {
								if (hasMore) {
									isFooterRefresh = true;
									page_num++;
									getShopList();
								} else {
									isFooterRefresh = false;
									Utility.showToast(context, "已加载全部数据...");
									refreshview.onFooterRefreshComplete();
								}
							}
						});

				// A new empty list backs the adapter; the handler later passes shopAllList again
				// through setList.
				shopAllList = new ArrayList<HttpResultInterface>();
				adapter = new MicrotastkingShopAdapter(context, shopAllList);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						MicrotaskingShopInfo shopInfo = (MicrotaskingShopInfo) parent
								.getItemAtPosition(position);
						Intent intent = new Intent(context,
								MicrotaskingShopInfoActivity.class);
						intent.putExtra("shop_info", shopInfo);
						context.startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			getShopList();
		}
	}

	/**
	 * Ends only the refresh animations that were started, then clears their flags so a later reply
	 * does not end them twice.
	 */
	private void endRefresh() {
		if (refreshview != null) {
			if (isHeaderRefresh) {
				refreshview.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}

			if (isFooterRefresh) {
				refreshview.onFooterRefreshComplete();
				isFooterRefresh = false;
			}
		}
	}

	void getShopList() {

		// While offline no request is sent; a footer pull takes back its page increment, so page 3
		// drops back to 2 and the next pull asks for 3 again.
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			see_search.setClickable(true);
			if (isFooterRefresh) {
				page_num--;
			}
			endRefresh();
			return;
		}

		if (progress == null) {
			progress = new MyProgress(context);

		}
		progress.setContent("加载中...");
		progress.show();
		SharedHelper sh = SharedHelper.getInstance(context);

		try {
			JSONObject data = new JSONObject();
			data.put("pname", "androidc");
			data.put("sname", "business.shop.list");
			data.put("role", "1");
			// A leftover query is dropped when the search box text is empty, so the request then
			// goes out with an empty query.
			if (!Utility.isBlank(query) && Utility.isBlank(see_main.getText().toString())) {
				query = "";
			}
			data.put("query", query);
			data.put("lng", sh.getLng());
			data.put("lat", sh.getLat());
			data.put("page_num", page_num);
			// Sent as the literal 10, the same value as page_size, which is used to judge hasMore.
			data.put("page_size", 10);

			DataMgr.getInstance(context).getData(data, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.see_search:
			// Search keywords are saved into a history string in which each entry ends with the
			// $%# separator.
			query = see_main.getText().toString();
			if ("请输入店名或关键字".equals(query)) {
				query = "";
			}
			if (!Utility.isBlank(query)) {
				String shopTag = sh.getShopTag();
				if (!Utility.isBlank(shopTag)) {
					// Putting the separator in front makes every entry enclosed on both sides, so
					// only a whole entry matches: with history a$%#ab$%#, query ab is already
					// there and query b is appended.
					if (!("$%#" + shopTag).contains("$%#" + query + "$%#")) {
						shopTag += query + "$%#";
						sh.setShopTag(shopTag);
					}
				} else {
					sh.setShopTag(query + "$%#");
				}
				Log.i("iii", "店铺关键字：" + sh.getShopTag());
			}
			// Stays disabled until a 20000 reply for business.shop.list or a 20001 reply turns it
			// back on. While offline no request is sent and it is turned back on at once.
			see_search.setClickable(false);
			// A new search empties the shown list and restarts paging from page 1.
			shopAllList.clear();
			adapter.notifyDataSetChanged();
			hasMore = true;
			page_num = 1;
			getShopList();
			break;
		default:
			break;
		}
	}

	/**
	 * sname is held by the handler and keeps its last value between messages; it is replaced
	 * whenever the message bundle is not null.
	 */
	Handler handler = new Handler() {
		String sname = "";
		@Override
		public void dispatchMessage(Message msg) {
			try {
				if (progress != null) {
					progress.dismiss();
				}
				Object obj = msg.obj;
				Bundle bundle = msg.getData();
				if (bundle != null) {
					sname = bundle.getString("sname");
				}
				switch (msg.what) {
				case 20000:
					if ("business.shop.list".equals(sname)) {
						see_search.setClickable(true);
						if (obj != null) {
							String arrayStr = new JSONObject(obj.toString())
									.optString("retArr");
							JSONObject dataObj = new JSONObject(arrayStr);
							shopList = Utility.String2List(
									dataObj.optString("data"),
									MicrotaskingShopInfo.class);
							// An empty or null page only shows a toast; shopAllList, page_num and
							// hasMore are left as they were.
							if (shopList == null || shopList.size() == 0) {
								Utility.showToast(context, "没有获取到数据");
							} else {
								if (isHeaderRefresh) {
									shopAllList.clear();
								}
								// Example: with page_size 10, a page of 7 rows sets hasMore false,
								// while a full page of 10 keeps it true.
								if (shopList.size() < page_size) {
									hasMore = false;
								}
								shopAllList.addAll(shopList);
								
								adapter.setList(shopAllList);
							}
						} else {
							Utility.showToast(context, "数据获取失败");
						}
					}
					break;
				case 20001:
					see_search.setClickable(true);
					if (obj != null) {
						Utility.showToast(context, obj.toString());
					} else {
						Utility.showToast(context, "获取数据失败");
					}
					break;
				}
				// Runs after both reply codes and after any other code, so the pull animations end
				// whatever the result.
				endRefresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 2007 && resultCode == Activity.RESULT_OK) {
				// The choice is read from the static MicrotaskingTextActivity.QUERY. The value
				// 全部分类 clears the query and restores the placeholder text in the text3 colour.
				if ("全部分类".equals(MicrotaskingTextActivity.QUERY)) {
					query = "";
					see_main.setTextColor(context.getResources().getColor(R.color.text3));
					see_main.setText("请输入店名或关键字");
				} else {
					query = MicrotaskingTextActivity.QUERY;
					see_main.setTextColor(context.getResources().getColor(R.color.text1));
					see_main.setText(query);
				}

				// As with a search, the list is emptied and paging restarts at page 1 before
				// reloading.
				shopAllList.clear();
				adapter.notifyDataSetChanged();
				hasMore = true;
				page_num=1;
				getShopList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads with the current query and paging state.
	 */
	public void getDate() {
		getShopList();
	}

}
