package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.BaseStutasActivity;
import com.allanor.kuaidi.adapter.MessageListAdapter;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.LiuyanInfo;
import com.allanor.kuaidi.entity.MessageInfo;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 留言
 * <p/>
 * MessageActivity
 *
 */
public class MessageActivity extends BaseStutasActivity implements View.OnClickListener {


    private ListView lv;
    private MessageListAdapter adapter;

    private ArrayList<HttpResultInterface> list_notifaction = new ArrayList<HttpResultInterface>();
    private ArrayList<HttpResultInterface> list_message = new ArrayList<HttpResultInterface>();
    private ArrayList<HttpResultInterface> del_list = new ArrayList<HttpResultInterface>();

    /**
     * type decides which list is shown: 0 means list_notifaction and 1 means list_message. Paging,
     * delete, unread updates and adapter rebuilds all branch on it.
     */
    private int type = 0;//0为全部，1为未处理
    /**
     * Page numbers start at 1. total_page is sent as page_size and also marks a full page.
     */
    private int num_message = 1, num_notifaction = 1, total_page = 10;
    private MyProgress progressDialog;
    private Activity context;

    private CheckedTextView ct_notifaction, ct_message;
    private ImageView iv_notify_nf, iv_back, iv_notify_ly;
    private int color_blue, color_white;
    private View title1, title2;
    private TextView selectnumber, del, right_del;
    private ImageView sure;


    private boolean isMore_notifaction = true, isMore_message = true;
    /**
     * These codes are routed to the handler by DataMgr and by the delete callback. They must not
     * match the other codes handled in handleMessage.
     */
    private final int LOAD = 1, LOAD_FIAL = 6, NOTIFACTION_SUCCESS = 7,
            NOTIFACTION_FAIL = 8, DELETE_SUCCESS = 2, DELETE_FAIL = 3;

    private MyReceiver receiver;
    private PullToRefreshView pull;
    /**
     * This is the list size recorded just before a page request, used to scroll new rows into
     * view.
     */
    private int selection;
    private ViewGroup no_find_layout;
    private Button cancel;
    private ViewGroup delete, delete_cancel_layout;
    /**
     * Set when a row is opened; onActivityResult reads it.
     */
    private int position;
    private LoginDialog loginDialog;


    @Override
    protected int getLayoutID() {
        return R.layout.act_message;
    }


    /**
     * These are the unread badge counts. They drop when an unread conversation is opened or
     * replied to and are written back to storage.
     */
    private int notify_ly, notify_nf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        color_blue = getResources().getColor(R.color.top_bg);
        color_white = getResources().getColor(R.color.white);

        getControl();
        setListener();
        String liuyan_notify = sh.getPtliuyan_notify();
        String notifaction_notify = sh.getString("notify_notifaction");
        try {
            if (!Utility.isBlank(notifaction_notify)) {
                notify_nf = Integer.parseInt(notifaction_notify);
            }
            // notify_nf stays 0 when the stored string is blank, so the badge is hidden. A
            // non-numeric value throws and both badges are hidden in the catch.
            if (notify_nf < 1) {
                iv_notify_nf.setVisibility(View.GONE);
            } else {
                iv_notify_nf.setVisibility(View.VISIBLE);
            }
            // notify_ly stays 0 when liuyan_notify is blank. A non-numeric value throws, and the
            // catch hides both badges even if notify_nf was valid. notify_ly then stays 0.
            if (!Utility.isBlank(liuyan_notify)) {
                notify_ly = Integer.parseInt(liuyan_notify);
            }
            if (notify_ly < 1) {
                iv_notify_ly.setVisibility(View.GONE);
            } else {
                iv_notify_ly.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            iv_notify_ly.setVisibility(View.GONE);
            iv_notify_nf.setVisibility(View.GONE);
        }

        // Runs after getControl and setListener because loading uses the views and the handler
        // fills the list.
        setData();
    }

