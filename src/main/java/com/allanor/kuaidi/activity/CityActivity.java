/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK.
 * setViews wires the listeners and calls setData, which reads every city name from
 * DialogAddressDB, groups the names by the first letter of their pinyin with one label row per
 * letter, and feeds the letters to the side bar for quick jumps. Typing or pressing Enter sends a
 * server search through DataMgr. search tags each request with latestField so only replies for the
 * newest text reach handler, which fills searchList and swaps the search list in while isShow is
 * true.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.CityAdapter;
import com.allanor.kuaidi.entity.CityCustom;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.CharacterParser;
import com.allanor.kuaidi.util.DialogAddressDB;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 选择城市界面
 */
public class CityActivity extends TopBaseActivity {
    private ListView listView;
    private SideBar sideBar;
    private CityAdapter adapter = null;
    private TextView dialog;
    private DialogAddressDB db;
    private EditText et_search;
    private ListView listvew_search;
    private ViewGroup city_layout;
    private MyProgress progress;
    private List<CityCustom> searchList;
    private CityAdapter search_adapter;
    /**
     * True while the box holds non-blank text. handler swaps views only when it is set, so a reply
     * arriving after the box is cleared updates searchList without bringing it into view.
     */
    private boolean isShow = false;
    /**
     * Text of the most recent request; search compares each reply's text against it.
     */
    private String latestField;

    @Override
    protected int getLayoutID() {
        return R.layout.act_city;
    }

    @Override
    protected String getTopTitle() {
        return "选择城市";
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);

