/*
 * A feedback dialog in which the user either types free text and presses the button or taps a
 * preset reason in the list. Either path stores the text in content, sends it through saveDate and
 * dismisses the dialog. saveDate builds a JSON request with a fixed service name, the user id and
 * location from SharedHelper, phoneNum and content, and hands it to DataMgr together with handler.
 * The handler only logs result codes. Call setPhoneNum before the user submits, because phoneNum
 * is read at send time.
 */
package com.allanor.kuaidi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义反馈对话框
 */
@SuppressWarnings("unused")
@Deprecated
public class MyPhoneCallBackDialog extends Dialog {

	private String title;
	private String phoneNum;
	private String[] data;
	/**
	 * The index of the marked row. A negative value shows no mark, but any list tap overwrites it
	 * with the tapped position.
	 */
	private int checkedID;
	private String content;
	private LayoutInflater inflater;
	private Context context;

	public MyPhoneCallBackDialog(Context context, String title,
			int checkedID, String[] data) {
		super(context, R.style.Dialog);
		this.context = context;
		this.title = title;
		this.data = data;
		this.checkedID = checkedID;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_view);
		TextView window_title = (TextView) findViewById(R.id.window_view_title);
		// With a blank title, the title view keeps the text from the layout.
		if (!Utility.isBlank(title)) {
			window_title.setText(title);
		}
		final EditText edit = (EditText) findViewById(R.id.window_edit);
		Button btn = (Button) findViewById(R.id.window_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding "" turns the Editable into a String of the current text.
				content = edit.getEditableText() + "";
				// Blank input shows a toast and keeps the dialog open, so nothing is sent.
				if (!Utility.isBlank(content)) {
					saveDate();
					dismiss();
				} else {
					Utility.showToast(context, "反馈内容不能为空");
				}
			}
		});
		ListView listview = (ListView) findViewById(R.id.window_listview);
		final WindowViewAdapter adapter = new WindowViewAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The mark is updated and the rows redrawn before the dialog closes; the text sent
				// is the adapter's item, which is data[position].
				checkedID = position;
				adapter.notifyDataSetChanged();
				content = (String) parent.getItemAtPosition(position);
				saveDate();
				dismiss();
			}
		});
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the dialog. Overriding dispatchMessage means every message is handled here directly.
	 * Code 20000 is logged as success and 20001 as failure, with the detail from msg.obj when
	 * present.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 成功
			case 20000:
				Log.i("iii", "电话反馈成功");
				break;
			// 失败
			case 20001:
				if (msg.obj != null) {
					Log.i("iii", "电话反馈失败："+msg.obj.toString());
				}else{
					Log.i("iii", "电话反馈失败：");
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Reads user id and coordinates from SharedHelper at send time. A JSONException only prints a
	 * stack trace and nothing is sent.
	 */
	void saveDate() {
		try {
			SharedHelper sh = SharedHelper.getInstance();
			JSONObject jo = new JSONObject();
			jo.put("sname", "usercall.feedback.add");
			jo.put("user_id", sh.getUserId());
			jo.put("lng", sh.getLng());
			jo.put("lat", sh.getLat());
			jo.put("cm_phone", phoneNum);
			jo.put("content", content);
			// The handler is passed along with the request; the result codes it understands are
			// the ones switched on above.
			DataMgr.getInstance(context).getData(jo, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getCheckedContent(){
		// Returns "" only when data is null; otherwise it indexes data with checkedID.
		return data != null? data[checkedID] : "";
	}

	
	/** 适配器 */
	class WindowViewAdapter extends BaseAdapter {

		/**
		 * This inflater shadows the dialog's own inflater field and is built from the context
		 * passed to the adapter.
		 */
		private LayoutInflater inflater;
		int color_blue;

		public WindowViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// The highlight colour is read once, when the adapter is built, rather than on every
			// row.
			color_blue = context.getResources().getColor(R.color.top_bg);
		}

		@Override
		public int getCount() {
			// Unlike the other dialog's adapter, this one has no null check, so data must be
			// non-null before the list is attached.
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.my_centerdialog_item, parent, false);
			TextView tv = (TextView) view.findViewById(R.id.dialog_item_content);
			ImageView iv = (ImageView) view.findViewById(R.id.dialog_item_img);
			// Preset reasons are left-aligned, unlike the shared row layout's default.
			tv.setGravity(Gravity.LEFT);
			if (checkedID < 0) {
				iv.setVisibility(View.GONE);
			} else {
				if (checkedID == position) {
					iv.setVisibility(View.VISIBLE);
					tv.setTextColor(color_blue);
				} else {
					iv.setVisibility(View.GONE);
				}
			}
			if (!Utility.isBlank(data[position])) {
				tv.setText(data[position]);
			}
			return view;
		}
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
