/*
 * Shows the user's tracked express numbers in two tabs, unsigned and signed, each backed by a
 * static list that the adapter displays. initData registers a broadcast receiver and fills both
 * lists from the local database. refresh() then pages records from the server with a cut_time
 * cursor and saves numbers not yet stored locally. On the unsigned tab, getLastWuliu fetches the
 * latest trace and writes it to the database and the list. Network callbacks, login dialogs and
 * broadcasts all report through handler, which updates the lists, the pull-to-refresh state and
 * the empty view; batch deletion collects rows in del_list and drives its bars through the parent
 * ContentFragment.
 */
package com.allanor.kuaidi.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.FindExpressResultActivity;
import com.allanor.kuaidi.activity.FindExpressRuleActivity;
import com.allanor.kuaidi.activity.LoadtaobaoWebActivity;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.MyPackageMapActivtiy;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.adapter.FindExpressRuleAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.okhttp.ApiWrapper;
import com.allanor.kuaidi.okhttp.RetrofitUtil;
import com.allanor.kuaidi.okhttp.entity.ResultLastWuliu;
import com.allanor.kuaidi.okhttp.entity.ResultRecord;
import com.allanor.kuaidi.qrcode.CaptureActivity;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.MyReceiver;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.LogUtil;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.DeleteDialog;
import com.allanor.kuaidi.view.ExpressRemarksDialog;
import com.allanor.kuaidi.view.ImportOrderPopupWindow;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.MyDialog;
import com.allanor.kuaidi.view.MyPopupWindow;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;
import com.socks.library.KLog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 查件模块的界面
 *
 */
public class FindExpressFragment extends BaseTitleFragment implements View.OnClickListener {

    /**
     * Each value serves as the server's type parameter, as the tab key held in search_type and as
     * the adapter type. EXPRESS_TYPE_SIGNED is also one of the status strings counted as signed,
     * alongside the Chinese labels checked in refresh, getLastWuliu and editExpressData.
     */
    private static final String EXPRESS_TYPE_SIGNED = "signed";
    private static final String EXPRESS_TYPE_UNSIGNED = "unsigned";
    private TextView tv_order_number;

    private ListView lv;
    private View view_findexpress;
    private FindExpressRuleAdapter adapter;

    private PullToRefreshView pull;
    private LinearLayout ll_qrcode;
    private ViewGroup ll_import;
    private ViewGroup qrcode_import_layout;
    private ViewGroup top_layout2;
    private ImageView top_layout2_left;
    private TextView top_layout2_text;
    private TextView top_layout2_noSelected;
    /**
     * Empty view shown in place of lv; its text is set to a different hint for each case that
     * shows it.
     */
    private ViewGroup nofind_layout;
    private TextView nofind_text;

    private MyProgress progressDialog;
    /**
     * These lists are static, so they outlive this fragment instance and are shared by every
     * instance. searchData and ONE_DELETE_SUCCESS assign new list objects to these fields, while
     * the other handlers change them in place. After either kind of change the code passes the
     * current list to adapter.setData again, so the view follows the field.
     */
    private static List<ExpressInfo> list_signed = new ArrayList<>();
    private static List<ExpressInfo> list_unSigned = new ArrayList<>();
    /**
     * Rows picked for deletion. In batch mode the item click listener and the select-all toggle
     * fill it; a single delete from the long-press dialog puts exactly one entry here before
     * calling delete(false). The same object goes to the adapter on every setData call. It is
     * cleared after a successful delete, after a failed single delete and on leaving batch mode.
     */
    private ArrayList<ExpressInfo> del_list = new ArrayList<ExpressInfo>();

    /**
     * Private message codes for handler. They are compile-time constants used as case labels in
     * the same switch as the codes from LoginDialog, DataMgr and MyReceiver, so all of them must
     * hold distinct values or the switch will not compile.
     */
    private final int UPDATE = 4;
    private final int UPDATE_FAIL = 5;
    private final int DELETE_SUCCESS = 2;
    private final int DELETE_FAIL = 3;
    private final int ONE_DELETE_SUCCESS = 8;
    private final int ONE_DELETE_FAIL = 9;

    /**
     * Parent ContentFragment, looked up the first time batch mode is entered from the title menu
     * and null before that. Its handler gets message 10 when the selection is non-empty and 11
     * when the selection is empty or a batch delete has emptied the shown list. It also shows and
     * hides the delete/cancel bar.
     */
    private ContentFragment fragment;
    private ImportOrderPopupWindow importWindow;
    private MyReceiver loginReceiver;
    private MyDialog myDialog;
    private DeleteDialog dialog;
    private LoginDialog loginDialog;
    /**
     * Record behind the last long-pressed row. dialogListener reads it for remark edit, copy and
     * delete, and ONE_DELETE_SUCCESS removes it from the database, so it must still refer to that
     * row when the delete result arrives.
     */
    private ExpressInfo express_info;
    private MyPopupWindow myPop;

    /**
     * Tab shown, holding one of the two constants. It decides the type sent by refresh(), which
     * list the results go into and which list each UPDATE shows. cut_time is the server paging
     * cursor for that tab: an empty string asks for the first page, and each successful page
     * overwrites it with the cursor the response returns.
     */
    private String search_type = EXPRESS_TYPE_UNSIGNED;
    private String cut_time;
    /**
     * Paging cursor of the tab that is not shown.
     */
    private String cut_time_other = "";
    private boolean isReceiver = false;
    /**
     * isHeaderRefresh belongs to the signed tab and isHeaderRefresh_unsiged to the unsigned tab.
     * True means the next result replaces that list and ends the header spinner; false means it
     * appends and ends the footer spinner. The isMore flags record whether that tab's last page
     * was full, and a footer pull stops asking when the flag is false. page_size is both the
     * requested size and the fullness test: 20 items returned means more may follow.
     */
    private boolean isHeaderRefresh = true;
    private boolean isHeaderRefresh_unsiged = true;
    private boolean isMore_unSigned = true;
    private boolean isMore_signed = true;
    private int page_size = 20;
    /**
     * Set when the map icon opens the login dialog, so that LOGIN_UPDATA opens the map only for a
     * login started there. It is reset on that result and on LOGIN_FAIL.
     */
    private boolean isTitleRightClick = false;

    /**
     * Public static flag for batch-delete mode. The title menu sets it to true when entering that
     * mode. It goes back to false when the mode is left through the cancel action, the left image,
     * or a batch delete that empties the view.
     */
    public static boolean isShowDeleteTitle = false;

    @Override
    protected String getTopTitle() {
        // Initial title; it matches the unsigned tab that initData shows first.
        return "未签收";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the activity's sliding menu through the static field on SlidingMenuActivity
        // each time this fragment resumes.
        SlidingMenuActivity.mSlidingMenu.setSlidingEnabled(true);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and looks up views only; listeners are attached in setViewListener
        // and data is loaded in initData.
        View view = inflater.inflate(R.layout.fragment_findexpress, null);
        tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
        lv = (ListView) view.findViewById(R.id.lv_findexpress_history);
        view_findexpress = view.findViewById(R.id.view_findexpress);
        pull = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        pull.flag = false;

        ll_qrcode = (LinearLayout) view.findViewById(R.id.ll_findexpress_qrcode);
        ll_import = (LinearLayout) view.findViewById(R.id.ll_findexpress_import);
        qrcode_import_layout = (ViewGroup) view.findViewById(R.id.qrcode_import_layout);
        top_layout2 = (ViewGroup) view.findViewById(R.id.top_layout2);
        top_layout2_left = (ImageView) view.findViewById(R.id.top_layout2_leftImg);
        top_layout2_text = (TextView) view.findViewById(R.id.top_layout2_text);
        top_layout2_noSelected = (TextView) view.findViewById(R.id.top_layout2_noSelected);
        nofind_layout = (ViewGroup) view.findViewById(R.id.express_noFind_layout);
        nofind_text = (TextView) view.findViewById(R.id.express_noFind_text);

        return view;
    }