    public void getControl() {
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        pull.disableScroolDown();
        lv = (ListView) findViewById(R.id.lv_message_center_list);
        no_find_layout = (ViewGroup) findViewById(R.id.view_nofind_layout);
        ct_notifaction = (CheckedTextView) findViewById(R.id.act_message_all);
        ct_message = (CheckedTextView) findViewById(R.id.act_message_noRead);
        iv_notify_nf = (ImageView) findViewById(R.id.act_notifaction_notify);
        iv_notify_ly = (ImageView) findViewById(R.id.act_message_notify);
        iv_back = (ImageView) findViewById(R.id.top_left_img);

        right_del = (TextView) findViewById(R.id.right_del);
        right_del.setVisibility(View.GONE);
        title1 = findViewById(R.id.act_message_title1);

        title2 = findViewById(R.id.act_message_title2);
        sure = (ImageView) findViewById(R.id.top_layout2_leftImg);//确定
        selectnumber = (TextView) findViewById(R.id.top_layout2_text);
        del = (TextView) findViewById(R.id.top_layout2_noSelected);

        delete_cancel_layout = (ViewGroup) findViewById(R.id.sendexpress_delete_cancel_layout);
        delete = (ViewGroup) findViewById(R.id.sendexpress_delete);
        cancel = (Button) findViewById(R.id.sendexpress_cancel);

    }