        et_search = (EditText) findViewById(R.id.act_city_et);
        city_layout = (ViewGroup) findViewById(R.id.act_city_cityLayout);
        listView = (ListView) findViewById(R.id.act_city_listView);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        listvew_search = (ListView) findViewById(R.id.act_city_searchListView);
    }

    @Override
    protected void setViews() {
        super.setViews();
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSelection(s.charAt(0));
                // -1 means no list item has that letter, so the list does not move. The header row
                // holding the located city shifts every adapter position by one, so the header
                // count is added before scrolling.
                if (position != -1) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the tapped item's city text. A null item, such as the header row added
                // with addHeaderView, is ignored.
                CityCustom info = (CityCustom) parent.getItemAtPosition(position);
                if (info != null) {
                    selectedAction(info.getCity());
                }
            }
        });
        listvew_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityCustom info = (CityCustom) parent.getItemAtPosition(position);
                if (info != null) {
                    selectedAction(info.getCity());
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than s. A blank box restores the city list at once
                // and sends nothing. Without a network only a toast appears, and the earlier
                // results stay as they were.
                String str = et_search.getText().toString();
                if (Utility.isBlank(str)) {
                    isShow = false;
                    city_layout.setVisibility(View.VISIBLE);
                    listvew_search.setVisibility(View.GONE);
                } else if (!Utility.isNetworkConnected(context)) {
                    Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
                } else {
                    isShow = true;
                    // Every non-blank change sends a request, and only the response to the newest
                    // request is shown.
                    search(str);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter searches the trimmed text and shows a progress dialog, separate from any
                // request onTextChanged already sent. Returning false lets the EditText handle the
                // key too. The dialog closes only when a reply passes the latestField check in
                // search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String trim = et_search.getText().toString().trim();
                    if (!Utility.isBlank(trim)) {
                        if (progress == null) {
                            progress = new MyProgress(context);
                        }
                        progress.show();
                        search(trim);
                    }
                }
                return false;
            }
        });

        setData();
    }

    /** 查数据库设置数据 */
    public void setData() {
        // Each name's sort letter comes from the first character of its pinyin, upper-cased and
        // passed through getAlpha. An empty pinyin is filed under #, which also keeps substring(0,
        // 1) from failing on an empty string.
        db = new DialogAddressDB(context);
        List<String> citys = db.findAllCity();
        List<CityCustom> array = new ArrayList<>();
        List<CityCustom> newListTag = new ArrayList<>();

        CharacterParser instance = CharacterParser.getInstance();
        for (String str : citys) {
            if (!Utility.isBlank(str)) {
                String pinyin = instance.getSelling(str);
                if (pinyin.equals("")) {
                    pinyin = "#";
                }
                String sortString = pinyin.substring(0, 1).toUpperCase();
                String alpha = instance.getAlpha(sortString);

                CityCustom custom = new CityCustom();
                custom.setCity(str);
                custom.setSortLetters(alpha);

                array.add(custom);

                // 已存在该字母标签则不再添加
                boolean isExist = false;
                // Scans the labels built so far, so each letter gets one label row whose city text
                // is the letter itself. For cities with letters B, B and C, the labels B and C are
                // made.
                for (CityCustom myCustom : newListTag) {
                    if (myCustom.getSortLetters().equals(alpha)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    CityCustom c = new CityCustom();
                    c.setCity(alpha);
                    c.setSortLetters(alpha);
                    newListTag.add(c);
                }
            }
        }

        // 插入字母标签
        array.addAll(0, newListTag);
        // Labels are inserted before sorting, so their final place among the cities depends on
        // sortData.
        instance.sortData(array);

        View view = LayoutInflater.from(context).inflate(R.layout.view_city, null, false);
        TextView tv = (TextView) view.findViewById(R.id.view_city_location);
        // The header shows sh.getLocationCity(); a tap returns that value, and selectedAction
        // ignores it when blank.
        tv.setText(sh.getLocationCity());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction(sh.getLocationCity());
            }
        });
        // Added before setAdapter, since older Android releases reject a header added after an
        // adapter is set.
        listView.addHeaderView(view);
        adapter = new CityAdapter(context, array);
        listView.setAdapter(adapter);

        //添加其他特殊排序标签
        instance.sortData(newListTag);

        // The side bar gets the sorted letters with 全部 in front. This item is added after array
        // was filled from newListTag, so it has no row in the city list.
        CityCustom c = new CityCustom();
        c.setSortLetters("全部");
        newListTag.add(0, c);

        sideBar.setDate(newListTag);

        // The search adapter is built on searchList, which handler clears and refills in place.
        searchList = new ArrayList<>();
        search_adapter = new CityAdapter(context, searchList);
        listvew_search.setAdapter(search_adapter);
    }

    private void search(String field) {
        try {
            // Queries user_address/searchArea for level 2 areas matching field. latestField is
            // updated before sending, and requested keeps this call's text for the wrapper
            // handler. Searching the same text twice lets both replies through, since both still
            // equal latestField.
            JSONObject data = new JSONObject();
            data.put("sname", "user_address/searchArea");
            data.put("level", "2");
            data.put("field", field);
            latestField = field;
            final String requested = field;
            DataMgr.getInstance(context).getNewData(data, new Handler() {
                public void dispatchMessage(Message msg) {
                    // Responses to older requests are dropped.
                    if (requested.equals(latestField)) {
                        handler.dispatchMessage(msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        // Any forwarded message closes the progress dialog, but only 20000 is processed. Its obj
        // is read as a JSON array whose items' name fields become the new searchList. A null or
        // blank obj leaves the results untouched.
        public void dispatchMessage(Message msg) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            switch (msg.what) {
            case 20000:
                if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
                    try {
                        JSONArray ja = new JSONArray(msg.obj.toString());
                        // An empty result clears the previous results.
                        if(ja != null && ja.length() != 0){
                            searchList.clear();
                            for (int i = 0; i < ja.length(); i++) {
                                String city = ja.getJSONObject(i).optString("name");
                                CityCustom custom = new CityCustom();
                                custom.setCity(city);
                                searchList.add(custom);
                            }

                            search_adapter.notifyDataSetChanged();
                            if(isShow){
                                listvew_search.setVisibility(View.VISIBLE);
                                city_layout.setVisibility(View.GONE);
                            }
                        } else {
                            searchList.clear();
                            search_adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        };
    };

    private void selectedAction(String city) {
        // A blank city does nothing and the screen stays open. Otherwise the city goes back to the
        // caller and the screen closes.
        if (!Utility.isBlank(city)) {
            Intent intent = new Intent();
            intent.putExtra("city", city);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }
}
