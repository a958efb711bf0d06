/*
 * Lists tracked shipments, each row showing a logo, the remark or name plus number, the latest
 * tracking text, and either the last update time or, in selection mode, a checkmark for membership
 * in del_list. setData swaps in new data on the UI thread. When type is "unsigned", it regroups
 * the items into those with status "delivering" and all others, each group led by a String header
 * row with its count. getView draws String entries as header rows and every other entry as a
 * shipment row, using the context, dataList and inflater fields from MyBaseAdapter.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FindExpressRuleAdapter extends MyBaseAdapter {
    private List<ExpressInfo> del_list;
    private boolean isShow;
    /**
     * Read inside setData's Runnable, so it must be set before the posted update runs for the
     * "unsigned" grouping to apply.
     */
    private String type;

    public FindExpressRuleAdapter(Activity context, List<?> dataList, List<ExpressInfo> del_list, boolean isShow) {
        super(context, dataList);
        this.del_list = del_list;
        this.isShow = isShow;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * If list is null the current rows stay, but del_list and isShow are still replaced and the
     * view is refreshed.
     */
    public synchronized void setData(final List<ExpressInfo> list, ArrayList<ExpressInfo> del_list, boolean isShow) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                if (list != null) {
                    // Example: statuses delivering, in_transit, delivering give [header with 2,
                    // first, third, header with 1, second]; headers appear even for an empty
                    // group, and entries that are not ExpressInfo are dropped.
                    if ("unsigned".equals(type)) {
                        List<ExpressInfo> one = new ArrayList<ExpressInfo>();
                        List<ExpressInfo> two = new ArrayList<ExpressInfo>();
                        for (int i = 0; i < list.size(); i++) {
                            Object object = list.get(i);
                            if (object instanceof ExpressInfo) {
                                ExpressInfo item = (ExpressInfo) object;
                                String status = item.getStatus();
                                if ("delivering".equals(status)) {//派送中
                                    one.add(item);
                                } else {//其他在途件
                                    two.add(item);
                                }
                            }
                        }
                        ArrayList<Object> listSum = new ArrayList<Object>();
                        listSum.add("今日将派送：" + one.size() + "件");
                        listSum.addAll(one);
                        listSum.add("其他在途件：" + two.size() + "件");
                        listSum.addAll(two);
                        dataList = listSum;
                    } else {
                        dataList = list;
                    }
                }
                FindExpressRuleAdapter.this.del_list = del_list;
                FindExpressRuleAdapter.this.isShow = isShow;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView view2;
        Object object = getItem(position);
        // The String header rows made by setData become plain text rows.
        if (object instanceof String) {
            view2 = (TextView) inflater.inflate(R.layout.item_findexpress_text, parent, false);
            view = view2;
            view2.setText(object.toString());
        } else {
            // A new view is inflated per call, so icons and visibilities start from the layout
            // defaults each time.
            view = inflater.inflate(R.layout.item_findexpress, parent, false);
            TextView tv_remark = (TextView) view.findViewById(R.id.tv_findexpress_rule_item_remark);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_findexpress_rule_item_time);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_findexpress_rule_item);
            ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_findexpress_rule_item_selected);
            ImageView iv_notify = (ImageView) view.findViewById(R.id.iv_findexpress_rule_notify_item);
            TextView tv_md5 = (TextView) view.findViewById(R.id.tv_findexpress_rule_item_md5);
            ExpressInfo item = (ExpressInfo) getItem(position);
            if (item != null) {
                String remak = item.getRemak();
                if (!Utility.isBlank(remak))
                    remak = remak.trim();
                // In selection mode the time is hidden and the checkmark shows; the labeled break
                // stops at the first del_list entry with the same number and code, and rows
                // without a match keep the layout's default image.
                find:
                if (isShow) {
                    iv_selected.setVisibility(View.VISIBLE);
                    tv_time.setVisibility(View.GONE);
                    if (del_list != null && del_list.size() != 0) {
                        for (ExpressInfo e : del_list) {
                            if (e.getExpressNo().equals(item.getExpressNo()) && e.getExpressCode().equals(item.getExpressCode())) {
                                iv_selected.setImageResource(R.mipmap.qrcode_icon_selected);
                                break find;
                            }
                        }
                    }
                } else {
                    iv_selected.setVisibility(View.GONE);
                    // The last update time is shown only when formatting yields non-blank text.
                    String time = Utility.FormatTime(item.getLastWuliu_time());
                    if (!Utility.isBlank(time)) {
                        tv_time.setText(time);
                        tv_time.setVisibility(View.VISIBLE);
                    }else{
                        tv_time.setVisibility(View.GONE);
                    }
                }
                String code = item.getExpressCode();
                String order_number = item.getExpressNo();
                String expressName;
                // When no name is stored, one is derived from the tracking number.
                if (!Utility.isBlank(item.getExpressName()))
                    expressName = item.getExpressName();
                else
                    expressName = AllInterface.getExpressNoStr(item.getExpressNo());
                // A non-blank remark replaces the "name  number" label.
                if (!Utility.isBlank(remak))
                    tv_remark.setText(remak);
                else
                    tv_remark.setText(expressName + "  " + order_number);
                String lastWuliu = item.getLastWuliu();
                // The latest tracking text wins; without it, a signed status in any of its three
                // spellings shows the signed label, and otherwise the line is hidden.
                if (!Utility.isBlank(lastWuliu)) {
                    tv_md5.setText(lastWuliu);
                    tv_md5.setVisibility(View.VISIBLE);
                } else {
                    String status = item.getStatus();
                    if (status.equals("signed") || status.equals("签收") || "已签收".equals(status)) {
                        tv_md5.setText("已签收");
                        tv_md5.setVisibility(View.VISIBLE);
                    } else {
                        tv_md5.setVisibility(View.GONE);
                    }
                }
                // The logo's tag "code_number" identifies the shipment from the view.
                iv.setTag(code + "_" + order_number);
                String isUpdate = item.getIsUpdate();
                // The update marker is only ever turned on here; other rows keep the layout
                // default.
                if ("true".equals(isUpdate)) {
                    iv_notify.setVisibility(View.VISIBLE);
                }
                String from_str = item.getFromChannel();
                // The logo depends on both the source channel and the courier code.
                int value = Utility.getChannelLogo(from_str, code);
                iv.setImageResource(value);
            }
        }
        return view;
    }

    public boolean isShow() {
        return isShow;
    }

    public ArrayList<ExpressInfo> getList() {
        // Returns dataList with an unchecked cast; in "unsigned" mode the list also holds the
        // String header rows.
        return (ArrayList<ExpressInfo>) dataList;
    }
}
