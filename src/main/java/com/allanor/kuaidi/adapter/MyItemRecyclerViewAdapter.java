/*
 * Binds the tracking entries of one express query into a RecyclerView that uses two row layouts.
 * getItemViewType maps each entry to an ITEM_TYPE ordinal, onCreateViewHolder inflates a
 * ViewHolder1 or a plain ViewHolder2 for it, and onBindViewHolder fills the shared fields. For
 * ViewHolder1 rows, onBindViewHolder also wires three buttons that start activities from the
 * shared result and info. start_position is fixed in the constructor and decides which row shows
 * the success icon. Long-pressing any row opens a copy screen with that row's tag text.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.ChooseCopyActivity;
import com.allanor.kuaidi.activity.CourierWhereActivtiy;
import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.activity.LoginActivity;
import com.allanor.kuaidi.activity.UrgeActivity;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.entity.FindResultInfo;
import com.allanor.kuaidi.okhttp.entity.ResultExpress;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the tracking entries ({@link FindResultInfo}) of an express query.
 */
public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder2> {

    private final List<FindResultInfo> mValues;
    Activity context;
    private ResultExpress result;
    private ExpressInfo info;
    /**
     * Index of the row that gets the success icon: 0 by default, or 1 when the result carries
     * non-blank shixiao text.
     */
    private int start_position = 0;

    public MyItemRecyclerViewAdapter(Activity context, List<FindResultInfo> items, ResultExpress result,ExpressInfo info) {
        this.context = context;
        mValues = items;
        this.result = result;
        this.info = info;
        // result must be non-null here, because getShixiao is called on it directly.
        if (!Utility.isBlank(result.getShixiao())){
            start_position = 1;
        }
    }

    @Override
    public ViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder2 holder;
        // viewType is the ordinal returned by getItemViewType. ITEM1 gets the richer layout in a
        // ViewHolder1, which subclasses ViewHolder2, so both fit the declared holder type.
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_findexpress_result1, parent, false);
            holder = new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.findexpress_result_item, parent, false);
            holder = new ViewHolder2(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder2 holder, final int position) {
        holder.mItem = mValues.get(position);
        String date = holder.mItem.getDate();
        String time = holder.mItem.getTime();
        SpannableStringBuilder span = holder.mItem.getSpan();
        String content = holder.mItem.getContent();
        // The position check runs first, so the start row shows success even if its time is blank.
        // With start_position 1, row 1 shows success, row 0 with a blank time shows the shixiao
        // icon, and the other rows show the default icon.
        if (position == start_position) {
            holder.iv.setImageResource(R.mipmap.icon_success);
        } else if (Utility.isBlank(time)) {
            holder.iv.setImageResource(R.mipmap.icon_shixiao);
        } else {
            holder.iv.setImageResource(R.mipmap.icon_result_default);
        }

        holder.tv_time.setText(time);
        holder.tv_date.setText(date);
        // setMovementMethod lets clickable spans in the detail text respond to taps, and it also
        // makes the TextView focusable. The two calls that follow turn that focus back off.
        if (span != null) {
            holder.tv_detail.setMovementMethod(new LinkMovementMethod());
            holder.tv_detail.setText(span);
            // The tag is what the long-click handler copies. For example, time "10:20" and detail
            // "Signed" give "10:20 Signed".
            holder.mView.setTag(time + " " + holder.tv_detail.getText());
            holder.tv_detail.setFocusable(false);
            holder.tv_detail.setFocusableInTouchMode(false);
        } else {
            holder.tv_detail.setText(content);
            holder.mView.setTag(time + " " + content);
        }

        // The listener is set again on every bind, so a recycled row always reads its current tag.
        // Returning false leaves the long press unconsumed. The copy screen is started for a
        // result on the host activity with request code 1.
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChooseCopyActivity.class);
                intent.putExtra("copy_str", v.getTag().toString());
                MyItemRecyclerViewAdapter.this.context.startActivityForResult(intent, 1);
                return false;
            }
        });

        // Only rows built as ViewHolder1 get button handlers. The service and map handlers read
        // result.getDeliver() without a null check, while the urge handler checks it.
        if (holder instanceof ViewHolder1) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            holder1.vg_deliving.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.onEvent(context, "find_result_addService", "type", "增值服务");
                    Intent intent = new Intent(MyItemRecyclerViewAdapter.this.context, LoadWebActivity2.class);
                    intent.putExtra("title", "增值服务");
                    intent.putExtra("url", "http://m.parcel-service.example/wduser/addService?mobile=" + result.getDeliver().getCourier_phone());
                    context.startActivity(intent);
                }
            });
            holder1.vg_urge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.onEvent(context, "find_result_urge", "type", "催一催");
                    Intent intent = new Intent(context, UrgeActivity.class);
                    intent.putExtra("expressNo", info.getExpressNo());
                    intent.putExtra("expressCode", info.getExpressCode());
                    intent.putExtra("expressName",info.getExpressName());
                    ResultExpress.DeliverBean deliver = result.getDeliver();
                    if(deliver != null) {
                        intent.putExtra("courierName", deliver.getCourier());
                        intent.putExtra("courierMobile", deliver.getCourier_phone());
                        intent.putExtra("shopName",deliver.getDeliver_shop_name());
                    }
                    // With no stored user id, the same intent is redirected to LoginActivity with
                    // service "urge". It keeps every extra already put on it, so the login screen
                    // receives the express and courier data.
                    if(Utility.isBlank(SharedHelper.getInstance().getUserId())){
                        intent.setClass(context,LoginActivity.class);
                        intent.putExtra("service","urge");
                    }
                    context.startActivity(intent);
                }
            });
            holder1.vg_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.onEvent(context, "find_result_courier", "type", "地图");
                    Intent intent = new Intent(context, CourierWhereActivtiy.class);
                    intent.putExtra("mobile", result.getDeliver().getCourier_phone());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Base row holder, looked up once per inflated view. mItem is replaced on each bind.
     */
    static class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView tv_time, tv_date;
        public TextView tv_detail;
        public ImageView iv;
        public FindResultInfo mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            tv_time = (TextView) view.findViewById(R.id.tv_findexpress_result_time);
            tv_date = (TextView) view.findViewById(R.id.tv_findexpress_result_date);
            tv_detail = (TextView) view.findViewById(R.id.tv_findexpress_result_detail);
            iv = (ImageView) view.findViewById(R.id.iv_findexpress_resultstate);
        }

    }

    /**
     * Holder for ITEM1 rows. It adds the location, urge and value-added-service groups, and
     * repeats the four base lookups against the same view.
     */
    static class ViewHolder1 extends ViewHolder2 {
        public  ViewGroup vg_location;
        public  ViewGroup vg_urge;
        public  ViewGroup vg_deliving;
        public View line1,line2;

        public  ViewHolder1(View convertView) {
            super(convertView);

            vg_location = (ViewGroup)convertView.findViewById(R.id.item_findexpressResult_location);
            vg_urge = (ViewGroup) convertView.findViewById(R.id.item_findexpressResult_ugar);
            vg_deliving = (ViewGroup) convertView.findViewById(R.id.item_findexpressResult_deliving);
            line1 = convertView.findViewById(R.id.item_findexpressResult_line1);
            line2 = convertView.findViewById(R.id.item_findexpressResult_line2);
            tv_time = (TextView) convertView.findViewById(R.id.tv_findexpress_result_time);
            tv_date = (TextView) convertView.findViewById(R.id.tv_findexpress_result_date);
            tv_detail = (TextView) convertView.findViewById(R.id.tv_findexpress_result_detail);
            iv = (ImageView) convertView.findViewById(R.id.iv_findexpress_resultstate);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // An isShow_position of -1 gives the plain ITEM2 row, and any other value, such as 0 or 3,
        // gives the ITEM1 row with buttons.
        return mValues.get(position).getIsShow_position() == -1 ? ITEM_TYPE.ITEM2.ordinal() : ITEM_TYPE.ITEM1.ordinal();
    }

    /**
     * The ordinals (ITEM1 = 0, ITEM2 = 1) serve as the int view types passed between
     * getItemViewType and onCreateViewHolder.
     */
    public enum ITEM_TYPE{
        ITEM1,
        ITEM2
    }
}
