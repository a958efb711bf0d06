/*
 * Shows a list of orders that can be filtered by state from a title drop-down, opened for details,
 * or switched into a multi-select mode for deleting orders. Fetched orders are kept twice:
 * list_all holds every order from the last fetch, and list holds the rows currently shown, which
 * each filter rebuilds from list_all. Selection mode is entered through the right title action in
 * rightImgClick2 and is tracked in del_list and the adapter's flag. It is left through
 * deleteLayoutDismiss, by the confirm icon, the cancel button or the Back key. A row opened in
 * normal mode is remembered by index, so onActivityResult can mark that order canceled in both
 * lists.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.OrderListAdapter;
import com.allanor.kuaidi.okhttp.entity.ResultOrderInfo;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class OrderListActivity extends TopBaseActivity {
    /**
     * Rows currently displayed; each title filter rebuilds them from list_all, and a successful
     * delete trims them.
     */
    private List<ResultOrderInfo> list = new ArrayList<>();
    /**
     * Every order from the last successful fetch. Filters read from it, and cancel and delete
     * results are applied to it too, so later filters stay consistent.
     */
    private List<ResultOrderInfo> list_all = new ArrayList<>();
    private ListView lv;
    private OrderListAdapter adapter;
    private LinearLayout nofind;
    private View title1;
    private View title2;
    private ImageView sure;
    private TextView selectnumber;
    private TextView del;
    private View line;
    private ViewGroup delete_cancel_layout;
    private ViewGroup delete;
    private Button cancel;
    /**
     * Orders picked in selection mode. They are passed to the adapter to mark rows and are sent as
     * they are to the delete request; every way out of selection mode clears them.
     */
    private ArrayList<ResultOrderInfo> del_list = new ArrayList<>();
    private MyPopupWindow popupwindow;
    /**
     * Index, within the displayed list, of the row last opened in details; onActivityResult uses
     * it to find the order to mark canceled.
     */
    private int positon = 0;
    /**
     * In selection mode a tap toggles the row in del_list; otherwise it opens the order details,
     * expecting a result under request code 1.
     */
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ResultOrderInfo data = (ResultOrderInfo) parent.getItemAtPosition(position);
            if (adapter.isFlag()) {
                boolean flag = false;
                // Whether the row is already picked is decided by matching order numbers, not by
                // object identity.
                for (ResultOrderInfo resultOrderInfo : del_list) {
                    if (data.getOrder_number().equals(resultOrderInfo.getOrder_number())) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    del_list.remove(data);
                } else {
                    del_list.add(data);
                }
                // Redraws the rows in selection mode with the updated picks.
                adapter.setList(null, del_list, true);
                selectnumber.setText("已选" + del_list.size() + "项");
                // When every row is picked, the toggle offers deselect-all, otherwise select-all;
                // for example, 3 of 3 rows picked shows the deselect label.
                if (del_list.size() == parent.getCount()) {
                    del.setText("全不选");
                } else {
                    del.setText("全选");
                }
                // A red background marks the delete button as usable and gray marks an empty
                // selection, though the delete click handler also ignores an empty list.
                if (del_list.size() > 0) {
                    delete.setBackgroundResource(R.drawable.selector_red);
                } else {
                    delete.setBackgroundResource(R.drawable.shape_gray);
                }

            } else {
                // Remembered so the result from the details screen can be applied to this row.
                positon = position;
                String order = data.getOrder_number();
                Intent intent = new Intent();
                intent.putExtra("order", order);
                intent.setClass(context, OrderDetailsActivity.class);
                // Request code 1 is the only one onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        }
    };

    @Override
    protected int getLayoutID() {
        return R.layout.act_order_list;
    }

    @Override
    protected String getTopTitle() {
        return "我的订单";
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        lv = (ListView) findViewById(R.id.lv_sendexpress_history);
        nofind = (LinearLayout) findViewById(R.id.ll_sendhis_nofind);
        title1 = findViewById(R.id.sendhistory_title1);
        title2 = findViewById(R.id.top_layout2);
        sure = (ImageView) findViewById(R.id.top_layout2_leftImg);
        selectnumber = (TextView) findViewById(R.id.top_layout2_text);
        del = (TextView) findViewById(R.id.top_layout2_noSelected);
        line = findViewById(R.id.v_sendhistory_line);
        delete_cancel_layout = (ViewGroup) findViewById(R.id.sendexpress_delete_cancel_layout);
        delete = (ViewGroup) findViewById(R.id.sendexpress_delete);
        cancel = (Button) findViewById(R.id.sendexpress_cancel);
    }

    @Override
    protected void setViews() {
        super.setViews();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLayoutDismiss();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle's current label decides the action, so every path that changes the
                // selection must keep this text in step with del_list.
                String txt = "" + ((TextView) v).getText();
                if ("全选".equals(txt)) {
                    del_list.clear();
                    // Picks every row the adapter currently holds, that is the filtered rows, not
                    // all of list_all.
                    del_list.addAll(adapter.getList());
                    adapter.setList(null, del_list, true);
                    selectnumber.setText("已选" + del_list.size() + "项");
                    del.setText("全不选");
                    // With no rows shown the count stays 0 and the button stays gray.
                    if (del_list.size() != 0) {
                        delete.setBackgroundResource(R.drawable.selector_red);
                    }
                } else if ("全不选".equals(txt)) {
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
                // delete() repeats this check with a toast; here an empty selection is simply
                // ignored.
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
        lv.setOnItemClickListener(clickListener);
        // title_down is the arrow beside the title that titleClick turns up and down.
        title_down.setVisibility(View.VISIBLE);
        // Starts with an adapter over the still-empty list in normal mode; getOrderList replaces
        // it once orders arrive.
        adapter = new OrderListAdapter(context, list, false);
        lv.setAdapter(adapter);
        getOrderList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the details screen opened by a row tap is treated as a
        // cancellation.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<ResultOrderInfo> pList = adapter.getList();
            // The stored index is checked against the current row count, because the list may have
            // been refiltered or trimmed since the tap.
            if (adapter.getCount() > positon) {
                ResultOrderInfo info = pList.get(positon);
                // The same order in list_all is put back at its own index, so the full list keeps
                // its order.
                if (list_all.contains(info)) {
                    int position = list_all.indexOf(info);
                    list_all.remove(position);
                    info.setOrder_state("canceled");
                    list_all.add(position, info);
                }
                // Marks the displayed entry too; notifyDataSetChanged redraws it.
                info.setOrder_state("canceled");
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the orders under this screen's TAG and rebuilds both lists from the reply, with a
     * progress dialog shown meanwhile.
     */
    public void getOrderList() {
        DataMgr1.showProgressDialog(context, "加载中...", true);
        DataMgr1.getInstance().orderList(TAG, new Action1<List<ResultOrderInfo>>() {
            @Override
            public void call(List<ResultOrderInfo> resultOrderInfos) {
                // Both lists are cleared first, so a refetch never duplicates rows.
                list_all.clear();
                list.clear();
                if (resultOrderInfos == null || resultOrderInfos.size() == 0) {
                    right_text.setVisibility(View.GONE);//没有订单不显示删除按钮

                } else {
                    list.addAll(resultOrderInfos);
                    list_all.addAll(resultOrderInfos);
                    // A fresh adapter is built and set, and the field is reassigned, so every
                    // later handler works with this adapter.
                    adapter = new OrderListAdapter(context, list, false);
                    lv.setAdapter(adapter);
                }
            }
        }, new DataMgr1.HttpErrorImpl() {
            @Override
            public void error() {
                right_text.setVisibility(View.GONE);//异常没有订单不显示删除按钮
                nofind.setVisibility(View.VISIBLE);
                right_text.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the picked orders for deletion. On success it removes them from both lists and resets
     * the selection labels while staying in selection mode.
     */
    public void delete() {
        if (del_list == null || del_list.size() == 0) {
            Utility.showToast(context, "请选择需要删除的订单！");
            return;
        }
        DataMgr1.showProgressDialog(context, "订单删除中...", true);
        // Only a success callback is passed here.
        DataMgr1.getInstance().orderDelete(TAG, del_list, new Action1<String>() {
            @Override
            public void call(String s) {
                Utility.showToast(OrderListActivity.this, "删除成功!");
                // Removed from both lists, so switching filters later cannot bring deleted orders
                // back.
                list.removeAll(del_list);
                adapter.setList(list, del_list, true);
                list_all.removeAll(del_list);
                del_list.clear();
                selectnumber.setText("已选0项");
                // With no orders left, the select-all toggle and the delete entry are hidden.
                if (list.size() == 0) {
                    del.setVisibility(View.GONE);
                    right_text.setVisibility(View.GONE);
                } else {
                    del.setText("全选");
                }
                delete.setBackgroundResource(R.drawable.shape_gray);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the selection title bar is showing, Back leaves selection mode instead of closing
        // the screen; returning true consumes the key.
        if (title2.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            deleteLayoutDismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns to normal mode: swaps the title bars back, hides the bottom delete/cancel bar and
     * the divider, drops the selection and redraws the rows without selection marks.
     */
    private void deleteLayoutDismiss() {
        title2.setVisibility(View.GONE);
        title1.setVisibility(View.VISIBLE);
        delete_cancel_layout.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        del_list.clear();
        adapter.setList(list, del_list, false);
    }

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    /**
     * Shows the state filter below the normal title bar, creating the pop-up on first use and
     * reusing it afterwards.
     */
    @Override
    protected void titleClick() {
        super.titleClick();
        if (popupwindow == null) {
            final String[] data = {"已受理", "已取消", "已拒绝", "全部"};
            // Menu positions map to getTypeData types: 0 to 1 (accepted), 1 to 4 (canceled), 2 to
            // 3 (rejected), and 3 shows list_all unfiltered.
            popupwindow = new MyPopupWindow(context, data, 0.4f, 1, 3, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<ResultOrderInfo> orderlist;
                    switch (position) {
                        case 0:
                            // Each filter starts again from list_all, so filters never stack;
                            // choosing rejected after canceled still scans every order.
                            list.clear();
                            orderlist = getTypeData(list_all, 1);
                            list.addAll(orderlist);
                            // An empty result shows the empty-state view and hides the delete
                            // entry.
                            if (list.size() == 0) {
                                nofind.setVisibility(View.VISIBLE);
                                right_text.setVisibility(View.GONE);
                            } else {
                                nofind.setVisibility(View.GONE);
                                right_text.setVisibility(View.VISIBLE);
                            }
                            // The selection is kept, but the adapter is put back in normal mode.
                            adapter.setList(list, del_list, false);
                            break;
                        case 1:
                            list.clear();
                            orderlist = getTypeData(list_all, 4);
                            list.addAll(orderlist);
                            if (list.size() == 0) {
                                nofind.setVisibility(View.VISIBLE);
                                right_text.setVisibility(View.GONE);
                            } else {
                                nofind.setVisibility(View.GONE);
                                right_text.setVisibility(View.VISIBLE);
                            }
                            adapter.setList(list, del_list, false);
                            break;
                        case 2:
                            list.clear();
                            orderlist = getTypeData(list_all, 3);
                            list.addAll(orderlist);
                            if (list.size() == 0) {
                                nofind.setVisibility(View.VISIBLE);
                                right_text.setVisibility(View.GONE);
                            } else {
                                nofind.setVisibility(View.GONE);
                                right_text.setVisibility(View.VISIBLE);
                            }
                            adapter.setList(list, del_list, false);
                            break;
                        case 3:
                            list.clear();
                            list.addAll(list_all);
                            if (list.size() == 0) {
                                nofind.setVisibility(View.VISIBLE);
                                right_text.setVisibility(View.GONE);
                            } else {
                                nofind.setVisibility(View.GONE);
                                right_text.setVisibility(View.VISIBLE);
                            }
                            adapter.setList(list, del_list, false);
                            break;
                        default:
                            break;
                    }
                    // The chosen label becomes the title and is marked checked for the next
                    // opening.
                    win_title.setText(data[position]);
                    popupwindow.setChenkedID(position);
                    popupwindow.dismiss();
                }
            });
            popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    title_down.setImageResource(R.mipmap.icon_arrow_down);
                }
            });
        }
        popupwindow.showAsDropDown(title1, 0, 0);
        // The arrow points up while the pop-up is open; the dismiss listener turns it back down.
        title_down.setImageResource(R.mipmap.icon_arrow_up);
    }

    @Override
    protected String getRightText() {
        return "删除";
    }

    /**
     * Enters selection mode from the right title action: it shows the selection title bar and the
     * bottom bar, resets the count and toggle labels, and redraws the rows with selection marks.
     */
    @Override
    protected void rightImgClick2() {
        super.rightImgClick2();
        title2.setVisibility(View.VISIBLE);
        delete_cancel_layout.setVisibility(View.VISIBLE);
        title1.setVisibility(View.GONE);
        selectnumber.setText("已选0项");
        del.setText("全选");
        del.setVisibility(View.VISIBLE);
        adapter.setList(null, del_list, true);
    }

    /**
     * 获取分类的订单信息
     *
     * @param array 全部订单
     * @param type  1:已受理 ，3：已拒绝 ，4：已取消
     * @return 符合分类的订单
     */
    private ArrayList<ResultOrderInfo> getTypeData(List<ResultOrderInfo> array, int type) {
        // A new list is returned on every call. It is empty for null or empty input, and for any
        // type other than 1, 3 or 4.
        ArrayList<ResultOrderInfo> arrayList = new ArrayList<>();
        if (array == null || array.size() == 0) {
            return arrayList;
        }

        switch (type) {
            case 1:
                for (ResultOrderInfo info : array) {
                    // Type 1 covers two states, pickup and dealed.
                    if ("pickup".equals(info.getOrder_state()) || "dealed".equals(info.getOrder_state())) {
                        arrayList.add(info);
                    }
                }
                break;
            case 3:
                for (ResultOrderInfo info : array) {
                    if ("rejected".equals(info.getOrder_state())) {
                        arrayList.add(info);
                    }
                }
                break;
            case 4:
                for (ResultOrderInfo info : array) {
                    if ("canceled".equals(info.getOrder_state())) {
                        arrayList.add(info);
                    }
                }
                break;
        }

        return arrayList;
    }
}
