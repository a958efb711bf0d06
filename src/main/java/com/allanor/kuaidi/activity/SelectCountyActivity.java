/*
 * Lets the user choose a province, city and county, either step by step or by typing, using
 * lookups from DialogAddressDB. Each list row is three names joined by "-", built from flat name
 * lists in groups of three by setListStyle or by the text watcher. A row click either shows the
 * clicked path in the text field and lists the entries under it, or, once the path has three
 * parts, stores the county id and name under keys picked by the Intent flags, sets the result and
 * finishes. flag_click lets text set by the code skip the search in the text watcher.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.SelectCountyAdapter;
import com.allanor.kuaidi.util.DialogAddressDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域选择页面
 *
 */
public class SelectCountyActivity extends TopBaseActivity{
	private EditText et;
	private ImageView delete;
	private ListView lv;
	private TextView tv;
	private SelectCountyAdapter adapter;
	private DialogAddressDB db;
	private List<String> list;
	private List<String> list_address;
	/**
	 * Path prefix the user has chosen so far; it is passed to the next lookup, and the row click
	 * saves the previous value in old_selectaddress.
	 */
	private String selectaddress = "";
	private String old_selectaddress = "";
	/**
	 * Preselected county id loaded in setData; setListStyle uses it once and then clears it, so
	 * later lists come from the chosen path.
	 */
	private String selectcounty_id = "";
	private String selectcounty_name = "";
	/**
	 * Set just before the text is changed by the code, so afterTextChanged skips the search once;
	 * afterTextChanged resets it on every change.
	 */
	private boolean flag_click = false;
	@Override
	protected String getTopTitle() {
		return "区域选择";
	}
	@Override
	protected int getLayoutID() {
		return R.layout.selectcounty;
	}
	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		et = (EditText)findViewById(R.id.et_selectcounty);
		lv = (ListView)findViewById(R.id.lv_selectcounty);
		tv = (TextView)findViewById(R.id.tv_selectcounty_notfind);
		delete = (ImageView)findViewById(R.id.bt_selectcounty_del);
		db = new DialogAddressDB(this);
		setData();
	}
	@Override
	protected void setViews() {
		super.setViews();
		// The delete icon starts visible only if the field already holds text, for example the
		// path restored by setData.
		if(!et.getText().toString().trim().equals("")){
			delete.setVisibility(View.VISIBLE);
		}else{
			delete.setVisibility(View.INVISIBLE);
		}
		et.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace is handled on key-down only; when the list has rows and the text is
				// non-empty, the key is consumed and steps back a whole level instead of deleting
				// one character.
				if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
					if(tv.getVisibility() == View.VISIBLE){
						tv.setVisibility(View.GONE);
					}
					delete.setVisibility(View.INVISIBLE);
					String str = et.getText().toString();
					if(str.equals("")){
						selectaddress = "";
						et.setText("");
						list.clear();
						setListStyle("", "");
						adapter.notifyDataSetChanged();
					}else{
						if(adapter.getCount()>0){
							// Text with no "-" is a single level, so backspace clears everything
							// and lists all provinces again.
							if(str.indexOf("-")==-1){
								selectaddress = "";
								et.setText("");
								list.clear();
								setListStyle("", "");
								adapter.notifyDataSetChanged();
								return true;
							}else{
								// Text containing "-" is cut back to its part before the first
								// "-"; for example, "A-B" becomes "A", and the entries under "A"
								// are listed.
								flag_click = true;
								selectaddress = str.substring(0, str.indexOf("-"));
								et.setText(str.substring(0, str.indexOf("-")));
								et.setSelection(str.substring(0, str.indexOf("-")).length());
								list.clear();
								setListStyle(str.substring(0, str.indexOf("-")), "");
								adapter.notifyDataSetChanged();
								return true; 
							}
						}
					}
				}
				return false;
			}
		});
		et.addTextChangedListener(new TextWatcher(){
	          @Override   
	          public void afterTextChanged(Editable arg0){
	        	  // Typed text searches names through getNameforstr; empty text and text set by
	        	  // the code with flag_click raised skip the search.
	        	  if(!(et.getText().toString().equals("")) && !flag_click){
	        		  list.clear();
	        		  if(tv.getVisibility() == View.VISIBLE){
							tv.setVisibility(View.GONE);
						}
	        		  list_address = db.getNameforstr(et.getText().toString());
	        		  // The flat result is padded with empty names to a multiple of three, so
	        		  // every row has three parts; for example, 4 names become 6 and give the rows
	        		  // "a-b-c" and "d--".
	        		  if(list_address.size()%3==1){
	        			  list_address.add("");
	        			  list_address.add("");
	        		  }else if(list_address.size()%3==2){
	        			  list_address.add("");
	        		  }
	        	      for(int i = 0;i<(list_address.size()/3);i++){
	        	         	list.add(list_address.get(i*3)+"-"+list_address.get(i*3+1)+"-"+list_address.get(i*3+2));
	        	      }
	        	      adapter.notifyDataSetChanged();
	        	      if(list.size() == 0){
							if(tv.getVisibility() == View.GONE){
								tv.setVisibility(View.VISIBLE);
							}
						}
	              }
	        	  flag_click = false;
	           }   
	           @Override   
	           public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){      
	           }   
	           @Override   
	           public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){ 
	               
	           } 
	      });
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectaddress = "";
				et.setText("");
				list.clear();
				setListStyle("", "");
				delete.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
			}
		});
	}
	SelectCountyAdapter.SelectCountyAdapterCallback mAdapterCallback = new SelectCountyAdapter.SelectCountyAdapterCallback() {
		@Override
		public void onClick(View v) {
			flag_click = true;
			old_selectaddress = selectaddress;
			selectaddress = ((TextView)v).getText().toString();
			String tag_id = ((TextView)v).getTag().toString();
			// The lookup result uses commas; turning them into "-" gives the same form as the text
			// field and the rows.
			String address = db.getNamesforcounty(selectaddress,old_selectaddress,tag_id).replaceAll(",", "-");
			if(!(et.getText().toString()).equals("")){
				delete.setVisibility(View.VISIBLE);
			}
			// Three parts means the county is chosen: its id is looked up and saved, and the
			// screen closes.
			if(address.split("-").length==3){
				String id = db.getIdfornames(address.replaceAll("-", ","));
				// Both flags default to true, so without extras the send keys are written;
				// IsPickupExpress=false writes the pickup keys instead, and IsSendExpress=false
				// alone writes the general address and county id.
				if(!getIntent().getBooleanExtra("IsPickupExpress", true)){//表示寄件简版
					sh.setSavepickupexpress(address.replaceAll("-", ""));
					sh.setSavepickupcountyid(id);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("type", "pickup");
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
				}else {
					if(getIntent().getBooleanExtra("IsSendExpress", true)){
						sh.setSavesendexpress(address.replaceAll("-", ""));
						sh.setSavesendcountyid(id);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("type", "send");
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
					}else{
						if(!getIntent().getBooleanExtra("IsSendExpress", true)){
							sh.setSendexpressaddress(address.replaceAll("-", ""));
							sh.setCountyid(id);
						}
					}
				}
				// Each aging extra also stores the id and the last path part (the county name);
				// isAgingPrice replaces any result set above with the type "aging".
				if(getIntent().getStringExtra("isAgingPrice")!=null){
					sh.setAgingCountyId(id);
					sh.setAgingCounty(address.substring(address.lastIndexOf("-")+1));
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("type","aging");
					intent.putExtras(b);
					setResult(RESULT_OK,intent);
				}
                if(getIntent().getStringExtra("isAging")!=null){
                    sh.setAgingId(id);
                    sh.setAging(address.substring(address.lastIndexOf("-")+1));
                }
                if(getIntent().getStringExtra("isAgingprediction")!=null){
					sh.setIsAgingprediction_id(id);
					sh.setIsAgingprediction_county(address.substring(address.lastIndexOf("-") + 1));
				}
				finish();
			}else{
				// With fewer than three parts, the path goes into the field with the cursor at its
				// end, and the list is refilled with the entries under the clicked one.
				et.setText(address);
				//设置游标位置
				CharSequence text = et.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				list.clear();
				if(tv.getVisibility() == View.VISIBLE){
					tv.setVisibility(View.GONE);
				}
				setListStyle(selectaddress, tag_id);
				adapter.notifyDataSetChanged();
			}
			// An empty list after the click shows the not-found text.
			if(list.size() == 0){
				if(tv.getVisibility() == View.GONE){
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	public void setData(){
		list_address = new ArrayList<String>();
		list = new ArrayList<String>();
		// Chooses which saved county id to restore with the same flag rules as the row click;
		// isAgingPrice and then isAging override that choice.
		if(!getIntent().getBooleanExtra("IsPickupExpress", true)){//表示寄件简版
			selectcounty_id = sh.getSavepickupcountyid();
			selectcounty_name = db.getNames(selectcounty_id);
		}else{
			if(getIntent().getBooleanExtra("IsSendExpress", true)){
				selectcounty_id = sh.getSavesendcountyid();
				selectcounty_name = db.getNames(selectcounty_id);
			}else{
				if(!getIntent().getBooleanExtra("IsSendExpress", true)){
					selectcounty_id = sh.getCountyid();
					selectcounty_name = db.getNames(selectcounty_id);
				}
			}
		}
		if(getIntent().getStringExtra("isAgingPrice") != null){
			selectcounty_id = sh.getAgingCountyId();
			selectcounty_name = db.getNames(selectcounty_id);
		}
		if(getIntent().getStringExtra("isAging") != null){
			selectcounty_id = sh.getAgingId();
			selectcounty_name = db.getNames(selectcounty_id);
		}

		// The restored name list drops its last part (the county), so "A,B,C" shows as "A-B".
		if(!selectcounty_name.equals("")){
			et.setText(selectcounty_name.substring(0, selectcounty_name.lastIndexOf(",")).replaceAll(",", "-"));
		}
		setListStyle("", "");
		adapter = new SelectCountyAdapter(this,list,mAdapterCallback);
		lv.setAdapter(adapter);
	}
	public void setListStyle(String str,String id){
		// A pending preselected id takes priority; otherwise an empty str lists all provinces, and
		// a non-empty one lists the entries under str and id. Rows are appended, so callers clear
		// the list first.
		if(!selectcounty_id.equals("")){
			list_address = db.getCityforid(selectcounty_id);
		}else{
			if(str.equals("")){
				list_address = db.getAllProInfoStrs();
			}else{
				list_address = db.getCityInfoStr(str,id);
			}
		}
		if(list_address.size()%3==1){
			list_address.add("");
			list_address.add("");
		}else if(list_address.size()%3==2){
			list_address.add("");
		}
	    for(int i = 0;i<(list_address.size()/3);i++){
	    	list.add(list_address.get(i*3)+"-"+list_address.get(i*3+1)+"-"+list_address.get(i*3+2));
	    }
	    // Clearing the id makes the preselection apply only to the first list built.
	    selectcounty_id = "";
	}
	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}
}
