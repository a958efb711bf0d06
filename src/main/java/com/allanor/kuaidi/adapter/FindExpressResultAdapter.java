/*
 * Turns a list of tracking-history strings, each expected as "date time text", into list rows with
 * a date, an hour:minute time, a status icon and detail text. getSpannable strips $…$, #…# and @…@
 * markers from the text and makes the parts they wrapped clickable. A click either posts a Message
 * to the supplied Handler (what 7 for a branch, 9 for a courier) or dials a number. While spans
 * are built, the first row whose courier phone matches the delivering courier in deliver_info,
 * with courier_isReg "1", is remembered in isShow_position and inflated with an expanded layout
 * carrying location, urge and value-added-service buttons. Every row passes long presses and
 * horizontal drags to the FindExpressResultAdapterCallback.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.CourierWhereActivtiy;
import com.allanor.kuaidi.activity.FindExpressResultActivity;
import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FindExpressResultAdapter extends BaseAdapter {
    private List<String> data_list;
    private Activity context;
    /**
     * When true, the row at start_position shows the exception icon instead of the success icon.
     */
    private boolean flag = false;
    /**
     * These deliver_* values are copied from deliver_info in the constructor and compared as
     * strings, so only the exact value "1" enables the registered-courier match, the location
     * button and the service button.
     */
    private String deliver_courier_phone = "";
    private String deliver_courier_isReg = "";
    private String deliver_courier_isHasVas = "0";
    private String deliver_courier_isHasLatestLocation = "0";
    /**
     * These point at the buttons of the most recently inflated expanded row; setViewListener
     * attaches its click handlers to whatever they hold at that moment.
     */
    private ViewGroup vg_location, vg_urge, vg_deliving;
    /**
     * x is set on ACTION_DOWN and ux on each ACTION_MOVE; as adapter fields they are shared by
     * every row.
     */
    private float x, ux;// 滑动时的x值
    /**
     * Message.what codes sent to handler when a branch (7) or courier (9) span is tapped; the
     * handler's owner must switch on the same values.
     */
    private final int BUILDER_SHOW = 7;
    private final int BUILDER_COURIER_SHOW = 9;
    /**
     * -1 means no row is expanded yet; getSpannable sets it only while it is still -1, so at most
     * one row, the first matching one it processes, gets the expanded layout.
     */
    private int isShow_position = -1;
    /**
     * Row that receives the exception/success icon; getView moves it to 1 once it meets an entry
     * without a date/time prefix, and the change stays for later calls.
     */
    private int start_position = 0;
    Handler handler;

    public FindExpressResultAdapter(Activity context, List<String> data_list, boolean flag, JSONObject deliver_info,
                                    Handler handler, FindExpressResultAdapterCallback cb) {
        this.context = context;
        isShow_position = -1;
        start_position = 0;
        this.flag = flag;
        this.handler = handler;
        mAdapterCallback = cb;
        this.data_list = data_list;
        // Without deliver_info the defaults stay, so the location and service buttons remain
        // hidden and no row can match; optString yields an empty string for a missing key, which
        // also counts as not "1".
        if (deliver_info != null) {
            this.deliver_courier_isReg = deliver_info.optString("courier_isReg");
            this.deliver_courier_phone = deliver_info.optString("courier_phone");
            this.deliver_courier_isHasVas = deliver_info.optString("isHasVas");
            this.deliver_courier_isHasLatestLocation = deliver_info.optString("isHasLatestLocation");
        }
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public String getItem(int arg0) {
        return data_list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, as entries have no stable key.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String str = getItem(position);
        String wuliu = "";
        String wuliu_time = "";
        String wuliu_date = "";
        String wuliuTime = "";
        // Example: "D 12:34:56 Left  hub" gives date "D", time "12:34:56" and detail "Lefthub",
        // because the remaining words are concatenated without the spaces between them.
        if (!Utility.isBlank(str) && str.contains(" ")) {
            String[] str_arr = str.split(" ");
            if (str_arr != null) {
                for (int i = 2; i < str_arr.length; i++) {
                    wuliu = wuliu + str_arr[i];
                }
                wuliu = wuliu.trim();
                wuliu_time = str_arr[1];
                wuliu_date = str_arr[0];
                wuliuTime = wuliu_date + " " + wuliu_time;
                // formatDate receives "date time"; when its output contains the today or yesterday
                // label, that label replaces the raw date in the date column.
                String today2 = Utility.formatDate(wuliuTime);
                if (today2.contains("今天"))
                    wuliu_date = "今天";
                else if (today2.contains("昨天")) {
                    wuliu_date = "昨天";
                }
                // Cuts at the last colon, so "12:34:56" becomes "12:34".
                wuliu_time = wuliu_time.substring(0, wuliu_time.lastIndexOf(":"));//取出时间分
            }
        } else {
            // Without a space there is no date/time prefix: the whole string becomes the detail,
            // the time stays empty (so the icon below becomes icon_shixiao) and start_position
            // moves to 1.
            wuliu = str;
            start_position = 1;
        }
        String old_detail = wuliu;//原始的物流字符串
        SpannableStringBuilder style = null;
        // Spans are built only when a marker character is present; otherwise style stays null and
        // the raw text is shown.
        if (wuliu.indexOf("$") != -1 || wuliu.indexOf("#") != -1 || wuliu.indexOf("@") != -1) {
            // This runs before the layout choice because getSpannable may set isShow_position to
            // this very position.
            style = getSpannable(old_detail, position);
        }
        View contentView = null;
        // In the expanded layout, the location button and its divider need isHasLatestLocation
        // "1", and the service button and its divider need isHasVas "1"; the urge button keeps the
        // layout's visibility.
        if (isShow_position == position) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_findexpress_result1, parent, false);
            vg_location = (ViewGroup) contentView.findViewById(R.id.item_findexpressResult_location);
            vg_urge = (ViewGroup) contentView.findViewById(R.id.item_findexpressResult_ugar);
            vg_deliving = (ViewGroup) contentView.findViewById(R.id.item_findexpressResult_deliving);
            View line1 = contentView.findViewById(R.id.item_findexpressResult_line1);
            View line2 = contentView.findViewById(R.id.item_findexpressResult_line2);
            if (!"1".equals(deliver_courier_isHasLatestLocation)) {
                line1.setVisibility(View.GONE);
                vg_location.setVisibility(View.GONE);
            }
            if (!"1".equals(deliver_courier_isHasVas)) {
                line2.setVisibility(View.GONE);
                vg_deliving.setVisibility(View.GONE);
            }
            // Must run after the vg_ fields are assigned here, since it binds to their current
            // values.
            setViewListener();
        } else {
            // A fresh view is inflated on every call, so each row starts from its layout's default
            // icon and visibility.
            contentView = LayoutInflater.from(context).inflate(R.layout.findexpress_result_item, parent, false);
        }
        LinearLayout ll_root = (LinearLayout) contentView.findViewById(R.id.ll_findexpress_result_item);
        TextView tv_result_time = (TextView) contentView.findViewById(R.id.tv_findexpress_result_time);
        TextView tv_result_date = (TextView) contentView.findViewById(R.id.tv_findexpress_result_date);
        TextView tv_result_detail = (TextView) contentView.findViewById(R.id.tv_findexpress_result_detail);
        ImageView iv_result_state = (ImageView) contentView.findViewById(R.id.iv_findexpress_resultstate);
        if (position == start_position) {
            if (flag) {
                iv_result_state.setImageResource(R.mipmap.icon_result_exception);
            } else {
                iv_result_state.setImageResource(R.mipmap.icon_success);
            }
        }
        try {
            // A missing time overrides any icon set just above.
            if (Utility.isBlank(wuliu_time)) {
                iv_result_state.setImageResource(R.mipmap.icon_shixiao);
            }
            tv_result_time.setText(wuliu_time);
            tv_result_date.setText(wuliu_date);
            if (style != null) {
                //使文本中的链接可以点击,否则不会响应
                tv_result_detail.setMovementMethod(new LinkMovementMethod());
                tv_result_detail.setText(style);
                // The tag keeps the original "date time" plus the displayed text (markers already
                // stripped when spans exist), so whoever handles the long press can read the whole
                // entry from the view.
                ll_root.setTag(wuliuTime + " " + tv_result_detail.getText());
                // LinkMovementMethod makes the TextView focusable; turning focus off again lets
                // the row itself keep receiving touches and long presses.
                tv_result_detail.setFocusable(false);
                tv_result_detail.setFocusableInTouchMode(false);
            } else {
                tv_result_detail.setText(wuliu);
                ll_root.setTag(wuliuTime + " " + wuliu);
            }
            ll_root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mAdapterCallback != null) {
                        mAdapterCallback.onClick(v);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            ll_root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            x = event.getX();// 获取第一次触摸的位置
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            ux = event.getX();// 获取触摸时候的位置
                            // This fires on every move event past 20 px, so one drag can call
                            // onTouch many times; x - ux > 20 means the finger moved left, < -20
                            // means right.
                            if (x - ux > 20) {
                                if (mAdapterCallback != null) {
                                    mAdapterCallback.onTouch(v, true);// 向左滑动
                                }
                            }
                            if (x - ux < -20) {
                                if (mAdapterCallback != null) {
                                    mAdapterCallback.onTouch(v, false);
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Not consuming the touch lets the view's own handling, including the
                    // long-click listener, still run.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return contentView;
    }

    /**
     * Repeatedly finds the earliest remaining marker, replaces the whole marker text with its
     * visible part and records the span range in the updated string, then builds the
     * SpannableStringBuilder with one ClickableSpan per range. Working left to right keeps
     * recorded offsets valid, since later replacements only change text after earlier spans. A
     * malformed marker (no closing character, colon or comma) throws inside the try, and the
     * method returns null, so getView falls back to the raw text.
     */
    private SpannableStringBuilder getSpannable(String detail, final int position) {
        SpannableStringBuilder style = null;
        try {
            final List<Position> ps = new ArrayList<Position>();
            boolean bool = true;
            while (bool) {
                int first = detail.indexOf("$");
                int second = detail.indexOf("#");
                int third = detail.indexOf("@");
                if (first == -1 && second == -1 && third == -1) {
                    bool = false;
                } else {
                    int[] data = new int[]{first, second, third};
                    // Sorting puts -1 values first; the loop skips them, handles only the smallest
                    // real index, then breaks so the while loop rescans.
                    Arrays.sort(data);
                    for (int i : data) {
                        if (i != -1) {
                            if (i == first) {
                                // Example: "Arrived $Hub:123,x$ ok" gives name "Hub" and id "123";
                                // the text becomes "Arrived Hub ok" and the span covers 8 to 11.
                                String str = detail.substring(i + 1);
                                str = str.substring(0, str.indexOf("$"));
                                String express_name = str.substring(0, str.indexOf(":"));
                                String express_id = str.substring(str.indexOf(":") + 1, str.indexOf(","));
                                int j = detail.indexOf("$" + str + "$");
                                // replace swaps every identical marker, but only the first one
                                // gets a span.
                                detail = detail.replace(("$" + str + "$"), express_name);
                                final int startPositon = j;
                                final int endPosition = j + express_name.length();
                                ps.add(new Position(0, startPositon, endPosition, express_id));
                                break;
                            }
                            if (i == second) {
                                String str = detail.substring(i + 1);
                                str = str.substring(0, str.indexOf("#"));
                                // Example: "#Tom:Fast,555#" shows "Tom", with firm "Fast" and
                                // phone "555"; the span content joins them as
                                // "Tom-courier_firm-Fast-courier_call-555" for the handler to
                                // split.
                                String courier = str.substring(0, str.indexOf(":"));
                                String courier_firm = str.substring(str.indexOf(":") + 1, str.indexOf(","));
                                String courier_call = str.substring(str.lastIndexOf(",") + 1);
                                // Without a phone the courier name is still shown but is not
                                // clickable.
                                if (!Utility.isBlank(courier_call)) {
                                    // The row for the expanded layout is chosen here: the first
                                    // match only, and only for a registered delivering courier.
                                    if ((isShow_position == -1) && (courier_call.equals(deliver_courier_phone)) && ("1".equals(deliver_courier_isReg))) {
                                        isShow_position = position;
                                    }
                                    String courier_text = courier + "-courier_firm-" + courier_firm + "-courier_call-" + courier_call;
                                    int j = detail.indexOf("#" + str + "#");
                                    final int start = j;
                                    final int end = j + courier.length();
                                    ps.add(new Position(1, start, end, courier_text));
                                }
                                detail = detail.replace(("#" + str + "#"), courier);
                                break;
                            }
                            if (i == third) {
                                String str = detail.substring(i + 1);
                                str = str.substring(0, str.indexOf("@"));
                                // Example: "@Tel:555@" keeps the label and shows "Tel:555", with
                                // the span over "555" only; without a colon the whole content is
                                // treated as the number.
                                String phone = str.substring(str.indexOf(":") + 1);
                                int j = detail.indexOf("@" + str + "@");
                                detail = detail.replace(("@" + str + "@"), str);
                                int y = str.indexOf(phone);
                                final int startPosition = j + y;
                                final int endPosition = startPosition + phone.length();
                                ps.add(new Position(2, startPosition, endPosition, phone));
                                break;
                            }
                        }
                    }
                }
            }
            style = new SpannableStringBuilder(detail);
            if (ps.size() != 0) {
                for (final Position pp : ps) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Links are drawn blue without an underline.
                            ds.setColor(Color.parseColor("#006cff"));//设置文字颜色
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View arg0) {
                            // The type picks the action: 0 and 1 post to the Handler passed to the
                            // constructor, which must be non-null when a span is tapped; 2 dials
                            // the stored number.
                            switch (pp.type) {
                                case 0://网点显示
                                    Utility.onEvent(context, "find_result_wuliu", "type", "网点");
                                    Message msg = new Message();
                                    // obj carries the branch id here and the joined courier text
                                    // in case 1.
                                    msg.obj = pp.content;
                                    msg.what = BUILDER_SHOW;
                                    handler.sendMessage(msg);
                                    break;
                                case 1://快递员显示
                                    Utility.onEvent(context, "find_result_wuliu", "type", "快递员");
                                    Message msg1 = new Message();
                                    msg1.obj = pp.content;
                                    msg1.what = BUILDER_COURIER_SHOW;
                                    handler.sendMessage(msg1);
                                    break;
                                case 2://电话
                                    Utility.onEvent(context, "call_findresult", "type", "普通电话");
                                    Utility.callPhone(context, pp.content);
                                    break;
                            }
                        }
                    };
                    // The span is exclusive on both ends, so text inserted at its edge is not
                    // drawn as part of the link.
                    style.setSpan(clickableSpan, pp.startPositon, pp.endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return style;
    }

    //可点击文字的位置、类型和内容
    private static class Position {
        private int startPositon;
        private int endPosition;
        private String content;
        /**
         * 0 is a branch ($), 1 a courier (#) and 2 a phone (@); startPositon/endPosition are
         * offsets in the marker-free text, with the end exclusive.
         */
        private int type;

        private Position(int type, int startPositon, int endPosition, String content) {
            this.startPositon = startPositon;
            this.endPosition = endPosition;
            this.type = type;
            this.content = content;
        }
    }

    private FindExpressResultAdapterCallback mAdapterCallback;

    /**
     * The host implements this to react to row gestures: onTouch gets isLeft true for a leftward
     * drag past 20 px and false for a rightward one, while onClick is called on long press, not on
     * tap.
     */
    public interface FindExpressResultAdapterCallback {
        public void onTouch(View view, boolean isLeft);

        public void onClick(View view);
    }

    /**
     * Binds the three buttons of the expanded row; it is called only from getView right after the
     * vg_ fields are filled, and each handler reads deliver_courier_phone when clicked.
     */
    private void setViewListener() {
        vg_deliving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onEvent(context, "find_result_addService", "type", "增值服务");
                Intent deliving_intent = new Intent(context, LoadWebActivity2.class);
                deliving_intent.putExtra("title", "增值服务");
                // The courier phone is appended as the mobile query parameter of the service page
                // opened in LoadWebActivity2.
                deliving_intent.putExtra("url", "http://m.parcel.example/wduser/addService?mobile=" + deliver_courier_phone);
                context.startActivity(deliving_intent);
            }
        });
        vg_urge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof FindExpressResultActivity) {
                    Utility.onEvent(context, "find_result_urge", "type", "催一催");
                    FindExpressResultActivity activity = (FindExpressResultActivity) context;
                }
            }
        });
        vg_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onEvent(context, "find_result_courier", "type", "地图");
                Intent location_intent = new Intent(context, CourierWhereActivtiy.class);
                // CourierWhereActivtiy receives the courier phone under the "mobile" extra.
                location_intent.putExtra("mobile", deliver_courier_phone);
                context.startActivity(location_intent);
            }
        });
    }
}
