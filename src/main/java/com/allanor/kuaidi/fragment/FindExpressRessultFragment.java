/*
 * Shows the tracking result for one parcel: a header with brand icon, number and remark, then a
 * timeline list of tracking entries built from the server reply. The fragment gets an ExpressInfo
 * through newInstance, draws the header from it, and calls findexpress to start a query. The reply
 * map is copied into a ResultExpress, whose entries are parsed by initResultInfo into
 * FindResultInfo items with clickable spans, and then saved to the database off the calling
 * thread. The shared fields info, result and isShow_position carry state between these steps.
 * Changing the brand, editing the remark or receiving a matching EventBus ExpressInfo event all
 * lead back to findexpress or a header refresh.
 */
package com.allanor.kuaidi.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.ExpressFirmActivity;
import com.allanor.kuaidi.activity.LoadWebActivity;
import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.adapter.MyItemRecyclerViewAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.entity.FindResultInfo;
import com.allanor.kuaidi.okhttp.entity.ResultExpress;
import com.allanor.kuaidi.service.DBMgr;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.LogUtil;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.ExpressRemarksDialog;
import com.allanor.kuaidi.view.clickListener.NoDoubleClickListener;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FindExpressRessultFragment extends BaseFragment {
    /**
     * Bundle key that newInstance writes and initView reads, so the two must stay in step.
     */
    private static final String EXPRESS_INFO = "ExpressInfo";
    MyItemRecyclerViewAdapter adapter;
    /**
     * Rebuilt on each LinkedHashMap reply. initResultInfo reads it while building items, so it
     * must be assigned before any item is built.
     */
    ResultExpress result;
    RecyclerView recyclerView;
    ImageView rotate_load;
    private ImageView iv;
    private TextView tv_order, tv_remark, tv_brand;
    private ImageView iv_order, iv_remark;
    private LinearLayout ll_load, ll_load_two;
    private ImageView rotate_load_two;
    private View view_no_find;
    private TextView tv_status;
    private Animation loadAnimation;
    private String dialogremarks;
    private View web_express;
    private ViewGroup vg_againSearch;
    private ExpressRemarksDialog.Builder builder;
    private ExpressInfo info = null;
    /**
     * Item index of the first timeline entry that matches the delivering courier, or -1 if none.
     * Nothing here resets it, so it is set at most once per fragment instance, even across later
     * queries.
     */
    private int isShow_position = -1;
    /**
     * Shared by the brand icon, order icon, remark layout, web-express row and the retry button.
     * Each view id chooses one action below.
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_findexpress_result_brand:

                    // Orders from that one fixed channel keep their brand and get a toast instead.
                    // A null info also falls through to the toast.
                    if (info != null && !"taobao".equals(info.getFromChannel())) {
                        Intent intent = new Intent(context, ExpressFirmActivity.class);
                        intent.putExtra("type", "rule");
                        // Request code 2 is the case that onActivityResult handles, where the
                        // chosen brand is read back.
                        startActivityForResult(intent, 2);
                    } else {
                        Utility.showToast(context, "亲，淘宝导入订单的品牌不能修改哟！");
                    }
                    break;
                // The remark layout and the order icon both open the same remark dialog.
                case R.id.iv_findexpress_result_remarkLayout:
                    setRemark();
                    break;
                case R.id.iv_findexpress_result_order:
                    setRemark();
                    break;
                case R.id.ll_findexpress_result_web_express:
                    // The official-site page opens only when a network is available.
                    // LoadWebActivity gets the express code as its type extra.
                    if (Utility.isNetworkConnected(context)) {
                        Intent intent = new Intent();
                        intent.putExtra("type", info.getExpressCode());
                        intent.setClass(context, LoadWebActivity.class);
                        startActivity(intent);
                    } else {
                        Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
                    }
                    break;
                case R.id.act_findexpress_againSearch:  // 重新查询
                    findexpress();
                    break;
                default:
                    break;

            }

        }
    };
    private String TAG = getClass().getSimpleName();

    /**
     * Packs info into the arguments bundle under EXPRESS_INFO. initView unpacks it from there.
     */
    public static FindExpressRessultFragment newInstance(ExpressInfo info) {
        FindExpressRessultFragment fragment = new FindExpressRessultFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXPRESS_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setViewListener() {
        // A long press on the title copies the tracking number to the clipboard.
        tv_order.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(info.getExpressNo());
                Utility.showToast(context, "单号已复制到剪贴板！");

                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        iv.setOnClickListener(clickListener);
        iv_order.setOnClickListener(clickListener);
        vg_againSearch.setOnClickListener(clickListener);
        web_express.setOnClickListener(clickListener);

    }

    /**
     * Inflates the layout, looks up every view the other methods use, reads info from the
     * arguments and fills the header.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_findresult_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.findResult_recyclerView);

        iv = (ImageView) view.findViewById(R.id.iv_findexpress_result_brand);
        tv_order = (TextView) view.findViewById(R.id.tv_findexpress_result_order);
        iv_order = (ImageView) view.findViewById(R.id.iv_findexpress_result_order);
        tv_remark = (TextView) view.findViewById(R.id.tv_findexpress_result_remark);
        iv_remark = (ImageView) view.findViewById(R.id.iv_findexpress_result_remark);

        ll_load = (LinearLayout) view.findViewById(R.id.ll_findexpress_load);
        ll_load_two = (LinearLayout) view.findViewById(R.id.ll_findexpress_load_two);
        tv_status = (TextView) view.findViewById(R.id.tv_findexpress_result_status);
        tv_brand = (TextView) view.findViewById(R.id.tv_findexpress_result_notfind_brand);
        rotate_load = (ImageView) view.findViewById(R.id.view_rotateload);
        view_no_find = view.findViewById(R.id.ll_findexpress_notfind);
        rotate_load_two = (ImageView) view.findViewById(R.id.view_rotateload_two);
        web_express = view.findViewById(R.id.ll_findexpress_result_web_express);
        vg_againSearch = (ViewGroup) view.findViewById(R.id.act_findexpress_againSearch);
        view.findViewById(R.id.iv_findexpress_result_remarkLayout).setOnClickListener(clickListener);

        // setViewDate dereferences info right away, so the fragment needs the ExpressInfo argument
        // that newInstance supplies.
        if (getArguments() != null) {
            info = (ExpressInfo) getArguments().getSerializable(EXPRESS_INFO);
        }
        setViewDate();
        return view;
    }

    /**
     * Header layout depends on the remark. With a remark, the remark is the title and express name
     * plus number go underneath. Without one, name plus number is the title and the second line
     * invites the user to add a remark. setRemark repeats the same two layouts after an edit.
     */
    private void setViewDate() {
        // 查询结果顶部信息展示
        String fromChannel = info.getFromChannel();
        int value = Utility.getChannelLogo(fromChannel, info.getExpressCode());
        iv.setImageResource(value);
        String remark = info.getRemak();
        if (!Utility.isBlank(remark)) {
            tv_order.setText(remark);
            iv_order.setVisibility(View.VISIBLE);
            tv_remark.setText(info.getExpressName() + " " + info.getExpressNo());
            iv_remark.setVisibility(View.GONE);
        } else {
            tv_order.setText(info.getExpressName() + " " + info.getExpressNo());
            iv_order.setVisibility(View.GONE);
            tv_remark.setText("添加备注");
            iv_remark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the frame animation on the first loader, loads the rotate animation, then runs the
     * first query.
     */
    @Override
    public void initData() {
        final AnimationDrawable mLoadingAinm = (AnimationDrawable) rotate_load.getDrawable();
        // Posting defers start() until the view's message queue runs the runnable, instead of
        // calling it inline during setup.
        rotate_load.post(new Runnable() {

            @Override
            public void run() {
                mLoadingAinm.start();
            }
        });
        // Must be loaded before findexpress, because findexpress starts it on rotate_load_two.
        loadAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        findexpress();
    }

    /**
     * @Description 从服务器请求单号状态，流程状态展示
     */
    private void findexpress() {
        // Resets the screen to the loading state before each query: loaders shown, list, not-found
        // view and status hidden, spinner restarted.
        ll_load.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        ll_load_two.setVisibility(View.VISIBLE);
        view_no_find.setVisibility(View.GONE);
        tv_status.setText("");
        tv_status.setVisibility(View.GONE);
        rotate_load_two.clearAnimation();
        rotate_load_two.startAnimation(loadAnimation);
        // Passes the host activity's local class name, the express code and the number. The first
        // callback handles the reply and the second handles errors.
        DataMgr1.getInstance().findExpressNo(getActivity().getLocalClassName(), info.getExpressCode(), info.getExpressNo(), new Action1<Object>() {
            @Override
            public void call(Object response) {
                // Only a LinkedHashMap reply is processed. Any other reply type leaves the loading
                // views as they are.
                if (response instanceof LinkedHashMap) {
                    result = new ResultExpress();
                    LinkedHashMap map = (LinkedHashMap) response;
                    // Each optional section of the reply is copied into result only when its key
                    // is present. Missing sections leave the matching getter null.
                    if (map.containsKey("GetWuliu_phone")) {
                        ArrayList GetWuliu_phone = (ArrayList) map.get("GetWuliu_phone");
                        result.setGetWuliu_phone(GetWuliu_phone);
                    }
                    if (map.containsKey("GetStatus")) {
                        LinkedHashMap GetStatus = (LinkedHashMap) map.get("GetStatus");
                        String position = (String) GetStatus.get("position");
                        String record = (String) GetStatus.get("record");
                        String status = (String) GetStatus.get("status");
                        ResultExpress.GetStatusBean getStatusBean = new ResultExpress.GetStatusBean();
                        getStatusBean.setPosition(position);
                        getStatusBean.setRecord(record);
                        getStatusBean.setStatus(status);
                        result.setGetStatus(getStatusBean);
                    }
                    if (map.containsKey("shixiao")) {
                        result.setShixiao((String) map.get("shixiao"));
                    }
                    if (map.containsKey("shop")) {
                        LinkedHashMap shop = (LinkedHashMap) map.get("shop");
                        // String.valueOf turns a missing id into the text "null" and a number into
                        // its decimal text. The plain String casts keep null instead.
                        String collect_shop_id = String.valueOf(shop.get("collect_shop_id"));
                        String collect_home_shop_id = String.valueOf(shop.get("collect_home_shop_id"));
                        String collect_shop_name = (String) shop.get("collect_shop_name");
                        String deliver_shop_name = (String) shop.get("deliver_shop_name");
                        String deliver_home_shop_id = String.valueOf(shop.get("deliver_home_shop_id"));
                        String deliver_shop_id = String.valueOf(shop.get("deliver_shop_id"));
                        ResultExpress.ShopBean shopBean = new ResultExpress.ShopBean();
                        shopBean.setCollect_shop_id(collect_shop_id);
                        shopBean.setCollect_home_shop_id(collect_home_shop_id);
                        shopBean.setCollect_shop_name(collect_shop_name);
                        shopBean.setDeliver_shop_name(deliver_shop_name);
                        shopBean.setDeliver_home_shop_id(deliver_home_shop_id);
                        shopBean.setDeliver_shop_id(deliver_shop_id);
                        result.setShop(shopBean);
                    }
                    if (map.containsKey("deliver")) {
                        LinkedHashMap deliver = (LinkedHashMap) map.get("deliver");
                        String deliver_shop_name = (String) deliver.get("deliver_shop_name");
                        String deliver_home_shop_id = String.valueOf(deliver.get("deliver_home_shop_id"));
                        String deliver_shop_phone = (String) deliver.get("deliver_shop_phone");
                        String courier = (String) deliver.get("courier");
                        String courier_phone = String.valueOf(deliver.get("courier_phone"));
                        String deliver_shop_isReg = String.valueOf(deliver.get("deliver_shop_isReg"));
                        String courier_isReg = String.valueOf(deliver.get("courier_isReg"));
                        String isHasVas = String.valueOf(deliver.get("isHasVas"));
                        String isHasLatestLocation = String.valueOf(deliver.get("isHasLatestLocation"));
                        ResultExpress.DeliverBean deliverBean = new ResultExpress.DeliverBean();
                        deliverBean.setDeliver_shop_name(deliver_shop_name);
                        deliverBean.setDeliver_home_shop_id(deliver_home_shop_id);
                        deliverBean.setDeliver_shop_phone(deliver_shop_phone);
                        deliverBean.setCourier(courier);
                        deliverBean.setCourier_phone(courier_phone);
                        deliverBean.setDeliver_shop_isReg(deliver_shop_isReg);
                        deliverBean.setCourier_isReg(courier_isReg);
                        deliverBean.setIsHasVas(isHasVas);
                        deliverBean.setIsHasLatestLocation(isHasLatestLocation);
                        result.setDeliver(deliverBean);
                    }
                    // A reply without GetStatus counts as a failed query, even if other sections
                    // were present.
                    if (result.getGetStatus() != null) {
                        String state = result.getGetStatus().getPosition();
                        // Posts the raw position string. This fragment's own subscriber takes
                        // ExpressInfo, so it does not receive this post.
                        EventBus.getDefault().post(state);
                        tv_status.setVisibility(View.VISIBLE);
                        // Maps the position code to a status label. "sending" and "arrived" share
                        // one label.
                        if ("0".equals(state)) {
                            tv_status.setText("出现异常");
                        } else if ("collected".equals(state)) {
                            //取件
                            tv_status.setText("已取件");
                        } else if ("sending".equals(state) || "arrived".equals(state)) { // 关键字  运送中
                            tv_status.setText("运送中");
                        } else if ("delivering".equals(state)) {
                            tv_status.setText("派送中");
                        } else if ("signed".equals(state)) {
                            tv_status.setText("已签收");
                        } else if ("question".equals(state)) {

                            // Problem states get the same label style, but tinted yellow with a
                            // span over the whole text.
                            SpannableString spanString = new SpannableString("疑难件");
                            int color = getResources().getColor(R.color.yellow);
                            ForegroundColorSpan span = new ForegroundColorSpan(color);
                            spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tv_status.setText(spanString);

                        } else if ("retention".equals(state)) {

                            SpannableString spanString = new SpannableString("滞留件");
                            int color = getResources().getColor(R.color.yellow);
                            ForegroundColorSpan span = new ForegroundColorSpan(color);
                            spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tv_status.setText(spanString);
                        } else {
                            // An unknown position code hides the status line and still shows the
                            // list.
                            tv_status.setVisibility(View.GONE);
                        }

                        // Switches from the loading state to the result state and stops the
                        // spinner started in findexpress.
                        ll_load.setVisibility(View.GONE);
                        ll_load_two.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        view_no_find.setVisibility(View.GONE);
                        rotate_load_two.clearAnimation();

                        // The list is built only from a non-empty entry list. Otherwise the
                        // recycler is shown with whatever adapter it already had.
                        List<String> list = result.getGetWuliu_phone();
                        if (list != null && list.size() != 0) {

                            List<FindResultInfo> infos = new ArrayList<FindResultInfo>();
                            ArrayList<String> templist = new ArrayList<String>();
                            // Reverses the server order, so the last entry shows first. For
                            // example, [A, B, C] becomes [C, B, A].
                            for (int i = 0; i < list.size(); i++) {
                                templist.add(list.get(list.size() - 1 - i));
                            }
                            String shixiao = result.getShixiao();
                            // A non-blank shixiao line is trimmed and placed on top. Continuing
                            // the example, the list becomes [S, C, B, A], and initResultInfo
                            // receives positions 0 to 3.
                            if (!Utility.isBlank(shixiao)) {
                                templist.add(0, shixiao.trim());
                            }
                            for (int i = 0; i < templist.size(); i++) {
                                String str = templist.get(i);
                                infos.add(initResultInfo(str, i));
                            }
                            // A single vertical column is used, so the staggered grid behaves like
                            // a plain vertical list.
                            StaggeredGridLayoutManager slManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(slManager);
                            // The adapter receives the reply and the header info as well as the
                            // items.
                            adapter = new MyItemRecyclerViewAdapter(context, infos, result, info);
                            recyclerView.setAdapter(adapter);
                        }
                        // Saving runs after the list is built, so it sees the same result object.
                        saveDataToDB(result);
                    } else {
                        // A reply with no status section is shown as a failed query.
                        failShow();
                    }
                }
            }
        }, new DataMgr1.HttpErrorImpl() {
            // A transport or server error gets the same failed-query screen.
            @Override
            public void error() {
                failShow();
            }
        });
    }

    /**
     * 对数据保存到DB
     *
     * @param result
     */
    private void saveDataToDB(ResultExpress result) {
        // observeOn moves the subscriber onto a new thread, so the database work and broadcast run
        // off the thread that called saveDataToDB.
        Observable.just(result).observeOn(Schedulers.newThread()).subscribe(new Action1<ResultExpress>() {
            @Override
            public void call(ResultExpress result) {
                ResultExpress.GetStatusBean getstatus = result.getGetStatus();
                List<String> wuliu_phone = result.getGetWuliu_phone();
                // Nothing is saved or broadcast unless the reply had both entries and a status.
                if (wuliu_phone != null && wuliu_phone.size() != 0 && getstatus != null) {
                    String wuliu = "";
                    String lastWuliuTime = "";
                    String state = getstatus.getPosition();
                    String record = getstatus.getRecord();
                    try {
                        // The record splits on spaces into date, time and text. For example, "D T
                        // picked up" gives a lastWuliuTime of "D T" and a wuliu of "pickedup",
                        // because the remaining parts are joined without spaces.
                        if (!Utility.isBlank(record) && record.contains(" ")) {
                            String[] split = record.split(" ");
                            lastWuliuTime = split[0] + " " + split[1];
                            for (int i = 2; i < split.length; i++) {
                                wuliu += split[i];
                            }
                            wuliu = wuliu.trim();
                        }
                    } catch (Exception e) {
                        // A record with only one part after the split throws here. Both values
                        // then stay empty, and the save continues with them.
                        e.printStackTrace();
                    }

                    // Updates the shared info in place, so the broadcast and a first-time save
                    // both carry the new status.
                    info.setLastWuliu(wuliu);
                    info.setLastWuliu_time(lastWuliuTime);
                    info.setStatus(state);
                    info.setIsUpdate("false");
                    // Other screens listening for "change_express" get the updated info.
                    Intent intent = new Intent("change_express");
                    intent.putExtra("expressInfo", info);
                    context.sendBroadcast(intent);
                    KLog.i("发送单号改变广播");

                    // Looks up the row by number and code. An existing row is updated only in its
                    // tracking fields, keeping its other stored values.
                    ExpressInfo expressInfo = DBMgr.getInstance().findExpressInfo(info.getExpressNo(), info.getExpressCode());
                    if (expressInfo != null) {
                        expressInfo.setLastWuliu(wuliu);
                        expressInfo.setLastWuliu_time(lastWuliuTime);
                        expressInfo.setStatus(state);
                        expressInfo.setIsUpdate("false");

                        app.finalDB.update(expressInfo);
                    } else {
                        // A first-time save stores the whole info. The history push below is
                        // skipped when the state is any of the three signed markers.
                        app.finalDB.save(info);
                        if (!"signed".equals(state) && !"签收".equals(state) && !"已签收".equals(state)) {
                            DataMgr.getInstance(context).pushHistoryFindexpress(info.getExpressNo(), info.getExpressCode());
                        }
                    }
                }
            }
        });

    }

    /**
     * Switches to the failed-query state and decides whether to offer the carrier's website link.
     */
    private void failShow() {
        ll_load.setVisibility(View.GONE);
        ll_load_two.setVisibility(View.GONE);
        tv_status.setText("查询失败");
        tv_status.setVisibility(View.VISIBLE);
        view_no_find.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        String express = info.getExpressCode();
        // The link is hidden for a fixed list of codes and for any code that
        // AllInterface.getExpressNoStr maps to a blank name.
        if ("fedexInter".equals(express) || "fedex".equals(express) || "hq".equals(express) || "zy".equals(express)
                || "dy".equals(express) || "wx".equals(express) || "sad".equals(express) || "yc".equals(express)
                || "kr".equals(express) || "city100".equals(express) || "yj".equals(express) || "htwl".equals(express)
                || Utility.isBlank(AllInterface.getExpressNoStr(express))) {
            mFragmentView.findViewById(R.id.ll_findexpress_result_web_express).setVisibility(View.GONE);
        } else {
            // Otherwise the link is labelled with the express name and shown.
            tv_brand.setText(info.getExpressName() + "官网");
            web_express.setVisibility(View.VISIBLE);
        }
        rotate_load_two.clearAnimation();
    }

    /**
     * 检验该itemInfo是否需要显示为sping类型
     *
     * @param wuliuInfo
     * @param position
     * @return
     */
    private FindResultInfo initResultInfo(String wuliuInfo, int position) {
        // Turns one timeline line into an item. A line with a space is split into date, time and
        // text. Markers inside the text then become clickable spans: $ for a branch, # for a
        // courier and @ for a phone number.
        String time = "";
        String date = "";
        String wuliu = "";
        // This local info shadows the fragment field, so info below means the item. The click
        // spans reach the field through FindExpressRessultFragment.this.info.
        FindResultInfo info = new FindResultInfo();
        String detail;
        // A line without a space, such as the shixiao line, keeps its whole text as detail and
        // gets no date or time.
        if (!Utility.isBlank(wuliuInfo) && wuliuInfo.contains(" ")) {
            String[] split = wuliuInfo.split(" ");
            if (split != null) {
                for (int i = 2; i < split.length; i++) {
                    wuliu += split[i];
                }
                wuliu = wuliu.trim();
                time = split[1];
                date = split[0];
                // When the text from Utility.formatDate contains the today or yesterday word, that
                // word replaces the raw date. Otherwise the raw date is kept.
                String today2 = Utility.formatDate(date + " " + time);
                if (today2.contains("今天")) {
                    date = "今天";
                } else {
                    if (today2.contains("昨天")) {
                        date = "昨天";
                    }
                }
            }
            info.setDate(date);
            info.setTime(time);
            info.setContent(wuliu);
            detail = wuliu;
        } else {
            // Here detail is the whole line, so markers are still looked for in it below.
            detail = wuliuInfo;
        }
        // Spans are built only when at least one marker character is present. Otherwise the plain
        // detail becomes the content.
        if (detail.indexOf("$") != -1 || detail.indexOf("#") != -1
                || detail.indexOf("@") != -1) {
            SpannableStringBuilder style = null;
            List<Position> ps;
            try {
                ps = new ArrayList<Position>();
                // Each pass rewrites the leftmost marked token and records its span. Then it
                // repeats until no marker is left. Working left to right keeps earlier offsets
                // valid, because later replacements only change text after them.
                while (true) {
                    int a = detail.indexOf("$");
                    int b = detail.indexOf("#");
                    int c = detail.indexOf("@");
                    if (a == -1 && b == -1 && c == -1) {// 没有找到

                        // All tokens are replaced, so the spans recorded in ps now match offsets
                        // in this final text.
                        style = new SpannableStringBuilder(detail);
                        if (ps.size() != 0) {
                            for (final Position p : ps) {
                                Position pp = p;
                                style.setSpan(
                                        new ClickableSpan() {// 可点击span
                                            @Override
                                            public void updateDrawState(TextPaint ds) {
                                                super.updateDrawState(ds);
                                                // Link text is coloured blue and not underlined.
                                                ds.setColor(Color.parseColor("#006cff"));
                                                ds.setUnderlineText(false);// 下划线
                                            }

                                            @Override
                                            public void onClick(View widget) {
                                                // The type chosen when the Position was recorded
                                                // selects the action: 0 opens a branch page, 1 opens
                                                // a courier page and 2 dials the number.
                                                switch (pp.type) {
                                                    case 0:// 网点
                                                        Utility.onEvent(context, "find_result_wuliu", "type", "网点");
                                                        Intent intent = new Intent(context, LoadWebActivity2.class);
                                                        intent.putExtra("title", "网点主页");
                                                        intent.putExtra("type", "shopMain");
                                                        // The branch page URL carries the express code of
                                                        // the fragment's current info and the branch id
                                                        // taken from the $ token.
                                                        StringBuffer url = new StringBuffer("http://m.parcel-portal.example/express/shopinfo?showtoolbar=0&source=androidc");
                                                        url.append("&brand=").append(FindExpressRessultFragment.this.info.getExpressCode()).append("&id=").append(pp.content);
                                                        intent.putExtra("url", url.toString());
                                                        context.startActivity(intent);
                                                        break;
                                                    case 1:// 快递员
                                                        Utility.onEvent(context, "find_result_wuliu", "type", "快递员");
                                                        String str = pp.content;
                                                        // Splits the packed courier text back apart. Both
                                                        // separators are 14 characters long, which is why
                                                        // the offsets add 14.
                                                        String courier_name = str.substring(0, str.indexOf("-courier_firm-"));
                                                        String courier_phone = str.substring(str.indexOf("-courier_call-") + 14);
                                                        courier_phone = Utility.formatNumber(courier_phone);
                                                        Log.i("iii", "快递员电话：" + courier_phone);
                                                        String courier_code = str.substring(str.indexOf("-courier_firm-") + 14, str.indexOf("-courier_call-"));
                                                        Intent intent2 = new Intent(context, LoadWebActivity2.class);
                                                        intent2.putExtra("type", "courierMain");
                                                        intent2.putExtra("url", Utility.appendCourierUrl(courier_name, courier_phone, FindExpressRessultFragment.this.info.getExpressCode()));
                                                        startActivity(intent2);
                                                        break;
                                                    case 2:// 电话
                                                        Utility.onEvent(context, "call_findresult", "type", "普通电话");
                                                        // The span content is the number itself, passed
                                                        // straight to Utility.callPhone.
                                                        Utility.callPhone(context, pp.content);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }

                                        }, p.startPositon, p.endPosition,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }
                        }
                        break;
                    }

                    // A token without its closing marker, ':' or ',' makes substring throw. The
                    // catch below then shows the remaining text without links.
                    int[] data = new int[3];
                    // Sorting the three indexes puts any -1 first. The loop skips those and
                    // handles only the smallest real index, which is the leftmost marker.
                    data[0] = a;
                    data[1] = b;
                    data[2] = c;
                    Arrays.sort(data);
                    for (int i : data) {
                        if (i != -1) {
                            if (i == a) {
                                // $ $
                                String str = detail.substring(i + 1);
                                // For "at $Hub:42,x$ now", str is "Hub:42,x". The name is "Hub"
                                // and the id is "42", the text between ':' and the first ','.
                                str = str.substring(0, str.indexOf("$"));
                                String express_name = str.substring(0, str.indexOf(":"));
                                String express_id = str.substring(str.indexOf(":") + 1, str.indexOf(","));
                                // j is 3, detail becomes "at Hub now", and the branch span covers
                                // 3 to 6.
                                int j = detail.indexOf("$" + str + "$");// 第一个$字符出现的位置
                                detail = detail.replace("$" + str + "$", express_name);
                                int startPositon = j;
                                int endPosition = startPositon + express_name.length();
                                ps.add(new Position(0, startPositon, endPosition,
                                        express_id));
                                break;
                            }
                            if (i == b) {
                                // 快递员 快递员出现的位置
                                String str = detail.substring(i + 1);
                                // For "#Li:F,139#", courier is "Li", courier_firm is "F" and
                                // courier_call is "139", the text after the last ','.
                                str = str.substring(0, str.indexOf("#"));
                                String courier = str.substring(0, str.indexOf(":"));
                                String courier_firm = str.substring(str.indexOf(":") + 1, str.indexOf(","));
                                String courier_call = str.substring(str.lastIndexOf(",") + 1);

                                // A courier without a number is replaced by the name only and gets
                                // no link.
                                if (!Utility.isBlank(courier_call)) {
                                    //如果当前需要打开快递员Main， 则打开
                                    String meCall = "";
                                    String state = "";
                                    try {
                                        // Reads the delivery section of the fragment field result.
                                        // A missing section throws, the catch logs it, and the
                                        // span is still added.
                                        meCall = result.getDeliver().getCourier_isReg();
                                        String courier_phone = result.getDeliver().getCourier_phone();
                                        state = result.getGetStatus().getPosition();
                                        // Marks this item only if nothing was marked yet, the
                                        // number equals the delivering courier's number,
                                        // courier_isReg is "1" and the parcel is not signed.
                                        if (isShow_position == -1 && courier_call.equals(courier_phone) && "1".equals(meCall) && !"signed".equals(state)) {
                                            isShow_position = position;
                                            // Stores the mark on the item being built, not on the
                                            // fragment's ExpressInfo.
                                            info.setIsShow_position(isShow_position);
                                        }
                                        KLog.i(state + ":isShow_position" + isShow_position);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Packs name, firm and number into one string with fixed
                                    // separators, which onClick later splits apart.
                                    String courier_text = courier + "-courier_firm-"
                                            + courier_firm + "-courier_call-"
                                            + courier_call;

                                    int j = detail.indexOf("#" + str + "#");
                                    int start = j;
                                    int end = start + courier.length();
                                    ps.add(new Position(1, start, end, courier_text));
                                }
                                // The whole #...# token is replaced by the courier name, whether
                                // or not a link was added.
                                detail = detail.replace("#" + str + "#", courier);
                                break;
                            }
                            if (i == c) {
                                // The @ token keeps its inner text and drops only the markers. The
                                // link covers the number part.
                                String str = detail.substring(i + 1);
                                str = str.substring(0, str.indexOf("@"));
                                // For "call @Tel:123@", phone is "123". Without a ':' the whole
                                // inner text becomes the phone.
                                String phone = str.substring(str.indexOf(":") + 1);
                                int j = detail.indexOf("@" + str + "@");
                                detail = detail.replace("@" + str + "@", str);
                                // Here j is 5 and y is 4, so the span covers 9 to 12 in "call
                                // Tel:123".
                                int y = str.indexOf(phone);
                                int startPositon = j + y;
                                int endPosition = startPositon + phone.length();
                                ps.add(new Position(2, startPositon, endPosition,
                                        phone));
                                break;

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // At this point detail already has every earlier token replaced.
                style = new SpannableStringBuilder(detail);
            }
            // Items with markers carry the span. Their content was set earlier from the split
            // text, if the line had a space.
            info.setSpan(style);
        } else {
            // Without markers, the content is overwritten with detail, which equals the split text
            // or the whole line.
            info.setContent(detail);
        }
        return info;
    }

    /**
     * Handles the brand picker started with request code 2. Nothing happens unless the picker
     * returned RESULT_OK and the brand actually changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:      //规则
                    // The chosen brand is read from sh.getRuleExpress(), not from the returned
                    // intent.
                    String brand = sh.getRuleExpress();
                    if (!info.getExpressCode().equals(brand)) {
                        String remak = info.getRemak();
                        String expressNo = info.getExpressNo();
                        Intent intent = new Intent("change_express_brand");
                        intent.putExtra("expressNo", expressNo);
                        intent.putExtra("expressCode", brand);
                        intent.putExtra("old_expressCode", info.getExpressCode());
                        intent.putExtra("remark", remak);
                        // Listeners get the number, the old code, the new code and the remark, so
                        // they can move the entry.
                        context.sendBroadcast(intent);
                        String expressfirmname = AllInterface.getExpressNoStr(brand);
                        int resId = Utility.getExpressLogo(brand);
                        iv.setImageResource(resId);  // 选定快递改变查询结果顶部快递图标

                        // Rows under both codes are deleted before saving, so only one row remains
                        // for this number.
                        DBMgr.getInstance(context).deleteExpressInfo(expressNo, info.getExpressCode());
                        DBMgr.getInstance(context).deleteExpressInfo(expressNo, brand);
                        // The new info keeps only code, name, number, time, user id and remark.
                        // Fields such as the channel start empty.
                        info = new ExpressInfo();
                        info.setExpressCode(brand);
                        info.setExpressName(expressfirmname);
                        info.setExpressNo(expressNo);
                        info.setTime(Utility.getStringDate(""));
                        info.setUserId(sh.getUserId());
                        info.setRemak(remak);
                        // setViewDate sets the icon again from getChannelLogo, after the icon was
                        // set from getExpressLogo above.
                        setViewDate();
                        app.finalDB.save(info);
                        // Re-queries under the new brand, which then saves the tracking fields
                        // through saveDataToDB.
                        findexpress();
                    }
                    break;
            }
        }
    }

    /**
     * Registers with EventBus only while started. onStop unregisters, so events posted while
     * stopped are not received.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-queries when an event carries the same number and code as the shown parcel.
     */
    @Subscribe
    public void onEvent(ExpressInfo event) {
        if (event != null && info != null && event.getExpressNo().equals(info.getExpressNo()) && event.getExpressCode().equals(info.getExpressCode())) {
            findexpress();
        }
    }


    //更改备注
    private void setRemark() {
        // Opens the remark editor for a logged-in user. Without a user id, it opens the login
        // screen instead. Any exception is caught and logged.
        try {
            Utility.onEvent(context, "find_result_write", "type", "查件结果修改备注");

            if (Utility.isBlank(sh.getUserId())) {
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                startActivity(intent);
            } else {
                // One builder is created lazily and reused for later edits. Each call sets fresh
                // remarks and a new submit listener on it.
                if (builder == null) {
                    builder = new ExpressRemarksDialog.Builder(context);
                }
                // The trimmed old remark, or "" when blank, is the baseline that the submit
                // listener compares against.
                dialogremarks = info.getRemak();// 需要修改的备注
                if(Utility.isBlank(dialogremarks)){
                    dialogremarks = "";
                }else{
                    dialogremarks = dialogremarks.trim();
                }
                builder.setRemarks(dialogremarks);
                builder.setSubmitClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String new_remark = builder.getRemarks();
                        // Only a changed remark is saved to the database, sent to DataMgr and
                        // broadcast. The dialog closes in either case.
                        if (!dialogremarks.equals(new_remark)) {
                            info.setRemak(new_remark);
                            app.finalDB.update(info); //更新DB
                            DataMgr.getInstance(context).setExpressremark(info.getExpressCode(), info.getExpressNo(), new_remark);
                            Intent i = new Intent("change_express");
                            i.putExtra("expressInfo", info);
                            context.sendBroadcast(i);
                            LogUtil.i(TAG, "发送单号改变广播,修改单号备注");

                            // Redraws the header with the same two layouts as setViewDate, so
                            // clearing the remark restores the add-remark prompt.
                            if (!Utility.isBlank(info.getRemak())) {
                                tv_order.setText(new_remark);
                                iv_order.setVisibility(View.VISIBLE);
                                tv_remark.setText(info.getExpressName() + " " + info.getExpressNo());
                                iv_remark.setVisibility(View.GONE);
                            } else {
                                tv_order.setText(info.getExpressName() + " " + info.getExpressNo());
                                iv_order.setVisibility(View.GONE);
                                tv_remark.setText("添加备注");
                                iv_remark.setVisibility(View.VISIBLE);
                            }
                        }
                        builder.dimiss();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One clickable range in an item's text. startPositon is inclusive and endPosition is
     * exclusive, as passed to setSpan. type is 0 for a branch, 1 for a courier and 2 for a phone.
     * content holds the id, the packed courier text or the number.
     */
    private static class Position {
        private int startPositon;
        private int endPosition;
        private int type;
        private String content;

        private Position(int type, int startPositon, int endPosition,
                         String content) {
            super();
            this.startPositon = startPositon;
            this.endPosition = endPosition;
            this.type = type;
            this.content = content;
        }

    }


}
