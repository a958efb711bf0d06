/*
 * Lets the user type or pick a shop keyword and returns it to the caller. On create it asks
 * DataMgr for shop tags, and the handler fills the grid with the reply. Typed text filters
 * keywords saved on earlier searches into the list. backSearch saves the chosen keyword to
 * SharedHelper in a "$%#"-joined string, puts it in the static QUERY, sets RESULT_OK and finishes,
 * so callers read QUERY after the result arrives. The bool flag, shared between the item-click
 * listeners and the text watcher, skips one filtering pass after text is filled in by a tap.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.adapter.MyAutoCompleteTextViewAdapter;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MicrotaskingTextActivity extends Activity {
	/**
	 * Holds the last keyword passed to backSearch, which may be blank; it is static, so it
	 * outlives this activity for the caller to read.
	 */
	public static String QUERY = "";
	private Activity context;
	private ImageView iv_back;
	private ImageView iv_close;
	private GridView gridview;
	private EditText mt_text_main;
	private Button mt_text_search;
	private ListView listview;
	/**
	 * Grid tags from the server reply, with "全部分类" at index 0; while it is empty, blank input
	 * shows the list instead of the grid.
	 */
	private List<String> strs = new ArrayList<String>();// 默认tag
	private ViewGroup mt_listView_layout;
	private ViewGroup mt_gridview_layout;
	private MyAutoCompleteTextViewAdapter autoAdapter;
	/**
	 * data1 holds every saved keyword and data2 the subset matching the current input; data2 is
	 * rebuilt in place on each edit.
	 */
	private List<String> data1;
	private List<String> data2;
	private Animation animation;// 进入动画
	private Animation animation2;// 退出动画
	/**
	 * Set false by an item click so the text change it causes is not filtered again; the watcher
	 * sets it back to true on that change.
	 */
	private boolean bool = true;
	private SharedHelper sh;
	private MyProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mt_text_act);
		context = this;
		sh = SharedHelper.getInstance(context);
		animation = AnimationUtils.loadAnimation(context, R.anim.translate);
		animation2 = AnimationUtils.loadAnimation(context, R.anim.translate2);
		getControl();
		setListener();
		setData();
	}

	private void getControl() {
		iv_back = (ImageView) findViewById(R.id.back);
		iv_close = (ImageView) findViewById(R.id.mt_text_close);
		mt_text_main = (EditText) findViewById(R.id.mt_text_main);
		mt_text_search = (Button) findViewById(R.id.mt_text_search);
		mt_gridview_layout = (ViewGroup) findViewById(R.id.mt_gridview_layout);
		mt_listView_layout = (ViewGroup) findViewById(R.id.mt_listView_layout);
		gridview = (GridView) findViewById(R.id.mt_text_gridview);
		listview = (ListView) findViewById(R.id.mt_text_listview);

	}

	private void setListener() {
		try {
			Intent intent = getIntent();
			// The initial text is set before the watcher is added below, so it triggers no
			// filtering.
			String text = intent.getStringExtra("text");
			if (intent != null
					&& !Utility.isBlank(text)) {
				mt_text_main.setText(text);
				mt_text_main.setSelection(text.length());
			}
			// 监听一系列事件
			iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.finish();
				}
			});
			iv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mt_text_main.setText("");
				}
			});

			mt_text_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String str = mt_text_main.getEditableText().toString();
					backSearch(str);
				}
			});
			// 本地数据源作为提示
			data1 = new ArrayList<String>();
			// Saved keywords each end in "$%#"; String.split drops the trailing empty piece, so
			// "a$%#b$%#" gives ["a", "b"].
			String shoptag = sh.getShopTag();
			if (!Utility.isBlank(shoptag)) {
				String[] shoptags = shoptag.split("\\$%#");
				for (int i = 0; i < shoptags.length; i++) {
					data1.add(shoptags[i]);
				}
			}
			data2 = new ArrayList<String>();
			// 输入提示
			mt_text_main.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String text = mt_text_main.getText().toString();
					// 输入内容空白
					if (Utility.isBlank(text)) {
						// 判断云端关键字是否可用
						if (strs != null && strs.size() != 0) {
							layoutShow(2);
						} else {
							layoutShow(1);
						}
					} else {
						// 选中条目后填入文字时跳过一次提示
						if (bool) {
							data2.clear();
							for (String string : data1) {
								// Matching is a case-insensitive prefix test, so "Ca" matches
								// "cake" but not "pancake".
								if (string.toLowerCase().startsWith(
										text.toLowerCase())) {
									data2.add(string);
								}
							}
							autoAdapter = new MyAutoCompleteTextViewAdapter(
									data2, context, text);
							listview.setAdapter(autoAdapter);
							layoutShow(1);
						} else {
							bool = true;
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						String text = (String) parent
								.getItemAtPosition(position);
						// Must be cleared before setText, because setText fires onTextChanged
						// synchronously and the watcher uses this flag on that call.
						bool = false;
						mt_text_main.setText(text);
						mt_text_main.setSelection(text.length());
						backSearch(text);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						String text = (String) parent
								.getItemAtPosition(position);
						bool = false;
						mt_text_main.setText(text);
						mt_text_main.setSelection(text.length());
						backSearch(text);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
				e.printStackTrace();
		}
	}

	// 2.接口可用，给gridview赋值，切换到默认数据布局
	// 获取店铺标签数据
	void getShopTag() {
		// With no network only a toast is shown and no request is sent, so the grid stays empty
		// and blank input falls back to the list.
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(
					context,
					"哎呀！您的网络可能有问题，检查一下网络连接吧！");
		} else {
			// One progress dialog is created lazily and reused; the handler dismisses it when any
			// reply arrives.
			if (progress == null) {
				progress = new MyProgress(context, "加载中...");
			}
			progress.show();
			try {
				JSONObject data = new JSONObject();
				data.put("pname", "androidc");
				data.put("sname", "business.shop.tag");
				data.put("lng", sh.getLng());
				data.put("lat", sh.getLat());
				DataMgr.getInstance(context).getData(data, handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives DataMgr replies for the tag request. Code 20000 is read as JSON whose retStr is a
	 * comma-separated tag list; code 20001 shows the message text, or a default text when there is
	 * none.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			try {
				if (progress != null) {
					progress.dismiss();
				}
				switch (msg.what) {
				case 20000:
					if (msg.obj != null) {
						JSONObject json = new JSONObject(msg.obj.toString());
						String shopTags = json.optString("retStr");
						// A retStr with no comma, such as a single tag, is ignored, so the grid
						// keeps its old adapter.
						if (!Utility.isBlank(shopTags) && shopTags.contains(",")) {
							String[] shopTag = shopTags.split(",");
							// Appends to strs without clearing it, so the list grows with each
							// reply handled.
							strs.add("全部分类");
							for (String str : shopTag) {
								if (!Utility.isBlank(str)) {
									strs.add(str);
								}
							}
							GridViewAdapter gvAdapter = new GridViewAdapter(
									strs);
							gridview.setAdapter(gvAdapter);
							layoutShow(2);
						}
					}
					break;
				case 20001:
					if (msg.obj != null) {
						Utility.showToast(context, msg.obj.toString());
					} else {
						Utility.showToast(context, "获取数据失败");
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// 输入提示
			String text = mt_text_main.getEditableText().toString();
			// 输入内容空白
			if (Utility.isBlank(text)) {
				// 判断云端关键字是否可用
				if (strs == null || strs.size() == 0) {
					// With blank input and no server tags, the list shows every saved keyword
					// unfiltered.
					autoAdapter = new MyAutoCompleteTextViewAdapter(data1,
							context, text);
					listview.setAdapter(autoAdapter);
					layoutShow(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 1.调用接口
	private void setData() {
		getShopTag();
	}

	// 布局显示类型
	void layoutShow(int types) {
		if (types == 0) {
			mt_listView_layout.setVisibility(View.GONE);
			mt_gridview_layout.setVisibility(View.GONE);
		} else if (types == 1) {
			mt_listView_layout.setVisibility(View.VISIBLE);
			if (mt_gridview_layout.getVisibility() == View.VISIBLE) {
				mt_gridview_layout.setVisibility(View.GONE);
			}
		} else {
			mt_listView_layout.setVisibility(View.GONE);
			if (mt_gridview_layout.getVisibility() == View.GONE) {
				mt_gridview_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	class GridViewAdapter extends BaseAdapter {
		private List<String> data;
		private LayoutInflater inflater;

		public GridViewAdapter(List<String> data) {
			this.data = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return data != null ? data.get(position) : "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row each call without reusing convertView, so changing the visibility
			// of lines never affects other positions.
			convertView = inflater.inflate(R.layout.text, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.gv_item_text);
			View line1 = convertView.findViewById(R.id.gv_item_line);
			View line2 = convertView.findViewById(R.id.gv_item_line2);
			// Index 0 is the "全部分类" entry added by the handler, styled apart from the tags.
			if (position == 0) {
				int c = context.getResources().getColor(R.color.text1);
				tv.setTextColor(c);
				tv.setTextSize(16);
			}
			tv.setText(getItem(position));
			// 每行第4列隐藏右侧分隔线，最后一行隐藏底部分隔线
			if ((position + 1) % 4 == 0) {
				line1.setVisibility(View.GONE);
			}
			// Counts the cells in the last row: 10 items give remainder 2, so positions 8 and 9
			// hide the bottom divider; 8 items give 4, so positions 4 to 7 do.
			int remainder = data.size() % 4;
			remainder = remainder == 0 ? 4 : remainder;
			for (int i = 0; i < remainder; i++) {
				if (position == data.size() - i - 1) {
					line2.setVisibility(View.GONE);
					break;
				}
			}
			return convertView;
		}
	}

	// 返回搜索数据
	private void backSearch(String backSearchStr) {
		if (!Utility.isBlank(backSearchStr)) {
			String shoptag = sh.getShopTag();
			if (!Utility.isBlank(shoptag)) {
				// Prefixing "$%#" makes every stored entry sit between separators: with
				// "a$%#b$%#", "b" is found as "$%#b$%#" and not added again, while "c" is appended
				// as "c$%#".
				if (!("$%#" + shoptag).contains("$%#" + backSearchStr + "$%#")) {
					shoptag += backSearchStr + "$%#";
					sh.setShopTag(shoptag);
				}
			} else {
				sh.setShopTag(backSearchStr + "$%#");
			}
			Log.i("iii", "店铺关键字：" + sh.getShopTag());
		}
		QUERY = backSearchStr;
		setResult(RESULT_OK);
		context.finish();
	}
}