    /**
     * 设置监听
     */
    @Override
    protected void setViewListener() {
        super.setViewListener();
        top_layout2_left.setOnClickListener(this);
        top_layout2_noSelected.setOnClickListener(this);

        // Opens the number-entry screen on a touch rather than a click. The listener gets every
        // touch event on the field and returns false, so the view still processes the event
        // itself.
        tv_order_number.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utility.onEvent(context, "express_write", "type", "单号直接输入");
                Intent intent = new Intent();
                intent.setClass(context, FindExpressRuleActivity.class);
                startActivity(intent);

                return false;
            }
        });

        // Outside batch mode a tap opens the detail screen for the row; in batch mode it toggles
        // the row in del_list. A null row is dropped from the adapter list instead. Any exception
        // is printed and swallowed.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ExpressInfo e = (ExpressInfo) parent.getItemAtPosition(position);

                    if (e == null) {
                        adapter.getList().remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (adapter.isShow()) {
                            boolean bool = false;
                            // Membership is tested by number and code, whereas the removal below
                            // goes through List.remove and so relies on ExpressInfo.equals.
                            for (ExpressInfo info : del_list) {
                                if (e.getExpressNo().equals(info.getExpressNo()) && e.getExpressCode().equals(info.getExpressCode())) {
                                    bool = true;
                                    break;
                                }
                            }
                            if (bool) {
                                del_list.remove(e);
                            } else {
                                del_list.add(e);
                            }
                            adapter.setData(null, del_list, true);
                            // Reports the selection state to the parent's handler: 11 when
                            // del_list is empty, 10 otherwise.
                            if (del_list.size() == 0) {
                                if (fragment != null) {
                                    fragment.getHandler().sendEmptyMessage(11);
                                }
                            } else {

                                if (fragment != null) {
                                    fragment.getHandler().sendEmptyMessage(10);
                                }
                            }

                            // Shows the count and flips the toggle label. When every row is
                            // selected the toggle offers 全不选, otherwise 全选. Example: with 3 rows
                            // and all 3 picked, the title reads 已选3项 and the toggle reads 全不选.
                            top_layout2_text.setText("已选" + del_list.size() + "项");
                            if (del_list.size() == parent.getCount()) {
                                top_layout2_noSelected.setText("全不选");
                            } else {
                                top_layout2_noSelected.setText("全选");
                            }


                        } else {
                            findexpress(e);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts the QR scanner with startActivity, so no result comes back to this fragment.
        ll_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.onEvent(context, "express_qrcode", "type", "扫一扫输入单号");
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });

        //淘宝导入点击事件
        ll_import.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Import needs a logged-in user. Without one, LoginActivity is started with
                // request code 2010 and onActivityResult opens the import screen once it returns
                // RESULT_OK. The static requestCode on SlidingMenuActivity is set to the same
                // value.
                if (Utility.isBlank(sh.getUserId())) {
                    Intent intent = new Intent();
                    intent.putExtra("service", "findExpressFragmentImport");
                    intent.setClass(context, LoginActivity.class);
                    startActivityForResult(intent, 2010);
                    SlidingMenuActivity.requestCode = 2010;
                } else {
                    showImportDialog();
                }
            }
        });

        //单号长按事件 弹出删除 复制单号  修改备注的dialog
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // A long press opens the delete/copy/remark dialog, but not in batch mode.
                // delete_index keeps the row position for the later remark update and single
                // delete. Returning true consumes the event, so ListView performs no item click
                // afterwards.
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof ExpressInfo) {
                    express_info = (ExpressInfo) obj;
                    if (!adapter.isShow()) {
                        delete_index = position;
                        String name = express_info.getExpressName();
                        String no = express_info.getExpressNo();
                        dialog = new DeleteDialog(context, name + "  " + no, "删除该记录", dialogListener);
                        dialog.show();
                    }
                }

                return true;
            }
        });

        pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull needs a user id and a network connection; when either is missing
                // the spinner closes at once. Otherwise only the current tab's header flag is set
                // and its cursor reset to the first page, so the response replaces that tab's
                // list.
                if (Utility.isBlank(sh.getUserId())) {
                    ShowLoginDialog();
                    pull.onHeaderRefreshComplete();
                } else {
                    if (!Utility.isNetworkConnected(context)) {
                        Utility.showToast("哎呀！您的网络可能有问题，检查一下网络连接吧！");
                        pull.onHeaderRefreshComplete();
                    } else {
                        if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                            isHeaderRefresh = true;
                        } else {
                            isHeaderRefresh_unsiged = true;
                        }
                        cut_time = "";
                        refresh();
                    }
                }
            }
        });

        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {


            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull checks the session id here, not the user id. It clears the current
                // tab's header flag so the page is appended. It requests only while that tab's
                // last page was full; otherwise it closes the spinner with a no-more-data toast.
                if (!Utility.isNetworkConnected(context)) {
                    Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
                    pull.onFooterRefreshComplete();
                } else {
                    if (Utility.isBlank(sh.getSessionId())) {
                        ShowLoginDialog();
                        pull.onFooterRefreshComplete();
                    } else {
                        if (EXPRESS_TYPE_UNSIGNED.equals(search_type)) {
                            isHeaderRefresh_unsiged = false;
                            if (isMore_unSigned) {
                                refresh();
                            } else {
                                Utility.showToast(context, "没有更多的数据啦！");
                                pull.onFooterRefreshComplete();
                            }
                        } else {
                            isHeaderRefresh = false;
                            if (isMore_signed) {
                                refresh();
                            } else {
                                Utility.showToast(context, "没有更多的数据啦！");
                                pull.onFooterRefreshComplete();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化
     */
    @Override
    public void initData() {
        // Registers loginReceiver for the login, delete-title, edit and brand-change actions.
        // MyReceiver is given handler, and handler's MyReceiver cases process those broadcasts;
        // onDestroy unregisters the receiver. The adapter starts on the unsigned list with the
        // cursor at the first page, then searchData loads both lists from the database.
        super.initData();
        loginReceiver = new MyReceiver(handler);
        IntentFilter filter = new IntentFilter("android_intent_login");
        filter.addAction("ANDROID_KUAIDI_DIMISS_DELETE_TITLE");
        filter.addAction("change_express");
        filter.addAction("change_express_brand");
        context.registerReceiver(loginReceiver, filter);

        adapter = new FindExpressRuleAdapter(context, list_unSigned, del_list, false);
        adapter.setType(EXPRESS_TYPE_UNSIGNED);
        lv.setAdapter(adapter);
        cut_time = "";
        searchData();
    }

    /**
     * 查询数据库中的单号
     */
    private void searchData() {
        // Reads both tabs from the database off the main thread, sorts each newest first with
        // ComparatorTime and stores them in the static fields. The result passed on is always the
        // unsigned list, or an empty list if anything threw. onPostExecute then shows whichever
        // list matches search_type.
        AsyncTask<String, Integer, List<ExpressInfo>> at = new AsyncTask<String, Integer, List<ExpressInfo>>() {

            @Override
            protected List<ExpressInfo> doInBackground(String... params) {
                List<ExpressInfo> list;
                try {
                    ComparatorTime comparatorTime = new ComparatorTime();
                    // Sets a process-wide system property that asks for the legacy merge sort
                    // before Collections.sort runs. The property stays set after this task ends.
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    DBMgr db = DBMgr.getInstance(context);
                    // The static fields are replaced on the worker thread and read later in
                    // onPostExecute on the main thread. If the unsigned query throws, list_signed
                    // keeps its new value, list_unSigned keeps its old one, and the result falls
                    // back to an empty list.
                    list_signed = db.findExpressInfoSigned();
                    Collections.sort(list_signed,comparatorTime);


                    list_unSigned = db.findExpressInfoUnSigned();
                    Collections.sort(list_unSigned,comparatorTime);
                    list = list_unSigned;
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }
                return list;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(List<ExpressInfo> result) {
                super.onPostExecute(result);
                adapter.setType(search_type);
                if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                    adapter.setData(list_signed, del_list, false);
                } else {
                    adapter.setData(list_unSigned, del_list, false);
                }
                // The empty check looks at the unsigned result even when the signed tab is shown,
                // and the empty view appears only when no user id is stored.
                if (result.size() == 0) {
                    if (Utility.isBlank(sh.getUserId())) {
                        lv.setVisibility(View.INVISIBLE);
                        nofind_layout.setVisibility(View.VISIBLE);
                        nofind_text.setText("暂时没有单号！");
                    }
                }
            }
        };
        at.execute("");
    }

    /**
     * Orders records newest first by parsing each time as yyyy-MM-dd HH:mm:ss. Example: arg0 at
     * 10:00 and arg1 at 11:00 on the same day give a negative difference, so it returns 1 and arg0
     * sorts after arg1. Only the sign of the float is used. A time that fails to parse leaves num
     * at 0, so the pair counts as equal. A new formatter is built on each call, so calls share no
     * SimpleDateFormat instance.
     */
    private class ComparatorTime implements Comparator<ExpressInfo> {

        @Override
        public int compare(ExpressInfo arg0, ExpressInfo arg1) {
            float num = 0;
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                long time0 = sDateFormat.parse(arg0.getTime()).getTime();
                long time1 = sDateFormat.parse(arg1.getTime()).getTime();
                num = time0 - time1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return num > 0 ? -1 : num == 0 ? 0 : 1;
        }
    }

    /**
     * 刷新请求
     */
    private void refresh() {

        // Requests one page of the current tab with user_id, type (search_type), page_size and
        // cut_time. Because observeOn(mainThread) comes before map, the mapping function runs on
        // the main thread, together with its database lookups and saves.
        // subscribeOn(Schedulers.io()) moves only the subscription to the request. onNext merges
        // the results into the static lists and shows them through UPDATE; failures go to
        // UPDATE_FAIL.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", sh.getUserId());
        map.put("type", search_type);
        map.put("page_size", page_size);
        map.put("cut_time", cut_time);

        new ApiWrapper().getExpressRecord(map).observeOn(AndroidSchedulers.mainThread()).map(new Func1<ResultRecord, List<ExpressInfo>>() {
            @Override
            public List<ExpressInfo> call(ResultRecord resultRecord) {
                List<ExpressInfo> es = new ArrayList<ExpressInfo>();
                List<ResultRecord.DataBean> infos = resultRecord.getData();
                // The cursor is taken from the response before the items are read, so it is
                // already advanced even if mapping throws on a later item.
                cut_time = resultRecord.getCut_time();
                LogUtil.i(TAG, "服务器获取的数据数量：" + infos.size());
                for (ResultRecord.DataBean info : infos) {
                    String no = info.getDeliverNo();
                    String brand = info.getDeliverCode();
                    String deliverName = info.getDeliverName();
                    if (Utility.isBlank(deliverName)) {
                        deliverName = AllInterface.getExpressNoStr(brand);
                    }
                    String no_status = info.getStatus();
                    String remark = info.getNote();
                    String time = info.getTime();
                    String fromChannel = info.getFromChannel();
                    // A number already stored locally is reused as it is, keeping its local
                    // status, remark and trace. The server's fields are applied only to numbers
                    // not yet stored, which app.finalDB saves before they are listed.
                    ExpressInfo findExpressInfo = DBMgr.getInstance(context).findExpressInfo(info.getDeliverNo(), info.getDeliverCode());
                    if (findExpressInfo == null) {
                        findExpressInfo = new ExpressInfo();
                        findExpressInfo.setExpressNo(no);
                        findExpressInfo.setExpressCode(brand);
                        findExpressInfo.setExpressName(deliverName);
                        findExpressInfo.setRemak(remark);
                        findExpressInfo.setStatus(no_status);
                        findExpressInfo.setTime(time);
                        findExpressInfo.setFromChannel(fromChannel);
                        findExpressInfo.setUserId(sh.getUserId());
                        app.finalDB.save(findExpressInfo);
                    } else {
                        //加载更多时 把列表中已有的重复单号删除
                        if (EXPRESS_TYPE_UNSIGNED.equals(search_type) && !isHeaderRefresh_unsiged) {
                            // On a load-more page, the earlier copy of a number already in the
                            // tab's list is removed, so the number appears once, at this page's
                            // position. Example: list_unSigned holds [A-1, B-2] and the page
                            // returns B-2. Index 1 is removed, and B-2 comes back at the end if
                            // its status passes the unsigned filter in onNext.
                            int indexOf = indexOfExpress(list_unSigned, findExpressInfo);
                            if (indexOf != -1) {
                                list_unSigned.remove(indexOf);
                            }
                        } else if (EXPRESS_TYPE_SIGNED.equals(search_type) && !isHeaderRefresh) {
                            int indexOf = indexOfExpress(list_signed, findExpressInfo);
                            if (indexOf != -1) {
                                list_signed.remove(indexOf);
                            }
                        }
                    }
                    // Every server item is returned, whether it was stored before or is new; the
                    // tab's status filter runs later in onNext.
                    es.add(findExpressInfo);
                    // The fullness check runs inside the loop but gives the same answer for every
                    // item: exactly page_size (20) items sets the tab's isMore flag, and fewer
                    // clear it. An empty page never enters the loop, so the flag keeps its
                    // previous value.
                    if (infos != null && infos.size() == page_size) {
                        if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                            isMore_signed = true;
                        } else {
                            isMore_unSigned = true;
                        }
                    } else {
                        if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                            isMore_signed = false;
                        } else {
                            isMore_unSigned = false;
                        }
                    }
                }
                return es;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ExpressInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof RetrofitUtil.APIException) {
                            RetrofitUtil.APIException exception = (RetrofitUtil.APIException) e;
                            // isReceiver is true while the list reloads after the login broadcast,
                            // and it suppresses error toasts during that reload. It is reset once
                            // that reload finishes or fails.
                            if (!isReceiver) {
                                Utility.showToast(exception.msg);
                            }
                        } else if (e instanceof SocketTimeoutException) {
                            if (!isReceiver) {
                                Utility.showToast(e.getMessage());
                            }
                        } else if (e instanceof ConnectException) {
                            if (!isReceiver) {
                                Utility.showToast(e.getMessage());
                            }
                        } else {
                            if (!isReceiver) {
                                Utility.showToast("操作失败,请稍后重试");
                            }
                        }
                        // UPDATE_FAIL only closes the spinner for the current tab and re-checks
                        // the empty view; the lists stay as they were.
                        isReceiver = false;
                        handler.sendEmptyMessage(UPDATE_FAIL);
                    }

                    @Override
                    public void onNext(List<ExpressInfo> infos) {
                        LogUtil.i(TAG, "Map:" + infos.size());
                        // Each flag clears its own list whatever search_type is. A header refresh
                        // of the unsigned tab also clears list_signed while isHeaderRefresh is
                        // still true. A page with no items clears nothing but still sends UPDATE.
                        if (infos != null && infos.size() != 0) {
                            if (isHeaderRefresh_unsiged) {
                                list_unSigned.clear();
                            }
                            if (isHeaderRefresh) {
                                list_signed.clear();
                            }
                            StringBuilder buff = new StringBuilder();
                            for (ExpressInfo info : infos) {
                                String status = info.getStatus();
                                // On the unsigned tab, items whose status is signed, 签收, 已签收 or
                                // 已取件 are left out. Each item that is kept is added to the query
                                // as code-no followed by a comma. Example: kept items with codes A
                                // and B and numbers 1 and 2 give A-1,B-2, and that string is sent
                                // with its trailing comma.
                                if (EXPRESS_TYPE_UNSIGNED.equals(search_type)) {
                                    if (!EXPRESS_TYPE_SIGNED.equals(status) && !"签收".equals(status) && !"已签收".equals(status) && !"已取件".equals(status)) {
                                        buff.append(info.getExpressCode()).append("-");
                                        buff.append(info.getExpressNo()).append(",");
                                        list_unSigned.add(info);
                                    }
                                } else if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                                    // The signed tab takes every item without checking its status
                                    // and sends no trace request.
                                    list_signed.add(info);
                                }
                            }
                            // UPDATE goes out first so the page shows at once, and getLastWuliu
                            // sends a second UPDATE after writing the traces. isReceiver is
                            // cleared here only when there is nothing to query; otherwise
                            // getLastWuliu clears it.
                            handler.sendEmptyMessage(UPDATE);
                            if (!Utility.isBlank(buff.toString()))
                                getLastWuliu(buff.toString());
                            else
                                isReceiver = false;
                        } else {
                            handler.sendEmptyMessage(UPDATE);
                            isReceiver = false;
                        }
                    }
                });
    }

    /**
     * Fetches the latest trace for a comma-separated code-no list and merges it into the database
     * and list_unSigned. The response holds two strings split on #,#. Entries in s look like
     * code-no#:#status; entries in desc look like code-no#:# followed by a two-token time and the
     * trace text. Example: s entry A-1#:#x with desc entry A-1#:#d t reached hub gives status x,
     * time d t and trace reached hub. Errors are only logged, and either path ends with isReceiver
     * cleared.
     */
    private void getLastWuliu(String query_data) {
        new ApiWrapper().getExpressLastWuliu(query_data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultLastWuliu>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof RetrofitUtil.APIException) {
                            RetrofitUtil.APIException exception = (RetrofitUtil.APIException) e;
                            LogUtil.e(TAG, exception.msg);
                        } else if (e instanceof SocketTimeoutException) {
                            LogUtil.e(TAG, "onError: " + e.getMessage());
                        } else if (e instanceof ConnectException) {
                            LogUtil.e(TAG, "onError: " + e.getMessage());
                        } else {
                            LogUtil.e(TAG, "onError: " + e.getMessage());
                        }
                        isReceiver = false;
                    }

                    @Override
                    public void onNext(ResultLastWuliu resultLastWuliu) {
                        String s = resultLastWuliu.getS();
                        String desc = resultLastWuliu.getDesc();
                        if (!Utility.isBlank(s) && !Utility.isBlank(desc)) {

                            String[] state = null;
                            String[] wulius = null;

                            String lastWuliu = "";
                            String lastWuliuTime = "";

                            // String.split drops trailing empty strings, so the appended separator
                            // adds no empty element to the array.
                            s = s + "#,#";
                            state = s.split("#,#");

                            desc = desc + "#,#";
                            wulius = desc.split("#,#");

                            for (String stateEntry : state) {
                                if (!Utility.isBlank(stateEntry)) {
                                    lastWuliu = "";
                                    lastWuliuTime = "";
                                    // The prefix runs up to and including #:#, so entry A-1#:#x
                                    // gives A-1#:#, which is then looked for in each desc entry.
                                    String substring = stateEntry.substring(0, stateEntry.indexOf("#:#") + 3);
                                    for (String descEntry : wulius) {

                                        // If more than one desc entry contains the prefix, the
                                        // last one wins. lastWuliu and lastWuliuTime are cleared
                                        // for each entry in state, so an entry with no matching
                                        // desc gets empty values.
                                        if (descEntry.contains(substring)) {

                                            String substring2 = descEntry.substring(substring.length());
                                            String[] split = substring2.split(" ");

                                            // The text after the prefix must hold at least two
                                            // space-separated tokens, which together form the
                                            // time. The rest, with leading spaces removed, becomes
                                            // the trace text.
                                            lastWuliuTime = split[0] + " " + split[1];
                                            lastWuliu = substring2.substring(lastWuliuTime.length());
                                            while (lastWuliu.startsWith(" "))
                                                lastWuliu = lastWuliu.substring(1);
                                        }
                                    }
                                    // Code, number and status are cut from the state entry itself,
                                    // not from the matched desc entry.
                                    String express_brand = stateEntry.substring(0, stateEntry.indexOf("-"));
                                    String express_no = stateEntry.substring(stateEntry.indexOf("-") + 1, stateEntry.indexOf("#:#"));
                                    String no_status = stateEntry.substring(stateEntry.indexOf("#:#") + 3);
                                    String isupdate = "false";
                                    // The database row is touched only when the status is
                                    // non-blank and a stored record with this code and number
                                    // exists.
                                    if (!Utility.isBlank(no_status)) {
                                        DBMgr instance = DBMgr.getInstance(context);
                                        ExpressInfo info = instance.findExpressInfo(express_no, express_brand);
                                        if (info != null) {

                                            if ("true".equals(isupdate)) {


                                            } else {

                                                // The entry is marked updated when the trace text is
                                                // empty, when the status differs from the stored
                                                // one, or when the trace time differs from the
                                                // stored time; otherwise isupdate stays false.
                                                // Example: same status, stored time d1 t1 and new
                                                // time d2 t2 give true.
                                                if (Utility.isBlank(lastWuliu)) {
                                                    isupdate = "true";
                                                } else if (!no_status.equals(info.getStatus())) {
                                                    isupdate = "true";
                                                } else if (!lastWuliuTime.equals(info.getLastWuliu_time())) {

                                                    isupdate = "true";
                                                }
                                            }
                                            // The new trace, time, flag and status are written and
                                            // saved even when the trace text is empty.
                                            info.setLastWuliu(lastWuliu);

                                            info.setLastWuliu_time(lastWuliuTime);
                                            info.setIsUpdate(isupdate);
                                            info.setStatus(no_status);
                                            app.finalDB.update(info);
                                        }

                                    }

                                    ExpressInfo infoo = null;
                                    // A status of signed, 签收 or 已签收 takes the row out of
                                    // list_unSigned, and the row is not added to list_signed here.
                                    // If no row matches, infoo stays null, and remove(null)
                                    // removes nothing unless the list holds a null element. Unlike
                                    // the filter in refresh, this set does not include 已取件, so
                                    // such a row stays and is updated in the branch below.
                                    if (EXPRESS_TYPE_SIGNED.equals(no_status) || "签收".equals(no_status) || "已签收".equals(no_status)) {
                                        for (ExpressInfo info : list_unSigned) {
                                            if (express_brand.equals(info.getExpressCode())
                                                    && express_no.equals(info.getExpressNo())) {
                                                infoo = info;
                                                break;
                                            }
                                        }
                                        list_unSigned.remove(infoo);
                                    } else {
                                        // Any other status updates the first matching in-memory
                                        // row in place, so the next UPDATE shows the new trace
                                        // without a reload.
                                        for (ExpressInfo info : list_unSigned) {
                                            if (express_brand.equals(info.getExpressCode())
                                                    && express_no.equals(info.getExpressNo())) {
                                                info.setLastWuliu(lastWuliu);
                                                info.setLastWuliu_time(lastWuliuTime);
                                                info.setStatus(no_status);
                                                info.setIsUpdate(isupdate);
                                                break;
                                            }
                                        }
                                    }


                                }
                            }
                            // The list is redrawn only when both strings were non-blank.
                            handler.sendEmptyMessage(UPDATE);
                        }
                        // Cleared once the last-trace response has been handled.
                        isReceiver = false;
                    }
                });
    }

    // 编辑 返回结果后 update界面数据
    private void editExpressData(ExpressInfo e) {
        // Merges an edited record from CHANGE_EXPRESS_CODE into the static lists, matching by
        // number and code. A match in list_signed is replaced at the same position whatever its
        // new status. A match in list_unSigned moves to the head of list_signed if its status is
        // signed, 签收 or 已签收, and is otherwise replaced in place. With no match, the record goes to
        // the head of the list its status belongs to. The current tab's list is then passed to the
        // adapter; a null record changes nothing.
        if (e != null) {
            String expressNo = e.getExpressNo();
            String expressCode = e.getExpressCode();
            boolean isExist = false;
            int position = 0;
            for (int i = 0; i < list_signed.size(); i++) {

                ExpressInfo info = list_signed.get(i);
                if (expressNo.equals(info.getExpressNo()) && expressCode.equals(info.getExpressCode())) {

                    isExist = true;
                    position = i;
                    break;
                }

            }
            if (!isExist) {

                for (int i = 0; i < list_unSigned.size(); i++) {
                    ExpressInfo info = list_unSigned.get(i);
                    if (expressNo.equals(info.getExpressNo()) && expressCode.equals(info.getExpressCode())) {
                        isExist = true;
                        position = i;
                        break;
                    }
                }
                String state = e.getStatus();
                if (isExist) {
                    if (EXPRESS_TYPE_SIGNED.equals(state) || "签收".equals(state) || "已签收".equals(state)) {
                        list_signed.add(0, e);
                        list_unSigned.remove(position);
                    } else {
                        list_unSigned.remove(position);
                        list_unSigned.add(position, e);
                    }
                } else {
                    if (EXPRESS_TYPE_SIGNED.equals(state) || "签收".equals(state) || "已签收".equals(state)) {
                        list_signed.add(0, e);
                    } else {
                        list_unSigned.add(0, e);
                    }
                }

            } else {
                list_signed.remove(position);
                list_signed.add(position, e);
            }
            if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                adapter.setData(list_signed, del_list, false);
            } else {
                adapter.setData(list_unSigned, del_list, false);
            }
        }
    }

    //提示登录的函数
    private void ShowLoginDialog() {
        // Creates the login dialog once, bound to handler so its LOGIN_* results arrive there.
        // rightImgClick1 may create the same field without setBool(false), so whichever path
        // creates it first fixes that setting.
        if (loginDialog == null) {
            loginDialog = new LoginDialog(context, handler);
            loginDialog.setBool(false);
        }
        loginDialog.show();
    }

    /*
     * 查询单号
     */
    private void findexpress(ExpressInfo info) {
        // Needs a network connection; without one it only shows a toast. The extra named
        // express_no carries the express code and order_number carries the number. The adapter
        // rows are copied into a plain ArrayList of ExpressInfo. index_find is the tapped record's
        // index in that copy, found by equals, or -1. Request code 2003 is also stored on
        // SlidingMenuActivity; onActivityResult here acts only on 2010.
        if (!Utility.isNetworkConnected(context)) {
            Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
            return;
        } else {
            Intent intent = new Intent();
            intent.putExtra("express_no", info.getExpressCode());
            intent.putExtra("order_number", info.getExpressNo());
            ArrayList<ExpressInfo> list = adapter.getList();
            ArrayList<ExpressInfo> array = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof ExpressInfo) {
                    array.add((ExpressInfo) obj);
                }
            }
            intent.putExtra("list", array);
            int index_find = array.indexOf(info);
            intent.putExtra("index_find", index_find);
            intent.setClass(context, FindExpressResultActivity.class);
            startActivityForResult(intent, 2003);
            SlidingMenuActivity.requestCode = 2003;
        }

    }

    /**
     * 得到未签收的单号
     */
    private String getUnSignedExpressNO(List<ExpressInfo> no_signList) {
        // Joins the records not counted as signed into code-no pairs separated by commas and drops
        // the final comma. Example: A-1 with any other status and B-2 with 已签收 give A-1. A null or
        // empty list, or one holding only signed-like records, gives an empty string.
        StringBuffer buff = new StringBuffer();
        if (no_signList != null && no_signList.size() != 0) {
            for (int j = 0; j < no_signList.size(); j++) {
                Object obj = no_signList.get(j);
                if (obj instanceof ExpressInfo) {
                    ExpressInfo e = (ExpressInfo) obj;
                    if (e != null) {
                        String status = e.getStatus();
                        if (!EXPRESS_TYPE_SIGNED.equals(status) && !"签收".equals(status) && !"已签收".equals(status) && !"已取件".equals(status)) {
                            buff.append(e.getExpressCode()).append("-");
                            buff.append(e.getExpressNo()).append(",");
                        }
                    }
                }
            }
        }
        String string = buff.toString();
        if (!Utility.isBlank(string)) {
            if (string.contains(",")) {
                string = string.substring(0, string.lastIndexOf(","));
            }
        }
        return string;
    }

    /**
     * 删除 全部删除 或者单选删除
     *
     * @param isBatch 判断是批量删除事件, 还是单项删除事件
     */
    public void delete(final boolean isBatch) {
        // Deletes the records in del_list and reports through handler: DELETE_SUCCESS or
        // DELETE_FAIL when isBatch is true, and ONE_DELETE_SUCCESS or ONE_DELETE_FAIL otherwise.
        // An empty selection only shows a toast. Without a user id the success code is sent at
        // once, and the handler removes only the local copy. With a user id, the record/delete
        // request lists each record as code-no, and success requires the response's code to be 0.
        if (del_list == null || del_list.size() == 0) {
            Utility.showToast(context, "请选择需要删除的查件记录");
            return;
        } else {
            // The progress dialog is created once and reused; each delete result case dismisses
            // it.
            if (progressDialog == null) progressDialog = new MyProgress(context);
            progressDialog.setContent("删除中...");
            progressDialog.show();
            if (isBatch) {
                if (Utility.isBlank(sh.getUserId())) {
                    handler.sendEmptyMessage(DELETE_SUCCESS);
                } else {
                    JSONArray ja = new JSONArray();
                    for (int i = 0; i < del_list.size(); i++) {
                        ExpressInfo e = del_list.get(i);
                        ja.put(e.getExpressCode() + "-" + e.getExpressNo());
                    }
                    // An empty body, a code other than 0, a JSON parse error or a transport
                    // failure all map to the failure code. Inside this branch isBatch is true, so
                    // the nested checks always pick the batch codes. The single-delete branch
                    // below repeats the same steps with the single codes.
                    HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {

                        @Override
                        public void onSuccess(String result, String sname) {
                            if (!Utility.isBlank(result)) {
                                try {
                                    String code = new JSONObject(result).getString("code");
                                    if ("0".equals(code)) {
                                        if (isBatch) {
                                            handler.sendEmptyMessage(DELETE_SUCCESS);
                                        } else {
                                            handler.sendEmptyMessage(ONE_DELETE_SUCCESS);
                                        }

                                    } else {
                                        if (isBatch) {
                                            handler.sendEmptyMessage(DELETE_FAIL);
                                        } else {
                                            handler.sendEmptyMessage(ONE_DELETE_FAIL);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (isBatch) {
                                        handler.sendEmptyMessage(DELETE_FAIL);
                                    } else {
                                        handler.sendEmptyMessage(ONE_DELETE_FAIL);
                                    }

                                }
                            } else {
                                if (isBatch) {
                                    handler.sendEmptyMessage(DELETE_FAIL);
                                } else {
                                    handler.sendEmptyMessage(ONE_DELETE_FAIL);
                                }

                            }

                        }

                        @Override
                        public void onFail(int errorCode, String sname) {
                            if (isBatch) {
                                handler.sendEmptyMessage(DELETE_FAIL);
                            } else {
                                handler.sendEmptyMessage(ONE_DELETE_FAIL);
                            }

                        }
                    });
                    try {
                        JSONObject data = new JSONObject();
                        data.put("sname", "record/delete");
                        data.put("user_id", sh.getUserId());
                        data.put("info", ja);
                        // The request body carries sname record/delete, user_id and the info
                        // array, and is passed to helper.getNewPart.
                        helper.getNewPart(data);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                if (Utility.isBlank(sh.getUserId())) {
                    handler.sendEmptyMessage(ONE_DELETE_SUCCESS);
                } else {
                    JSONArray ja = new JSONArray();
                    for (int i = 0; i < del_list.size(); i++) {
                        ExpressInfo e = del_list.get(i);
                        ja.put(e.getExpressCode() + "-" + e.getExpressNo());
                    }
                    HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {

                        @Override
                        public void onSuccess(String result, String sname) {
                            if (!Utility.isBlank(result)) {
                                try {
                                    String code = new JSONObject(result).getString("code");
                                    if ("0".equals(code)) {
                                        if (isBatch) {
                                            handler.sendEmptyMessage(DELETE_SUCCESS);
                                        } else {
                                            handler.sendEmptyMessage(ONE_DELETE_SUCCESS);
                                        }

                                    } else {
                                        if (isBatch) {
                                            handler.sendEmptyMessage(DELETE_FAIL);
                                        } else {
                                            handler.sendEmptyMessage(ONE_DELETE_FAIL);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (isBatch) {
                                        handler.sendEmptyMessage(DELETE_FAIL);
                                    } else {
                                        handler.sendEmptyMessage(ONE_DELETE_FAIL);
                                    }

                                }
                            } else {
                                if (isBatch) {
                                    handler.sendEmptyMessage(DELETE_FAIL);
                                } else {
                                    handler.sendEmptyMessage(ONE_DELETE_FAIL);
                                }

                            }

                        }

                        @Override
                        public void onFail(int errorCode, String sname) {
                            if (isBatch) {
                                handler.sendEmptyMessage(DELETE_FAIL);
                            } else {
                                handler.sendEmptyMessage(ONE_DELETE_FAIL);
                            }

                        }
                    });
                    try {
                        JSONObject data = new JSONObject();
                        data.put("sname", "record/delete");
                        data.put("user_id", sh.getUserId());
                        data.put("info", ja);
                        helper.getNewPart(data);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adapter position of the last long-pressed row, set only by the long-click listener.
     * ONE_DELETE_SUCCESS and the remark edit use it, and each checks it against the list size
     * first.
     */
    private int delete_index;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment. It collects results from refresh, getLastWuliu, delete, LoginDialog, DataMgr
     * and MyReceiver. The whole switch sits in a try/catch that prints any exception.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // A failed login clears isTitleRightClick, so a later successful login started
                    // elsewhere does not open the map.
                    case LoginDialog.LOGIN_FAIL: {
                        showErrorMessageDialog("对不起,帐号或密码有误,请重新输入!");
                        isTitleRightClick = false;
                        break;
                    }
                    case LoginDialog.LOGIN_EXCEPTION: {
                        Utility.showToast(context, "登录失败");
                        break;
                    }
                    case LoginDialog.LOGIN_UPDATA: {
                        // The map opens only when the login was started from the title icon in
                        // rightImgClick1, and the flag is reset either way.
                        if (isTitleRightClick) {
                            Intent intent = new Intent(context, MyPackageMapActivtiy.class);
                            startActivity(intent);
                        }
                        isTitleRightClick = false;
                        break;
                    }
                    case DataMgr.ADD_EXPRESSNO_SERVICE_SUCCESS: {
                        // DataMgr sends these after the LOGIN_CODE thread passes it the rows from
                        // findExpressListForUserID(false). Success and failure both reload from
                        // the server with the cursor that LOGIN_CODE reset.
                        refresh();
                        break;
                    }
                    case DataMgr.ADD_EXPRESSNO_SERVICE_FAIL: {
                        refresh();
                        break;
                    }

                    //批量删除成功
                    case DELETE_SUCCESS: {
                        progressDialog.dismiss();
                        top_layout2_text.setText("已选0项");
                        top_layout2_noSelected.setText("全选");
                        Utility.showToast(context, "删除成功!");
                        // Removes the selection from the shown tab's list by equals and redraws in
                        // batch mode. When that list is now empty, it also hides the title's right
                        // text and sends 11 to the parent. Only after this are the rows deleted
                        // from the database and del_list cleared.
                        if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                            list_signed.removeAll(del_list);
                            adapter.setData(list_signed, del_list, true);
                            if (list_signed.size() == 0) {
                                right_text.setVisibility(View.GONE);
                                if (fragment != null) {
                                    fragment.getHandler().sendEmptyMessage(11);
                                }
                            }
                        } else {
                            list_unSigned.removeAll(del_list);
                            adapter.setData(list_unSigned, del_list, true);
                            if (list_unSigned.size() == 0) {
                                right_text.setVisibility(View.GONE);
                                if (fragment != null) {
                                    fragment.getHandler().sendEmptyMessage(11);
                                }
                            }
                        }
                        for (ExpressInfo e : del_list) {
                            app.finalDB.delete(e);
                        }

                        del_list.clear();
                        // If the empty view is now shown, batch mode is left: the parent's bar is
                        // dismissed, the selection bar hidden and the scan/import bar restored.
                        boolean showNofindLayout = isShowNofindLayout();
                        if (showNofindLayout) {
                            fragment.dimissDelete_Cancel_Layout();
                            top_layout2.setVisibility(View.GONE);
                            qrcode_import_layout.setVisibility(View.VISIBLE);
                            // After a batch delete empties the view, a new first-page request is
                            // sent only when the signed tab is shown and the signed list still
                            // reports more pages.
                            if (EXPRESS_TYPE_SIGNED.equals(search_type) && isMore_signed) {
                                nofind_layout.setVisibility(View.GONE);
                                pull.enableScroolUp();
                                cut_time = "";
                                refresh();
                            }
                            isShowDeleteTitle = false;
                        }
                        break;
                    }

                    //单号删除成功
                    case ONE_DELETE_SUCCESS: {
                        // Removes the long-pressed row from the adapter's list by position when
                        // that position is still in range, and deletes express_info from the
                        // database. The list returned by getList then becomes the current tab's
                        // static list, and view_findexpress is hidden when that list is empty.
                        progressDialog.dismiss();
                        del_list.clear();
                        // 删除数据库中的这条数据
                        app.finalDB.delete(express_info);
                        List<ExpressInfo> list = adapter.getList();
                        if (list.size() > delete_index) {
                            list.remove(delete_index);
                        }

                        if (EXPRESS_TYPE_UNSIGNED.equals(search_type)) {
                            list_unSigned = list;
                        } else {
                            list_signed = list;
                        }

                        adapter.setData(list , del_list, false);
                        if (list.size() == 0) {
                            view_findexpress.setVisibility(View.GONE);
                        }
                        isShowNofindLayout();
                        break;
                    }
                    //单号删除失败
                    case ONE_DELETE_FAIL: {
                        progressDialog.dismiss();
                        // The selection is cleared on failure too, so the single record does not
                        // stay selected for a later batch delete.
                        del_list.clear();
                        Utility.showToast(context,"删除失败");
                        break;
                    }
                    //其他批量删除失败的情况
                    case DELETE_FAIL: {
                        progressDialog.dismiss();
                        // Every sender in this file uses sendEmptyMessage, so msg.obj is null for
                        // them and the generic text appears; a message with a non-blank obj shows
                        // that text instead. del_list is left as it is, so the same selection can
                        // be deleted again.
                        if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
                            showErrorMessageDialog("删除失败!");
                        } else {
                            showErrorMessageDialog(msg.obj.toString());
                        }
                        break;
                    }

                    //登录成功的广播
                    case MyReceiver.LOGIN_CODE: {
                        // After a login the database is checked on a separate thread. If
                        // findExpressListForUserID(false) returns nothing, refresh() runs straight
                        // from that thread. Otherwise those rows are deleted locally and passed to
                        // DataMgr.addExpressNoToService, whose ADD_EXPRESSNO_SERVICE_* messages,
                        // handled above, call refresh().
                        LogUtil.i(TAG, "收到登录成功的广播");
                        new Thread() {

                            @Override
                            public void run() {
                                List<ExpressInfo> all = DBMgr.getInstance().findExpressListForUserID(false);
                                if (all == null || all.size() == 0) {
                                    LogUtil.i(TAG, "本地数据库没有未保存到服务器的单号！");
                                    refresh();
                                } else {
                                    for (ExpressInfo expressInfo : all) {
                                        app.finalDB.delete(expressInfo);
                                    }
                                    DataMgr.getInstance(context).addExpressNoToService(all, handler);
                                    all.clear();
                                }
                            }
                        }.start();
                        // Both cursors go back to the first page, and all three lists are emptied
                        // before the reload fills them.
                        isHeaderRefresh = true;

                        cut_time = "";
                        cut_time_other = "";
                        // isReceiver defaults to true here, and a Boolean in msg.obj overrides it.
                        // The adapter gets a fresh empty list so no old rows show while the lists
                        // are empty.
                        isReceiver = true;
                        if (msg.obj != null)
                            isReceiver = (Boolean) msg.obj;
                        list_signed.clear();
                        list_unSigned.clear();
                        del_list.clear();
                        adapter.setData(new ArrayList<ExpressInfo>(), del_list, false);
                        break;
                    }
                    //更新和未签收的列表
                    case UPDATE: {
                        // Dismisses the progress dialog if it is showing, closes the spinner that
                        // the tab's header flag points to, shows that tab's list and re-checks the
                        // empty view.
                        try {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            adapter.setType(search_type);
                            if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                                if (isHeaderRefresh) {
                                    pull.onHeaderRefreshComplete();
                                } else {
                                    pull.onFooterRefreshComplete();
                                }
                                adapter.setData(list_signed, del_list, false);
                            } else {
                                if (isHeaderRefresh_unsiged) {
                                    pull.onHeaderRefreshComplete();
                                } else {
                                    pull.onFooterRefreshComplete();
                                }
                                adapter.setData(list_unSigned, del_list, false);
                            }
                            isShowNofindLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    //更新和未签收的列表 界面 失败
                    case UPDATE_FAIL: {
                        if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                            if (isHeaderRefresh) {
                                pull.onHeaderRefreshComplete();
                            } else {
                                pull.onFooterRefreshComplete();
                            }
                        } else {
                            if (isHeaderRefresh_unsiged) {
                                pull.onHeaderRefreshComplete();
                            } else {
                                pull.onFooterRefreshComplete();
                            }
                        }
                        isShowNofindLayout();
                        break;
                    }
                    //	    修改单号的返回
                    case MyReceiver.CHANGE_EXPRESS_CODE: {
                        KLog.i("findExpressFragment", "收到修改单号的广播");
                        // The record comes from the broadcast Intent's Serializable extra
                        // expressInfo; editExpressData merges it and then the empty view is
                        // re-checked.
                        if (msg.obj != null) {
                            Intent intent = (Intent) msg.obj;
                            ExpressInfo e = (ExpressInfo) intent.getSerializableExtra("expressInfo");
                            editExpressData(e);
                            isShowNofindLayout();
                        }
                        break;
                    }
                    case MyReceiver.CHANGE_EXPRESS_BRAND_CODE: {
                        LogUtil.i("findExpressFragment", "收到修改单号品牌的广播");
                        // A brand change arrives as separate extras. A fresh record is built with
                        // the new code, a name from AllInterface, the time from
                        // Utility.getStringDate("") and the remark, and no status is set. Lookup
                        // uses the old code. A match in list_signed is removed there and the new
                        // record goes to the head of list_unSigned; a match in list_unSigned is
                        // replaced in place; no match puts the record at the head of
                        // list_unSigned. Nothing is written to the database here.
                        Intent intent = (Intent) msg.obj;
                        String old_expressCode = intent.getStringExtra("old_expressCode");
                        String expressCode = intent.getStringExtra("expressCode");
                        String expressNo = intent.getStringExtra("expressNo");
                        String remark = intent.getStringExtra("remark");

                        String expressName = AllInterface.getExpressNoStr(expressCode);
                        ExpressInfo ee = new ExpressInfo();
                        ee.setExpressCode(expressCode);
                        ee.setExpressName(expressName);
                        ee.setExpressNo(expressNo);
                        ee.setTime(Utility.getStringDate(""));
                        ee.setRemak(remark);
                        ee.setUserId(sh.getUserId());
                        //单号已经存在 则删除之前的单号 否则直接 插入
                        boolean isExist = false;
                        int position = 0;
                        for (int i = 0; i < list_signed.size(); i++) {

                            ExpressInfo info = list_signed.get(i);
                            if (expressNo.equals(info.getExpressNo()) && old_expressCode.equals(info.getExpressCode())) {

                                isExist = true;
                                position = i;
                                break;
                            }

                        }
                        if (!isExist) {

                            for (int i = 0; i < list_unSigned.size(); i++) {
                                ExpressInfo info = list_unSigned.get(i);
                                if (expressNo.equals(info.getExpressNo()) && old_expressCode.equals(info.getExpressCode())) {
                                    isExist = true;
                                    position = i;
                                    break;
                                }
                            }
                            if (isExist) {
                                list_unSigned.remove(position);
                                list_unSigned.add(position, ee);
                            } else {
                                list_unSigned.add(0, ee);
                            }
                        } else {
                            list_signed.remove(position);
                            list_unSigned.add(0, ee);
                        }
                        if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                            adapter.setData(list_signed, del_list, false);
                        } else {
                            adapter.setData(list_unSigned, del_list, false);
                        }
                        break;
                    }
                    //退出批量删除状态
                    case MyReceiver.DIMISS_DELETE_TITLE_CODE: {


                        // Leaves batch mode when the delete-title broadcast arrives. The parent's
                        // bar is dismissed, the selection and counters are reset, the adapter is
                        // redrawn in normal mode with its current data list, and both pull
                        // directions are enabled again.
                        fragment.dimissDelete_Cancel_Layout();
                        top_layout2.setVisibility(View.GONE);
                        top_layout2_text.setText("已选0项");
                        top_layout2_noSelected.setText("全选");
                        qrcode_import_layout.setVisibility(View.VISIBLE);
                        del_list.clear();
                        List<ExpressInfo> dataList = adapter.getDataList();
                        adapter.setData(dataList, del_list, false);
                        pull.enableScroolDown();
                        pull.enableScroolUp();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Handles the long-press dialog: 修改备注 edits the remark, 复制单号 copies the number and 删除 deletes
     * the record, all acting on express_info.
     */
    private DeleteDialog.OnCustomDialogListener dialogListener = new DeleteDialog.OnCustomDialogListener() {

        @Override
        public void click(View v) {
            // The action is chosen by the clicked view's visible text, so the labels compared
            // below must match the dialog's item texts exactly. Code, name and number are read
            // from express_info when the click arrives.
            final String type = ((TextView) v).getText().toString();
            //获取快递的代号
            final String expressCode = express_info.getExpressCode();
            //获取快递的名字
            final String name = express_info.getExpressName();
            //获取快递的编号
            final String order_number = express_info.getExpressNo();
            //判断查件记录长按后的文字是否是 修改备注
            if ("修改备注".equals(type)) {
                // Editing a remark needs a logged-in user. Without one, LoginActivity starts with
                // no request code and the long-press dialog stays open.
                if (Utility.isBlank(sh.getUserId())) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Utility.onEvent(context, "write_note", "type", "查件记录长按单号 修改备注");
                    final ExpressRemarksDialog.Builder builder = new ExpressRemarksDialog.Builder(context);
                    final String dialogremarks = express_info.getRemak();

                    //接下来对备注进行修改
                    builder.setRemarks(dialogremarks);
                    builder.setSubmitClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String remarks = builder.getRemarks();
                            // Nothing changes when the remark text is the same. Otherwise the
                            // record is saved locally first. When delete_index is in range and
                            // holds an ExpressInfo, that row is found by equals in the tab's
                            // static list and swapped for express_info, and the adapter row is
                            // replaced. DataMgr.setExpressremark then receives the new remark with
                            // the code and number captured at click time.
                            if (!dialogremarks.equals(remarks)) {
                                express_info.setRemak(remarks);
                                app.finalDB.update(express_info);
                                if (adapter.getList().size()>delete_index){
                                    Object obj=adapter.getList().get(delete_index);
                                    if (obj instanceof  ExpressInfo){
                                        ExpressInfo expressInfo= (ExpressInfo) obj;
                                        if (EXPRESS_TYPE_SIGNED.equals(search_type)){
                                            int indexOf = list_signed.indexOf(expressInfo);
                                            if (indexOf!=-1){
                                                list_signed.set(indexOf,express_info);
                                            }
                                        }else{
                                            int indexOf = list_unSigned.indexOf(expressInfo);
                                            if (indexOf!=-1){
                                                list_unSigned.set(indexOf,express_info);
                                            }
                                        }
                                        adapter.getList().set(delete_index,express_info);
                                        adapter.notifyDataSetChanged();
                                        DataMgr.getInstance(context).setExpressremark(expressCode, order_number, remarks);
                                    }
                                }

                            }
                            builder.dimiss();
                        }
                    });
                    builder.create().show();
                    dialog.dismiss();
                }
            }
            //复制单号事件
            else if (type.equals("复制单号")) {
                Utility.onEvent(context, "copy_express", "type", "查件记录长按单号 复制单号");
                // Uses the older android.text.ClipboardManager, whose setText puts plain text on
                // the clipboard.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                //将文本内容放到系统剪贴板里

                clipboard.setText(order_number);
                Utility.showToast(context, "复制成功");
                dialog.dismiss();
                //删除操作
            } else if (type.equals("删除")) {
                Utility.onEvent(context, "delete_express", "type", "查件记录长按单号 删除单号");
                try {
                    // A single delete reuses del_list holding only this record and calls
                    // delete(false), so the result comes back as ONE_DELETE_SUCCESS or
                    // ONE_DELETE_FAIL. Any selection held before is discarded.
                    del_list.clear();
                    del_list.add(express_info);
                    delete(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(context, "删除失败");
                }
                dialog.dismiss();
            }
        }
    };

    /**
     * Opens the web import screen. It is reached directly when a user is logged in, or from
     * onActivityResult after login request 2010 succeeds; exceptions from starting it are only
     * printed.
     */
    private void showImportDialog() {
        try {
            Intent intent = new Intent(context,
                    LoadtaobaoWebActivity.class);
            Utility.onEvent(context, "order_taobao", "type", "淘宝订单导入");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Icon for the title's right image; a click on it goes to rightImgClick1.
     */
    @Override
    protected int getRightImgResource1() {
        return R.mipmap.icon_package;
    }

    /**
     * Builds the tab and batch-delete popup on first use and shows it under the title each time.
     * The title arrow points up until the popup is dismissed.
     */
    @Override
    protected void titleClick() {
        super.titleClick();
        if (myPop == null) {
            String[] data = {"未签收", "已签收", "批量删除"};
            myPop = new MyPopupWindow(context, data, 0.4f, 1, 0, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String type = (String) parent.getItemAtPosition(position);
                    if ("已签收".equals(type)) {
                        pull.setHeaderTextView_ruleText("(只更新最近20条)");
                        // switchCutTime must run before search_type changes, because it swaps the
                        // cursors only when the new type differs from the current one.
                        switchCutTime(EXPRESS_TYPE_SIGNED);
                        search_type = EXPRESS_TYPE_SIGNED;
                        pull.enableScroolDown();
                        pull.enableScroolUp();
                        title.setText("已签收");
                        adapter.setType(search_type);
                        adapter.setData(list_signed, del_list, false);
                        // changeTagShowView starts a first-page request when this tab's list holds
                        // no records and a user is logged in.
                        changeTagShowView(list_signed);
                    } else if ("未签收".equals(type)) {
                        pull.setHeaderTextView_ruleText("(更新全部未签收的单号)");
                        switchCutTime(EXPRESS_TYPE_UNSIGNED);
                        search_type = EXPRESS_TYPE_UNSIGNED;
                        pull.enableScroolDown();
                        pull.enableScroolUp();
                        title.setText("未签收");
                        adapter.setType(search_type);
                        adapter.setData(list_unSigned, del_list, false);
                        changeTagShowView(list_unSigned);
                    } else if ("批量删除".equals(type)) {
                        // Batch mode is refused while the shown list is empty.
                        if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                            if (list_signed.size() == 0) {
                                Utility.showToast(context, "没有可删除的单号！");
                                myPop.dismiss();
                                return;
                            }
                        } else {
                            if (list_unSigned.size() == 0) {
                                Utility.showToast(context, "没有可删除的单号！");
                                myPop.dismiss();
                                return;
                            }
                        }
                        // Both pull directions are disabled in batch mode. The parent fragment is
                        // fetched once and given two actions: a cancel action that restores the
                        // normal view, and a confirm action that opens the delete confirmation
                        // only when something is selected.
                        pull.disableScroolDown();
                        pull.disableScroolUp();
                        if (fragment == null) {
                            fragment = (ContentFragment) getParentFragment();
                        }
                        if (fragment != null) {

                            fragment.showDelete_Cancel_Layout(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    fragment.dimissDelete_Cancel_Layout();
                                    qrcode_import_layout.setVisibility(View.VISIBLE);
                                    top_layout2.setVisibility(View.GONE);
                                    isShowDeleteTitle = false;
                                    top_layout2_text.setText("已选0项");
                                    top_layout2_noSelected.setText("全选");
                                    del_list.clear();
                                    List<ExpressInfo> dataList = adapter.getDataList();
                                    adapter.setData(dataList, del_list, false);
                                    pull.enableScroolDown();
                                    pull.enableScroolUp();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (del_list == null || del_list.size() == 0) {
                                    } else {
                                        showDeleteDialog();
                                    }
                                }
                            });
                        }
                        qrcode_import_layout.setVisibility(View.GONE);
                        top_layout2.setVisibility(View.VISIBLE);
                        isShowDeleteTitle = true;
                        // Switches the adapter into selection mode with the current del_list.
                        adapter.setData(null, del_list, true);
                    }
                    myPop.dismiss();
                    // Only the two tab entries get the checked mark; 批量删除 is the last item and is
                    // skipped.
                    if (position != data.length - 1) {
                        myPop.setChenkedID(position);
                    }
                }
            });
            myPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Turns the title arrow back down whenever the popup closes, including after
                    // an item is picked.
                    title_down.setImageResource(R.mipmap.icon_arrow_down);
                }
            });
        }
        myPop.showAsDropDown(text_layout, 0, 0);
        title_down.setImageResource(R.mipmap.icon_arrow_up);
    }

    /**
     * Runs after a tab switch. When the list holds no ExpressInfo element and a user is logged in,
     * it resets the cursor and requests a first page; it sets isHeaderRefresh and isMore_unSigned
     * whichever tab is shown. Without a user, the empty view shows the login hint. A list that
     * holds records only re-checks the empty view.
     */
    private void changeTagShowView(List<ExpressInfo> list) {
        List<ExpressInfo> otherList=new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Object obj=list.get(i);
            if (obj instanceof ExpressInfo){
                ExpressInfo expressInfo = (ExpressInfo) obj;
                otherList.add(expressInfo);
            }
        }
        if (otherList.size()==0){
            if (!Utility.isBlank(sh.getUserId())){
                cut_time="";
                isHeaderRefresh=true;
                isMore_unSigned=true;
                refresh();
            }else{
                lv.setVisibility(View.INVISIBLE);
                nofind_layout.setVisibility(View.VISIBLE);
                nofind_text.setText("暂时没有单号，\n请登录后查看！");
            }
        }else{
            isShowNofindLayout();
        }
    }

    /**
     * Keeps a separate paging cursor for each tab when the shown tab changes.
     */
    private void switchCutTime(String new_type) {
        // Example: on the unsigned tab with cut_time X and cut_time_other Y, switching to signed
        // leaves cut_time Y and cut_time_other X, and switching back swaps them again. Picking the
        // tab already shown swaps nothing.
        if (!new_type.equals(search_type)) {
            String tmp = cut_time;
            cut_time = cut_time_other;
            cut_time_other = tmp;
        }
    }

    /**
     * Shows the empty view with a hint for the current tab and hides the list when that tab has no
     * records, or does the reverse; it returns true when the empty view is shown. For the unsigned
     * tab a list whose elements are all null counts as empty, while the signed tab checks only the
     * size. DELETE_SUCCESS uses the return value to decide whether to leave batch mode.
     */
    private boolean isShowNofindLayout() {
        if (EXPRESS_TYPE_UNSIGNED.equals(search_type)){
            if (list_unSigned.size() == 0){
                nofind_layout.setVisibility(View.VISIBLE);
                lv.setVisibility(View.INVISIBLE);
                nofind_text.setText("暂无未签收的快递，\n试试去已签收的快递中找一找!");
                return true;
            }else{
                List<ExpressInfo> otherList=new ArrayList<>();
                for (int i = 0; i < list_unSigned.size(); i++) {
                    Object obj=list_unSigned.get(i);
                    if (obj instanceof ExpressInfo){
                        ExpressInfo expressInfo = (ExpressInfo) obj;
                        otherList.add(expressInfo);
                    }
                }
                if (otherList.size()==0){
                    nofind_layout.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.INVISIBLE);
                    nofind_text.setText("暂无未签收的快递，\n试试去已签收的快递中找一找!");
                    return true;
                }else{
                    lv.setVisibility(View.VISIBLE);
                    nofind_layout.setVisibility(View.GONE);
                    return false;
                }
            }
        }else{
            if (list_signed.size() == 0){
                nofind_layout.setVisibility(View.VISIBLE);
                lv.setVisibility(View.INVISIBLE);
                nofind_text.setText("暂无已签收的快递，\n试试去未签收的快递中找一找!");
                return true;
            }else{
                lv.setVisibility(View.VISIBLE);
                nofind_layout.setVisibility(View.GONE);
                return false;
            }
        }
    }

    /**
     * The map needs a logged-in user. Otherwise isTitleRightClick is set and the shared login
     * dialog is shown, so LOGIN_UPDATA opens the map after the login.
     */
    @Override
    protected void rightImgClick1() {
        if (!Utility.isBlank(sh.getUserId())) {
            Utility.onEvent(context, "package_map", "type", "包裹地图");
            Intent intent = new Intent(context, MyPackageMapActivtiy.class);
            startActivity(intent);
        } else {
            if (loginDialog == null) {
                loginDialog = new LoginDialog(context, handler);
            }
            isTitleRightClick = true;
            loginDialog.show();
        }

    }

    @Override
    protected int getTitleImgResource() {
        return R.mipmap.icon_arrow_down;
    }

    /**
     * Handles the batch bar's two controls. The left image leaves batch mode with the same steps
     * as the parent's cancel action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout2_leftImg:

                fragment.dimissDelete_Cancel_Layout();

                top_layout2.setVisibility(View.GONE);
                top_layout2_text.setText("已选0项");
                top_layout2_noSelected.setText("全选");
                qrcode_import_layout.setVisibility(View.VISIBLE);

                del_list.clear();
                adapter.setData(adapter.getDataList(), del_list, false);
                pull.enableScroolDown();
                pull.enableScroolUp();
                if (EXPRESS_TYPE_SIGNED.equals(search_type)) {
                    pull.enableScroolUp();
                }

                isShowDeleteTitle = false;
                break;

            case R.id.top_layout2_noSelected:

                // The toggle acts on its own label text. 全选 selects every ExpressInfo row of the
                // adapter's list and relabels it to 全不选; 全不选 clears the selection and relabels it
                // to 全选. The parent is then told whether the selection is empty (11) or not (10).
                String text = "" + ((TextView) v).getText();
                if ("全选".equals(text)) {
                    del_list.clear();
                    ArrayList<ExpressInfo> dataList = adapter.getList();
                    for (int i = 0; i < dataList.size(); i++) {
                        Object obj = dataList.get(i);
                        if (obj instanceof ExpressInfo)
                            del_list.add((ExpressInfo) obj);
                    }
                    adapter.setData(dataList, del_list, true);

                    top_layout2_text.setText("已选" + del_list.size() + "项");
                    top_layout2_noSelected.setText("全不选");
                } else if ("全不选".equals(text)) {
                    del_list.clear();
                    ArrayList<ExpressInfo> dataList = adapter.getList();
                    adapter.setData(dataList, del_list, true);

                    top_layout2_text.setText("已选0项");
                    top_layout2_noSelected.setText("全选");
                }
                if (del_list.size() == 0) {
                    if (fragment != null) {
                        fragment.getHandler().sendEmptyMessage(11);
                    }
                } else {
                    if (fragment != null) {
                        fragment.getHandler().sendEmptyMessage(10);
                    }
                }

                break;

        }
    }

    /**
     * The confirmation dialog is built once and reused. Confirm dismisses it and runs
     * delete(true); cancel only dismisses it.
     */
    private void showDeleteDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(context);

            myDialog.setTitleText("提示");
            myDialog.setText("删除后将不可恢复,请确认？");
            myDialog.setLeftButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });

            myDialog.setRightButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    delete(true);
                }
            });
        }
        myDialog.show();

    }

    /**
     * RESULT_OK is a static Activity constant reached through the instance. Only request 2010, the
     * login before import, is acted on; 2003 from findexpress and any other code are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 2010: {
                    showImportDialog();
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData, and skips this when initData never set
        // loginReceiver or context is null.
        if (loginReceiver != null && context != null)
            context.unregisterReceiver(loginReceiver);
    }

    /**
     * 判断某个单号在一组单号中所处的位置
     *
     * @param infos 单号列表
     * @param info  要找的单号
     * @return -1 或者 找到的位置
     */
    private int indexOfExpress(List<ExpressInfo> infos, ExpressInfo info) {
        // Linear search that compares number and code rather than using equals and skips null
        // elements; it returns the first matching index or -1. Example: searching [A-1, null, B-2]
        // for B-2 gives 2.
        int indexOf = -1;
        for (int i = 0; i < infos.size(); i++) {
            ExpressInfo expressInfo = infos.get(i);
            if (expressInfo != null) {
                String expressNo1 = expressInfo.getExpressNo();
                String expressCode1 = expressInfo.getExpressCode();
                String expressNo2 = info.getExpressNo();
                String expressCode2 = info.getExpressCode();
                if (expressNo1.equals(expressNo2) && expressCode1.equals(expressCode2)) {
                    indexOf = i;
                    break;
                }
            }
        }
        return indexOf;
    }

}
