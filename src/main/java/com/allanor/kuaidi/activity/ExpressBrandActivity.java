/*
 * Lets the user search express brands by name, then either dial the chosen brand or return it to
 * the caller. setViews turns the brand string array into a list of MyCustom items, each with a
 * sort letter. Each change to the text filters that list into dataList, which backs the adapter.
 * The "type" intent extra decides what a row tap does: "call" dials the number from AllInterface,
 * and any other value finishes with RESULT_OK and the item in the "MyCustom" extra. The close icon
 * clears the query, and the cancel text finishes the screen.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.adapter.ExpressFirmAdapter;
import com.allanor.kuaidi.entity.MyCustom;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.CharacterParser;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**搜索品牌
 * 
 */
public class ExpressBrandActivity extends Activity implements View.OnClickListener {
	EditText et_content;
	ImageView iv_close;
	TextView tv_cancel;
	ViewGroup vg_layout;
	ListView listView;
	
	private String type;
	/**
	 * Full brand list, built once in setViews; only its filtered copy is ever shown.
	 */
	private List<MyCustom> array;
	/**
	 * The same list instance is handed to the adapter, so filtering clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<MyCustom> dataList;
	private ExpressFirmAdapter adapter;
	private SharedHelper sh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_express_call_search);
		sh = SharedHelper.getInstance();
		findViews();
		setViews();
	}
	
	private void findViews() {
		et_content = (EditText) findViewById(R.id.act_expressCall_content);
		iv_close = (ImageView) findViewById(R.id.act_expressCall_close);
		tv_cancel = (TextView) findViewById(R.id.act_expressCall_cancel);
		vg_layout = (ViewGroup) findViewById(R.id.act_expressCall_layout);
		listView = (ListView) findViewById(R.id.act_expressCall_listView);
	}

	private void setViews() {
		
		iv_close.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCustom info = (MyCustom) parent.getItemAtPosition(position);
				// Calling equals on the literal keeps a null type from throwing; a null type falls
				// through to returning the item.
				if("call".equals(type)){
					String call = AllInterface.getExpressCall(info.getExpressCode());
					Utility.callPhone(ExpressBrandActivity.this, call);
				}else{
					Intent intent = new Intent();
					intent.putExtra("MyCustom", info);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String str = et_content.getText().toString();
				// Matching is a case-sensitive substring test on the name, so "ab" keeps "xab" but
				// not "AB". No match shows an empty list with the layout still visible.
				if(!Utility.isBlank(str)){
					// Clearing first keeps matches from the previous query out of the new result.
					dataList.clear();
					for(MyCustom info: array){
						if(info.getExpressName().contains(str)){
							dataList.add(info);
						}
					}
					adapter.setColorStr(str);
					adapter.notifyDataSetChanged();
					iv_close.setVisibility(View.VISIBLE);
					vg_layout.setVisibility(View.VISIBLE);
				}else{
					iv_close.setVisibility(View.GONE);
					vg_layout.setVisibility(View.GONE);
				}
			}
		});
		Utility.showSoftInputMethod(this, et_content);

		// type is read before the adapter is created, because the adapter receives it.
		type = getIntent().getStringExtra("type");
		dataList = new ArrayList<MyCustom>();
		adapter = new ExpressFirmAdapter(this, dataList,type);
		listView.setAdapter(adapter);

		String[] stringArray = getResources().getStringArray(R.array.express_brand);
		array = new ArrayList<MyCustom>();
		CharacterParser instance = CharacterParser.getInstance();
		for(String str: stringArray){
			if(Utility.isBlank(str)) continue;
			// Entries without "-" are skipped. split cuts at every "-", so "A-b" gives name "A"
			// and code "b", and any further parts are dropped.
			if(str.contains("-")){
				String[] split = str.split("-");
				String name = split[0];
				String code = split[1];
				String selling = instance.getSelling(name);
				// An empty spelling is replaced by "#" so that substring(0, 1) has a character to
				// take.
				if(selling.equals(""))selling = "#";
				String substring = selling.substring(0, 1);
				String upperCase = substring.toUpperCase();
				String sortLetters = instance.getAlpha(upperCase);

				MyCustom custom = new MyCustom();
				custom.setExpressName(name);
				custom.setExpressCode(code);
				custom.setSortLetters(sortLetters);
				array.add(custom);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_expressCall_close:
			et_content.setText("");
			break;
		case R.id.act_expressCall_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause, so the analytics session covers only the time this
		// screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// The activity only receives touches that no view consumed. A down touch finishes the
		// screen unless isOutOfBounds flags it, and flagged touches go to the default handling.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(isOutOfBounds(this,event)){
				return super.onTouchEvent(event);
			}
			finish();
			return true; 
		}
		return super.onTouchEvent(event);
	}
	
	//判断点击位置是否越界
	private boolean isOutOfBounds(Activity context,MotionEvent event){
		// The touch is flagged when it lies beyond the decor view's size widened by the window
		// touch slop. With a slop of 16 and a width of 1080, x = 1100 is flagged (over 1096) and x
		// = 1090 is not. Any exception returns false.
		try {
			int x = (int)event.getX(); 
			int y = (int)event.getY();
			int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop(); 
			View decorView = context.getWindow().getDecorView();
			if((x<-slop)||(y<-slop)||(x>(decorView.getWidth()+slop))||(y>(decorView.getHeight()+slop))){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


}
