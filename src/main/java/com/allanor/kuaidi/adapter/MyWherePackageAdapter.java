/*
 * Pages through the user's packages, one page per entry. The constructor inflates every page view
 * up front into viewList, which matches dateliList index for index. instantiateItem fills the view
 * at a position from the MyPackageInfo at the same index, sets a click that opens the query
 * result, and adds the view to the container. destroyItem only detaches the view, and
 * isViewFromObject compares by identity because instantiateItem returns the view itself.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.FindExpressResultActivity;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.MyPackageInfo;
import com.allanor.kuaidi.util.Utility;

import java.util.ArrayList;
import java.util.List;

/** 
 * 类功能说明: 快包我在哪里PagerAdatper
 */
public class MyWherePackageAdapter extends PagerAdapter{
	/**
	 * Pre-inflated page views, kept for the adapter's life and reused whenever a page is
	 * instantiated again.
	 */
	private List<View> viewList ;
	private Activity context;
	
	private List<HttpResultInterface> dateliList ;
	
	
	
	public MyWherePackageAdapter(Activity context,List<HttpResultInterface> dateList) {
		this.context = context;
		dateliList = dateList;
		viewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Null or empty data leaves viewList empty, so getCount returns 0 and no page is ever
		// instantiated.
		if(dateList == null || dateList.size() == 0)return;
		View view = null;
		for(HttpResultInterface hri : dateList){
			// Inflated with no parent, because the container attaches the view later in
			// instantiateItem.
			view = inflater.inflate(R.layout.item_where_package, null);
			viewList.add(view);
		}
	}
	
	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	 @Override  
     public void destroyItem(ViewGroup container, int position, Object object) {
         // Removing the view from the container keeps it in viewList, so the same view comes back
         // if the page is shown again.
         container.removeView(viewList.get(position));
     }  
	
	 @Override  
     public int getItemPosition(Object object) {      
         // The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild pages
         // that already exist.
         return super.getItemPosition(object);  
     } 
	 
	 @Override  
     public Object instantiateItem(ViewGroup container, int position) {    
		View view = viewList.get(position);
		ImageView iv_brand = (ImageView) view.findViewById(R.id.item_where_package_brand);
		TextView tv_remark = (TextView) view.findViewById(R.id.item_where_package_remark);
		TextView tv_wuliuTime = (TextView) view.findViewById(R.id.item_where_package_time);
		TextView tv_wuliu = (TextView) view.findViewById(R.id.item_where_package_wuliu);
		ImageView tv_sign = (ImageView) view.findViewById(R.id.item_where_package_signed);
		ViewGroup wuliu_layout = (ViewGroup) view.findViewById(R.id.item_where_package_layout);
		
		// Each entry must be a MyPackageInfo, or this cast throws.
		final MyPackageInfo info = (MyPackageInfo) dateliList.get(position);
		if(info != null){
			String expressCode = info.getExpress_code();
			int value = Utility.getExpressLogo(expressCode);
			iv_brand.setImageResource(value);
			String note = info.getNote();
			// The user's note takes priority. Without a note, the remark shows the brand, two
			// spaces, then the express number.
			if (!Utility.isBlank(note)) {
				tv_remark.setText(note);
			}else{
				tv_remark.setText(info.getExpress_brand() +"  "+info.getExpress_no());
			}
			String lastWuliuTime = "";
			String lastWuliu = "";
			String wuliu = info.getExpress_end_msg();
            // The first two space-separated tokens form the time, and the remaining tokens are
            // joined without spaces. For example, "A B C D" gives time "A B" and text "CD". A
            // message "x " splits into one token, so split[1] throws; the catch then leaves both
            // values empty.
            if(!Utility.isBlank(wuliu)&&wuliu.contains(" ")) {
                try {
                    String[] split = wuliu.split(" ");
                    lastWuliuTime = split[0] + " " + split[1];
                    for (int i = 0; i < split.length; i++) {
                        if(i>1){
                            lastWuliu+=split[i];
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			if (!Utility.isBlank(lastWuliu)) {
				tv_wuliu.setText(lastWuliu);
				wuliu_layout.setVisibility(View.VISIBLE);
			}else{
				wuliu_layout.setVisibility(View.GONE);
			}
			
			// A blank formatted time hides the time view rather than showing an empty line.
			String time = Utility.FormatTime(lastWuliuTime);
			if (!Utility.isBlank(time)) {
				tv_wuliuTime.setText(time);
				tv_wuliuTime.setVisibility(View.VISIBLE);
			}else{
				tv_wuliuTime.setVisibility(View.GONE);
			}
			
			String status = info.getExpress_end_status();
			// Only status "1" shows the signed mark.
			if ("1".equals(status)) {
				tv_sign.setVisibility(View.VISIBLE);
			}else{
				tv_sign.setVisibility(View.GONE);
			}
		}
		
		
		
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The express number goes under "order_number" and the express code under
				// "express_no".
				Intent intent = new Intent(context,FindExpressResultActivity.class);
				intent.putExtra("order_number", info.getExpress_no());
				intent.putExtra("express_no", info.getExpress_code());
				context.startActivity(intent);
			}
		});
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

}