    /**
     * The receiver is registered here and unregistered in onDestroy, so this must run only once
     * per activity.
     */
    public void setListener() {
        right_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                title2.setVisibility(View.VISIBLE);
                delete_cancel_layout.setVisibility(View.VISIBLE);
                title1.setVisibility(View.GONE);
                selectnumber.setText("已选0项");
                adapter.setList(null, del_list, true);
                // Paired with enableScroolUp in deleteLayoutDismiss, so paging is off while in
                // delete mode.
                pull.disableScroolUp();
            }
        });


        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLayoutDismiss();
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself holds the toggle state. Any text other than the two known
                // labels does nothing.
                String text = "" + ((TextView) v).getText();
                if ("全选".equals(text)) {
                    del_list.clear();
                    del_list.addAll(adapter.getDateList());
                    adapter.setList(null, del_list, true);
                    selectnumber.setText("已选" + del_list.size() + "项");
                    del.setText("全不选");
                    delete.setBackgroundResource(R.drawable.selector_red);
                } else if ("全不选".equals(text)) {
                    del_list.clear();
                    adapter.setList(null, del_list, true);
                    selectnumber.setText("已选0项");
                    del.setText("全选");
                    delete.setBackgroundResource(R.drawable.shape_gray);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A request is sent only when at least one row is selected.
                if (del_list != null && del_list.size() > 0) {
                    delete();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLayoutDismiss();

            }
        });

        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Paging follows the visible tab. selection is saved first so the list can scroll
                // to the new rows.
                if (type == 0) {
                    if (isMore_notifaction) {
                        selection = list_notifaction.size();
                        getNotifaciton(num_notifaction);
                    } else {
                        Utility.showToast(MessageActivity.this, "已加载全部数据");
                        pull.onFooterRefreshComplete();
                    }
                } else if (type == 1) {
                    if (isMore_message) {
                        selection = list_message.size();
                        getMessage(num_message);
                    } else {
                        Utility.showToast(MessageActivity.this, "已加载全部数据");
                        pull.onFooterRefreshComplete();
                    }
                }

            }
        });

        lv.setOnItemClickListener(clickListener);
        iv_back.setOnClickListener(this);
        ct_notifaction.setOnClickListener(this);
        ct_message.setOnClickListener(this);

        // MyReceiver is given this activity's handler.
        receiver = new MyReceiver(handler);
        IntentFilter filter = new IntentFilter("EDIT_MESSAGE_ACTIVITY");
        registerReceiver(receiver, filter);
    }

    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            LiuyanInfo info = (LiuyanInfo) arg0.getItemAtPosition(arg2);
            if (adapter.isFlag()) {
                boolean bool = false;
                LiuyanInfo delInfo = null;
                // Selection is tested by target_id, so the row counts as selected whenever an
                // entry with the same id is in del_list.
                for (int i = 0; i < del_list.size(); i++) {
                    delInfo = (LiuyanInfo) del_list.get(i);
                    if (info.getTarget_id().equals(
                            delInfo.getTarget_id())) {
                        bool = true;
                        break;
                    }
                }
                if (bool) {
                    del_list.remove(info);
                } else {
                    del_list.add(info);
                }
                adapter.setList(null, del_list, true);
                selectnumber.setText("已选" + del_list.size() + "项");
                // The label turns to "全不选" only when every row is selected, e.g. 10 of 10. Any
                // smaller count shows "全选" again.
                if (del_list.size() == arg0.getCount()) {
                    del.setText("全不选");
                } else {
                    del.setText("全选");
                }
                if (del_list.size() > 0) {
                    delete.setBackgroundResource(R.drawable.selector_red);
                } else {
                    delete.setBackgroundResource(R.drawable.shape_gray);
                }
            } else {
                if (info != null) {
                    String nrCount = info.getNrCount();
                    // nrCount is set to "0" before the badge count drops, so each conversation
                    // lowers the count only once. Blank or "0" counts are skipped.
                    if (!Utility.isBlank(nrCount) && !"0".equals(nrCount)) {
                        info.setNrCount("0");
                        adapter.setList(null, del_list, false);
                        if (type == 0) {
                            // The count may fall below 1. The badge is hidden once it is under 1,
                            // and the new value is saved as a string.
                            notify_nf--;
                            if (notify_nf < 1) {
                                iv_notify_nf.setVisibility(View.GONE);
                            }
                            sh.setString("notify_notifaction", notify_nf + "");
                        } else {
                            notify_ly--;
                            if (notify_ly < 1) {
                                iv_notify_ly.setVisibility(View.GONE);
                            }
                            sh.setPtliuyan_notify(notify_ly + "");
                        }
                    }
                    position = arg2;
                    String target_id = info.getTarget_id();
                    Intent intent = new Intent();
                    intent.putExtra("target_id",
                            target_id);
                    intent.putExtra("brand", info.getBrand());
                    intent.putExtra("no", info.getExp_no());
                    intent.putExtra("liuyan_type", info.getLiuyan_type());
                    intent.putExtra("type", type);

                    // Only the LOAD parsing sets mix_content, so only message rows can pass a
                    // first MessageInfo.
                    String mix_content = info.getMix_content();
                    if (!Utility.isBlank(mix_content)) {
                        MessageInfo msg = new MessageInfo();
                        msg.setContent(mix_content);
                        msg.setContent_type("1");
                        msg.setSpeak_time(info.getSpeak_time());
                        msg.setSpeaker_role("1");
                        intent.putExtra("MessageInfo", msg);
                    }

                    intent.setClass(context, MessageTomessagedetailActivity.class);
                    // Request code 1 is matched in onActivityResult.
                    context.startActivityForResult(intent, 1);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from the detail screen is handled. Both content and speak_time must
        // be non-blank before the row is moved.
        if(resultCode == Activity.RESULT_OK && requestCode == 1){
            String content = data.getStringExtra("content");
            String speak_time = data.getStringExtra("speak_time");

            if(!Utility.isBlank(content) && !Utility.isBlank(speak_time)
                    && adapter != null){
                List<LiuyanInfo> dataList = adapter.getDataList();
                // position is the row last opened from the list. The item moves to the top, e.g.
                // position 3 goes to index 0 and rows 0 to 2 shift down by one.
                LiuyanInfo info = dataList.get(position);
                info.setContent(content);
                info.setSpeak_time(speak_time);
                dataList.remove(position);
                dataList.add(0, info);
                adapter.setList(null, del_list, false);
            }
        }
    }

    /**
     * With no user id the login dialog is shown instead of loading. It is given the handler, and
     * 10003 and 100005 call setData again.
     */
    public void setData() {
        if (Utility.isBlank(sh.getUserId())) {
            if (loginDialog == null) {
                loginDialog = new LoginDialog(context, handler);
            }
            loginDialog.show();
        } else {
            if (progressDialog == null) {
                progressDialog = new MyProgress(this, "加载中...");
            }
            progressDialog.show();
            if (type == 0) {
                getNotifaciton(num_notifaction);
            } else {
                getMessage(num_message);
            }
        }

    }

    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            // Messages that arrive after finish() are dropped so that views and adapter are not
            // touched.
            if (isFinishing()) {
                return;
            }
            // Every message, whatever its code, closes the spinner and ends the footer refresh
            // before the switch runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            pull.onFooterRefreshComplete();
            switch (msg.what) {
                case LOAD:
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        // getString throws when "list" is missing. The catch skips parsing,
                        // including the empty-list check below, so the empty view is not shown.
                        if (!Utility.isBlank(jo.getString("list"))) {
                            ArrayList<HttpResultInterface> infos = new ArrayList<HttpResultInterface>();
                            JSONArray ja = jo.optJSONArray("list");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = ja.getJSONObject(i);
                                String m_id = joo.optString("m_id");
                                String m_type = joo.optString("m_type");
                                String waybill_no = joo.optString("waybill_no");//物流号
                                String is_read = joo.optString("total_unread");//未读数
                                String last_reply = joo.optString("last_reply");//最后回复内容
                                String post_timestramp = joo.optString("post_timestramp");//最后更新时间
                                String brand = joo.optString("brand");
                                String mix_content = joo.optString("mix_content");

                                LiuyanInfo info = new LiuyanInfo();
                                info.setTarget_id(m_id);
                                info.setBrand(brand);
                                info.setExp_no(waybill_no);
                                info.setLiuyan_type(m_type);
                                info.setContent(last_reply);
                                info.setSpeak_time(post_timestramp);
                                info.setNrCount(is_read);
                                info.setMix_content(mix_content);

                                infos.add(info);
                            }
                            // A full page means there may be more. With total_page 10, 10 items
                            // move num_message to the next page; 7 items clear isMore_message, and
                            // footer refresh then only shows a toast.
                            if (infos.size() >= total_page) {
                                isMore_message = true;
                                num_message++;
                            } else {
                                isMore_message = false;// 没有更多数据了
                            }
                            if (infos.size() != 0) {
                                list_message.addAll(infos);
                                no_find_layout.setVisibility(View.GONE);
                                pull.setVisibility(View.VISIBLE);
                                // Every loaded page builds a new adapter over the whole
                                // accumulated list. setSelection then jumps to the old size, e.g.
                                // 10 rows loaded means row 10, the first row of the new page.
                                adapter = new MessageListAdapter(MessageActivity.this, list_message, false, del_list, type);
                                lv.setAdapter(adapter);
                                lv.setSelection(selection);

                            }
                        }
                        if (list_message.size() == 0) {
                            no_find_layout.setVisibility(View.VISIBLE);
                            pull.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // removeAll drops the selected rows from the active tab's list. setList is called
                // with true, so the screen stays in delete mode with an empty selection.
                case DELETE_SUCCESS:
                    Utility.showToast(context, "删除成功");
                    if (type == 0) {
                        list_notifaction.removeAll(del_list);
                        del_list.clear();
                        adapter.setList(list_notifaction, del_list, true);
                    } else {
                        if (type == 1) {
                            list_message.removeAll(del_list);
                            del_list.clear();
                            adapter.setList(list_message, del_list, true);
                        }
                    }
                    del.setText("全选");
                    delete.setBackgroundResource(R.drawable.shape_gray);
                    selectnumber.setText("已选0项");
                    break;
                case DELETE_FAIL:
                    Utility.showToast(context, "删除失败");
                    break;
                case LOAD_FIAL:
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    } else {
                        Utility.showToast(context, "留言数据获取失败，请稍后再试!");
                    }
                    if (list_message.size() == 0) {
                        pull.setVisibility(View.GONE);
                        no_find_layout.setVisibility(View.VISIBLE);
                    }
                    break;
                case NOTIFACTION_SUCCESS:
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        if (!Utility.isBlank(jo.optString("desc"))) {
                            ArrayList<LiuyanInfo> infos = new ArrayList<LiuyanInfo>();
                            JSONArray ja = jo.optJSONArray("desc");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject j = ja.optJSONObject(i);
                                String target_id = j.optString("topic_id");
                                String shop_name = j.optString("shop_name");
                                String courier_name = j.optString("cm_name");
                                String brand = j.optString("brand");
                                String content = j.optString("content");
                                String speak_time = j.optString("last_update_time");
                                String nrCount = j.optString("nrCount");
                                LiuyanInfo info = new LiuyanInfo();
                                info.setTarget_id(target_id);
                                info.setCourier_name(courier_name);
                                info.setShop_name(shop_name);
                                info.setBrand(brand);
                                info.setContent(content);
                                info.setSpeak_time(speak_time);
                                info.setNrCount(nrCount);
                                infos.add(info);
                            }
                            // 判断接口返回条目是否等于一页条目。
                            isMore_notifaction = infos.size() >= total_page;
                            if (isMore_notifaction) {
                                num_notifaction++;
                            }
                            if (infos.size() != 0) {
                                list_notifaction.addAll(infos);
                                no_find_layout.setVisibility(View.GONE);
                                adapter = new MessageListAdapter(MessageActivity.this, list_notifaction, false, del_list, type);
                                lv.setAdapter(adapter);
                                lv.setSelection(selection);
                                pull.setVisibility(View.VISIBLE);
                            }
                        }
                        if (list_notifaction.size() == 0) {
                            no_find_layout.setVisibility(View.VISIBLE);
                            pull.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case NOTIFACTION_FAIL:
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    } else {
                        Utility.showToast(context, "快递员通知获取失败，请稍后再试!");
                    }
                    if (list_notifaction.size() == 0) {
                        pull.setVisibility(View.GONE);
                        no_find_layout.setVisibility(View.VISIBLE);
                    }
                    break;

                case LoginDialog.LOGIN_FAIL:// 登录失败
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    } else {
                        Utility.showToast(context, "登录失败..");
                    }
                    break;

                case LoginDialog.LOGIN_UPDATA:
                    setData();
                    break;

                // Only the first 100005 reloads data. login_num keeps counting, so a second
                // arrival (login_num 2) is ignored for the life of this activity.
                case DataMgr.SESSION_SECCESS:
                    login_num++;
                    if (login_num == 1) {
                        setData();
                    }
                    break;
                case DataMgr.SESSIONLOSE:// 获取数据失败
                    Utility.showToast(context, "获取数据失败");
                    break;
                // msg.obj must be a LiuyanInfo. arg1 picks the list: 0 updates notifications, any
                // other value updates messages. If the updated list is not the tab on screen,
                // calling onClick on that tab switches to it, because its CheckedTextView is
                // unchecked.
                case MyReceiver.EDIT_MESSAGE_ACTIVITY_CODE:// 消息发送成功
                    try {
                        LiuyanInfo info = (LiuyanInfo) msg.obj;
                        int which = msg.arg1;
                        if(which == 0){
                            for (int i = 0; i < list_notifaction.size(); i++) {
                                LiuyanInfo liuyanInfo = (LiuyanInfo) list_notifaction.get(i);
                                String target_id = liuyanInfo.getTarget_id();
                                if (target_id.equals(info.getTarget_id())) {
                                    liuyanInfo.setContent(info.getContent());
                                    liuyanInfo.setSpeak_time(info.getSpeak_time());
                                    String nrCount = liuyanInfo.getNrCount();
                                    if (!Utility.isBlank(nrCount) && !"0".equals(nrCount)) {
                                        liuyanInfo.setNrCount("0");
                                        notify_nf--;
                                        if (notify_nf < 1) {
                                            iv_notify_nf.setVisibility(View.GONE);
                                        }
                                        sh.setString("notify_notifaction", notify_nf + "");
                                        // This break leaves only the for loop, not the switch. The
                                        // scan stops at the first matching row that still had
                                        // unread items; a matching row already at "0" gets its
                                        // text updated and the scan goes on, so later rows with
                                        // the same target_id are updated too.
                                        break;
                                    }
                                }
                            }
                            if (type == 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // type is 1 here, so ct_notifaction is unchecked and onClick
                                // really switches tabs and rebuilds the adapter from
                                // list_notifaction.
                                onClick(ct_notifaction);
                            }
                            break;
                        }
                        for (int i = 0; i < list_message.size(); i++) {
                            LiuyanInfo liuyanInfo = (LiuyanInfo) list_message.get(i);
                            String target_id = liuyanInfo.getTarget_id();
                            if (target_id.equals(info.getTarget_id())) {
                                liuyanInfo.setContent(info.getContent());
                                liuyanInfo.setSpeak_time(info.getSpeak_time());
                                String nrCount = liuyanInfo.getNrCount();
                                if (!Utility.isBlank(nrCount) && !"0".equals(nrCount)) {
                                    liuyanInfo.setNrCount("0");
                                    notify_ly--;
                                    if (notify_ly < 1) {
                                        iv_notify_ly.setVisibility(View.GONE);
                                    }
                                    sh.setPtliuyan_notify(notify_ly + "");
                                    break;
                                }
                            }
                        }
                        if (type == 0) {
                            onClick(ct_message);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private int login_num;

    /**
     * Builds a comma-separated id list, e.g. ids 12 and 15 give ",12,15", and substring(1) gives
     * "12,15". An empty selection leaves delids blank and takes the else branch, which sends no
     * request.
     */
    public void delete() {
        String delids = "";
        for (int i = 0; i < del_list.size(); i++) {
            LiuyanInfo info = (LiuyanInfo) del_list.get(i);
            delids += "," + info.getTarget_id();
        }
        if (!Utility.isBlank(delids)) {
            delids = delids.substring(1);
            // 判断网络问题
            if (!Utility.isNetworkConnected(context)) {
                Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
            } else {
                if (progressDialog == null) {
                    progressDialog = new MyProgress(this, "加载中...");
                }
                progressDialog.show();
                JSONObject data;
                try {
                    HttpHelper help = new HttpHelper(context, new HttpHelper.OnResultListener() {
                        @Override
                        public void onSuccess(String result, String sname) {
                            // A blank result, JSON that does not parse (treated as an empty
                            // object, so code is ""), or any code other than "0" all count as
                            // failure. DELETE_FAIL always shows fixed text, so the msg placed in
                            // obj is not shown.
                            if (!Utility.isBlank(result)) {
                                JSONObject jo;
                                try {
                                    jo = new JSONObject(result);
                                } catch (JSONException e) {
                                    jo = new JSONObject();
                                }
                                String code = jo.optString("code");
                                if ("0".equals(code)) {
                                    handler.sendEmptyMessage(DELETE_SUCCESS);
                                } else {
                                    Message msg = new Message();
                                    msg.what = DELETE_FAIL;
                                    msg.obj = jo.optString("msg");
                                    handler.sendMessage(msg);
                                }
                            } else {
                                handler.sendEmptyMessage(DELETE_FAIL);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String sname) {
                            handler.sendEmptyMessage(DELETE_FAIL);
                        }
                    });

                    data = new JSONObject();
                    data.put("sname", "liuyan/del");
                    data.put("user_id", sh.getUserId());
                    data.put("user_role", "1");
                    data.put("delids", delids);
                    help.getNewPart(data);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            adapter = new MessageListAdapter(MessageActivity.this, list_notifaction, false, del_list, type);
            lv.setAdapter(adapter);
        }
    }

    public void getMessage(int num) {
        // 判断网络问题
        if (!Utility.isNetworkConnected(this)) {
            pull.onFooterRefreshComplete();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Utility.showToast(this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
        } else {
            JSONObject data;
            try {
                data = new JSONObject();
                data.put("sname", "liuyan/topic_query");
                // page_num counts from 1, and page_size equals total_page.
                data.put("page_num", num);
                data.put("page_size", total_page);
                DataMgr.getInstance(context).getNewData(data,
                        handler, LOAD, LOAD_FIAL);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void getNotifaciton(int num) {
        // 判断网络问题
        if (!Utility.isNetworkConnected(this)) {
            // Without a network no request is sent. The spinner is closed here and the footer
            // refresh is ended.
            pull.onFooterRefreshComplete();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Utility.showToast(this, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
        } else {
            JSONObject data;
            try {
                data = new JSONObject();
                data.put("sname", "inform_user/get_topic_list");
                data.put("role", "user");
                data.put("page_num", num);
                data.put("page_size", total_page);
                DataMgr.getInstance(context).getNewData(data,
                        handler, NOTIFACTION_SUCCESS, NOTIFACTION_FAIL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tapping the tab that is already checked does nothing. An empty cached list resets paging to
     * page 1 and fetches from the network; otherwise the cached list is shown with no request. The
     * spinner appears only if setData already created it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_message_all:// 全部
                if (!ct_notifaction.isChecked()) {
                    ct_notifaction.setChecked(true);
                    ct_notifaction.setTextColor(color_blue);
                    ct_message.setChecked(false);
                    ct_message.setTextColor(color_white);
                    type = 0;
                    if (list_notifaction == null || list_notifaction.size() == 0) {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        num_notifaction = 1;
                        getNotifaciton(num_notifaction);
                    } else {
                        pull.setVisibility(View.VISIBLE);
                        no_find_layout.setVisibility(View.GONE);
                        adapter = new MessageListAdapter(MessageActivity.this, list_notifaction, false, del_list, type);
                        lv.setAdapter(adapter);
                    }
                }
                break;

            case R.id.act_message_noRead:// 未处理
                if (!ct_message.isChecked()) {
                    ct_message.setChecked(true);
                    ct_message.setTextColor(color_blue);
                    ct_notifaction.setChecked(false);
                    ct_notifaction.setTextColor(color_white);
                    type = 1;
                    if (list_message == null || list_message.size() == 0) {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        num_message = 1;
                        getMessage(num_message);
                    } else {
                        pull.setVisibility(View.VISIBLE);
                        no_find_layout.setVisibility(View.GONE);
                        adapter = new MessageListAdapter(MessageActivity.this, list_message, false, del_list, type);
                        lv.setAdapter(adapter);
                    }
                }
                break;
            case R.id.top_left_img:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Keeps only rows whose nrCount is non-blank and not "0". A null or empty input gives an empty
     * list.
     */
    private List<LiuyanInfo> getNotifyList(List<HttpResultInterface> dataList) {
        List<LiuyanInfo> infos = new ArrayList<LiuyanInfo>();
        if (dataList != null && dataList.size() != 0) {
            LiuyanInfo info = null;
            for (int i = 0; i < dataList.size(); i++) {
                info = (LiuyanInfo) dataList.get(i);
                String count = info.getNrCount();
                if (!Utility.isBlank(count) && !"0".equals(count)) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * Leaves delete mode: selection cleared, paging enabled again, and the active tab's full list
     * shown.
     */
    private void deleteLayoutDismiss() {
        pull.enableScroolUp();
        del.setText("全选");
        title2.setVisibility(View.GONE);
        title1.setVisibility(View.VISIBLE);
        delete_cancel_layout.setVisibility(View.GONE);
        del_list.clear();
        if (type == 0) {
            adapter.setList(list_notifaction, del_list, false);
        } else {
            adapter.setList(list_message, del_list, false);
        }
    }

    // 删除模式下按返回键时退出删除模式
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z;
        // Back is consumed only while the delete title bar is visible; otherwise the default
        // handling runs.
        if (title2.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            deleteLayoutDismiss();
            z = true;

        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is non-null once setListener has run.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
