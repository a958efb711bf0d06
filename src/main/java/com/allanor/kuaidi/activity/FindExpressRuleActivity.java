/*
 * Screen where the user enters a tracking number (by keypad or voice) and picks a courier brand
 * before opening the result screen. Typing at least 8 characters fills the list with the locked
 * codes from `sh`, and after a pause asks `DataMgr` for matching brands. The reply reaches
 * `handler`, and `compareExpressCode` ranks it to at most three entries, with locked codes first.
 * A trailing null entry opens the full brand list. Tapping an entry, pressing find, or returning
 * from the brand list sets `express` and `orderNumber` and calls `findexpress`, which checks them
 * and starts `FindExpressResultActivity`.
 */
package com.allanor.kuaidi.activity;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.allanor.kuaidi.adapter.ExpressRuleAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.KeyboardUtil;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.VoiceReconizerDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindExpressRuleActivity extends BaseStutasActivity {
    private static String TAG = FindExpressRuleActivity.class.getSimpleName();

    private TextView tv_find;
    private EditText et_order_number;
    private ImageView iv_speech;
    private ListView lv;
    private KeyboardUtil keyboardUtil;
    /**
     * Rows shown by `adapter`; when not empty it normally ends with a null entry that the item
     * click treats as the "all brands" row.
     */
    private ArrayList<ExpressInfo> list;
    private ExpressRuleAdapter adapter;
    private String lockexpress;
    /**
     * Pending delayed brand lookup; replaced on each qualifying edit and cancelled on every text
     * change and in `onDestroy`.
     */
    private Timer t;
    private VoiceReconizerDialog mIatDialog;

    private Activity context;
    /**
     * Brand code passed to `findexpress`; each caller sets it before the call, and an empty string
     * means no brand chosen.
     */
    private String express;
    private String orderNumber;

    /**
     * Created with the no-argument constructor during activity construction, so its messages run
     * on the UI thread where `list` and `adapter` may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    // Expects JSON with a `data` object holding `num` and a `brand` object whose
                    // keys are brand codes and values are display names, e.g.
                    // {"data":{"num":"12345678","brand":{"a":"A"}}} gives one entry with code "a".
                    case 20000:
                        if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                            JSONObject jo = new JSONObject(msg.obj.toString());
                            JSONObject jo2 = jo.getJSONObject("data");
                            String expressNo = jo2.optString("num");
                            JSONObject jo3 = jo2.getJSONObject("brand");

                            @SuppressWarnings("unchecked") Iterator<String> keys = jo3.keys();
                            list.clear();
                            while (keys.hasNext()) {
                                String expressCode = keys.next();
                                String expressName = jo3.optString(expressCode);
                                ExpressInfo e = new ExpressInfo();
                                e.setExpressCode(expressCode);
                                e.setExpressNo(expressNo);
                                e.setExpressName(expressName);
                                list.add(e);
                            }
                            // Re-ranking replaces `list` with a new object, so the adapter must be
                            // handed the new list through `setDate` rather than just notified.
                            list = compareExpressCode(list, expressNo);
                            list.add(null);
                            adapter.setDate(list);
                        }
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {
                // Any malformed reply is only logged, leaving the list as it was before parsing,
                // or emptied if the failure came after `list.clear()`.
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a list of at most three entries. First come the non-blank codes from the
     * "-"-separated lock string, capped at three. The remaining slots are filled from
     * `serviceList` in order, skipping null entries and codes already present. Example: lock
     * "a-b-" and service [b, c, d] give [a, b] from the lock string, skip b, add c, and return [a,
     * b, c] before d is reached.
     */
    private ArrayList<ExpressInfo> compareExpressCode(ArrayList<ExpressInfo> serviceList, String expressNo) {
        String lockexpress = sh.getLockexpress();
        ArrayList<ExpressInfo> lockList = new ArrayList<ExpressInfo>();
        // A lock string without any "-" is ignored entirely, so a single code must still end with
        // the separator to count.
        if (!Utility.isBlank(lockexpress) && lockexpress.contains("-")) {
            String[] split = lockexpress.split("-");
            if (split != null && split.length != 0) {
                for (int i = 0; i < split.length; i++) {
                    if (!Utility.isBlank(split[i])) {
                        ExpressInfo e1 = new ExpressInfo();
                        e1.setExpressNo(expressNo);
                        e1.setExpressCode(split[i]);
                        e1.setExpressName(AllInterface.getExpressNoStr(split[i]));
                        if (lockList.size() < 3) {
                            lockList.add(e1);
                        }
                    }
                }
            }
        }

        // When the lock codes already fill all three slots, the service list is not consulted.
        if (lockList.size() < 3 && serviceList != null && serviceList.size() != 0) {
            for (ExpressInfo e : serviceList) {
                if (e != null && !Utility.isBlank(e.getExpressCode())) {
                    boolean isExist = false;
                    for (ExpressInfo expressInfo : lockList) {
                        if (expressInfo != null && expressInfo.getExpressCode().equals(e.getExpressCode())) {
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        lockList.add(e);
                    }
                    if (lockList.size() == 3) {
                        return lockList;
                    }
                }

            }
            return lockList;
        } else {
            return lockList;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `context` must be assigned before `getControl`, which hands it to `KeyboardUtil`.
        // `setDate` runs last so its prefilled text fires the watcher registered in `setListener`
        // with `list` and `adapter` already built.
        lockexpress = sh.getLockexpress();
        context = this;
        getControl();
        setListener();
        setDate();
    }

    public void getControl() {
        tv_find = (TextView) findViewById(R.id.tv_findexpress_rule_find);
        et_order_number = (EditText) findViewById(R.id.et_findexpressrule_order_number);
        iv_speech = (ImageView) findViewById(R.id.act_findexpressrule_speech);
        lv = (ListView) findViewById(R.id.lv_findexpress_rule);
        KeyboardView kbv = (KeyboardView) findViewById(R.id.keyboard_view);
        keyboardUtil = new KeyboardUtil(kbv, context, et_order_number);

    }

    public void setListener() {
        findViewById(R.id.act_rule_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice input and the custom keypad are not shown together.
                keyboardUtil.hideKeyboard();
                // The dialog is built once and reused; its listeners refer to the same fields on
                // every later show.
                if (mIatDialog == null) {
                    mIatDialog = new VoiceReconizerDialog(context, new VoiceReconizerDialog.VoiceReconizerCallBack() {
                        @Override
                        public void voiceReconizerSueccess(String voice_text) {
                            // Setting the text runs the text watcher, so a recognised number of 8
                            // or more characters triggers the same brand lookup as typing.
                            et_order_number.setText(voice_text);
                            et_order_number.setSelection(et_order_number.length());
                        }
                    });
                    mIatDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            lv.setVisibility(View.VISIBLE);
                            mIatDialog.stopDistinguish();
                        }
                    });
                }
                // The list is hidden while the voice dialog covers the layout and shown again by
                // the dismiss listener.
                lv.setVisibility(View.GONE);
                mIatDialog.showAsDropDown(findViewById(R.id.act_findExpressRule_layout), 0, 0);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExpressInfo e = (ExpressInfo) parent.getItemAtPosition(position);
                // The trailing null entry opens the full brand list
                if (e == null) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "rule");
                    intent.setClass(FindExpressRuleActivity.this, ExpressFirmActivity.class);
                    // Saved here so that `onActivityResult` can re-rank the list with this number
                    // when the brand picker is cancelled.
                    orderNumber = et_order_number.getEditableText() + "";
                    startActivityForResult(intent, 1);
                } else {
                    // Uses the number currently typed, which can differ from the number stored on
                    // the entry if the user edited it since.
                    express = e.getExpressCode();
                    orderNumber = et_order_number.getText().toString();
                    findexpress();
                }
            }
        });
        // Any touch on the list closes the custom keypad; returning false lets scrolling and item
        // clicks proceed.
        lv.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    keyboardUtil.hideKeyboard();
                }
                keyboardUtil.hideKeyboard();
                return false;
            }
        });

        tv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                express = "";
                // A size above one means at least one real brand precedes the trailing null, so
                // the top-ranked brand is used; otherwise `express` stays empty and `findexpress`
                // asks for a brand.
                if (et_order_number.length() >= 8 && list != null && list.size() > 1) {
                    express = list.get(0).getExpressCode();
                }
                orderNumber = et_order_number.getText().toString();
                findexpress();
                keyboardUtil.hideKeyboard();
            }
        });
        // Only changes the text colour as press feedback; returning false keeps the click listener
        // working.
        tv_find.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_find.setTextColor(getResources().getColor(R.color.text_gray));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_find.setTextColor(getResources().getColor(R.color.text_black));
                }
                return false;
            }
        });
        et_order_number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardUtil.showKeyboard();
                return false;
            }
        });

        et_order_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here drops any lookup still waiting from an earlier edit, so only the
                // last edit within one second sends a request.
                if (t != null) {
                    t.cancel();
                    t.purge();
                    t = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read once and captured by the timer task, so the request uses the text as it was
                // at this edit.
                final String str = et_order_number.getText().toString();
                if (!Utility.isBlank(str) && str.length() >= 8) {
                    // Lock-code placeholders are shown only when the list is empty, so later edits
                    // keep the current rows until the server reply replaces them.
                    if (list.size() == 0) {
                        list.clear();
                        lockexpress = sh.getLockexpress();
                        List<ExpressInfo> lockList = new ArrayList<ExpressInfo>();
                        if (!Utility.isBlank(lockexpress) && lockexpress.contains("-")) {
                            String[] split = lockexpress.split("-");
                            if (split != null && split.length != 0) {
                                for (int i = 0; i < split.length; i++) {
                                    if (!Utility.isBlank(split[i])) {
                                        ExpressInfo info = new ExpressInfo();
                                        info.setExpressCode(split[i]);
                                        info.setExpressNo(str);
                                        info.setExpressName(AllInterface.getExpressNoStr(split[i]));
                                        lockList.add(info);

                                    }
                                }
                            }
                        }
                        list.addAll(lockList);
                        list.add(null);
                        adapter.setDate(list);
                    }

                    // Query the brands one second after the last edit
                    t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            DataMgr.getInstance(FindExpressRuleActivity.this)
                                    .expressSynthesis(str, handler);
                        }
                    }, 1000);
                } else {
                    // Fewer than 8 characters, or blank input, empties the list, so the next
                    // qualifying edit shows the placeholders again.
                    list.clear();
                    adapter.setDate(list);
                }
            }
        });
    }

    public void setDate() {
        // `list` and `adapter` are created before the prefill below, because `setText` runs the
        // text watcher, which reads both.
        Utility.hideSoftInputMethod(context, et_order_number);
        list = new ArrayList<ExpressInfo>();
        adapter = new ExpressRuleAdapter(this, list);
        lv.setAdapter(adapter);

        // The prefilled number is cleared from `sh` after use, so it fills the field only once.
        String decodestr = sh.getDecodestr();
        if (!Utility.isBlank(decodestr)) {
            et_order_number.setText(decodestr);
            et_order_number.setSelection(decodestr.length());
            sh.setDecodestr("");
        }
    }

    /**
     * Checks run in order: network, blank number, number shorter than 8 characters, then empty
     * brand. The first failure shows a toast and nothing else happens. On success this screen
     * finishes, so going back from the result does not return here.
     */
    public void findexpress() {

        if (!Utility.isNetworkConnected(this)) {
            Utility.showToast(this, "网络连接错误,请稍后重试!");
        } else if (Utility.isBlank(orderNumber)) {
            Utility.showToast(this, "请输入运单号!");
        } else if (orderNumber.length() < 8) {
            Utility.showToast(this, "请输入正确的运单号!");
        } else if (express.equals("")) {
            Utility.showToast(this, "请选择快递品牌!");
        } else if (!express.equals("") && !orderNumber.equals("")) {
            Intent intent = new Intent();
            intent.putExtra("express_no", express);
            intent.putExtra("order_number", orderNumber);
            intent.setClass(this, FindExpressResultActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back first closes the custom keypad if it is open. Otherwise it leaves this screen,
            // and opens `SlidingMenuActivity` first when `AllInterface.isRunningMainActivity`
            // reports it is not running.
            if (keyboardUtil.isShow())
                keyboardUtil.hideKeyboard();
            else if (!AllInterface.isRunningMainActivity(this)) {
                startActivity(new Intent(this, SlidingMenuActivity.class));
                finish();
            } else {
                finish();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the brand list started from the null row.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen brand comes back through `sh`, not through the result intent. The
                // list is reduced to that brand plus the null row, and the lookup starts right
                // away.
                express = sh.getRuleExpress();
                list.clear();
                ExpressInfo e = new ExpressInfo();
                e.setExpressNo("" + et_order_number.getText());
                e.setExpressCode(express);
                e.setExpressName(AllInterface.getExpressNoStr(express));
                list.add(e);
                list.add(null);
                adapter.notifyDataSetChanged();
                orderNumber = et_order_number.getText().toString();
                findexpress();
            } else {
                // On cancel the trailing null is removed before re-ranking, then added back, so
                // the list still ends with the "all brands" row.
                list.remove(list.size() - 1);
                list = compareExpressCode(list, orderNumber);
                list.add(null);
                adapter.setDate(list);
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.act_findexpress_rule;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending delayed lookup from running after the screen is destroyed.
        if (t != null) {
            t.cancel();
            t = null;
        }
        super.onDestroy();
    }
}
