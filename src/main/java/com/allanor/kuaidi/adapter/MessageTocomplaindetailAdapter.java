/*
 * Shows one complaint's detail as a chat-style list of three rows chosen by position: the user's
 * complaint, its latest status and its result. Each row is inflated fresh and filled from a string
 * split at "-content-" and, for the first row, "-photo-". A long press on a row's content text is
 * passed to the callback given to the constructor.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MessageTocomplaindetailAdapter extends ArrayAdapter<String> {
	private String complain;
	private TextView tv_content;
	private TextView tv_time;
	private TextView tv_user_info;
	private LayoutInflater inflater;
	private Context context;
	private ImageView iv;

	public MessageTocomplaindetailAdapter(Context context, List<String> objects,MessageTocomplaindetailAdapterCallback back) {
		super(context, 0, objects);
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.mCallback=back;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 expects "time-content-text-photo-name"; positions 1 and 2 expect
		// "time-content-text".
		complain=getItem(position);
		if(position==0){
			convertView=inflater.inflate(R.layout.listitem_exception_send, null);
			tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			tv_time.setText(complain.substring(0,complain.indexOf("-content-")));
			tv_content=(TextView) convertView.findViewById(R.id.tv_content_send);
			tv_content.setText(complain.substring(complain.indexOf("-content-")+9,complain.indexOf("-photo-")));
			iv=(ImageView) convertView.findViewById(R.id.iv_user_tousu);
			// The part after "-photo-" is the image name; an empty name skips the image load.
			String photo_name=complain.substring(complain.indexOf("-photo-")+7);
			if(!photo_name.equals("")){
				// FinalBitmap loads the image from the upload server path plus the name and shows
				// it in iv.
				FinalBitmap fb = FinalBitmap.create(context);
				fb.display(iv,"http://upload.parcelapp.example/liuyan/"+photo_name);
			}
		}else if(position==1){
			convertView=inflater.inflate(R.layout.listitem_exception_receive, null);
			tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			// The status row hides both the time and the user info.
			tv_time.setVisibility(View.GONE);
			tv_content=(TextView) convertView.findViewById(R.id.tv_content_receive);
			tv_content.setText("你的投诉最新状态为:"+complain.substring(complain.indexOf("-content-")+9));
			tv_user_info=(TextView)convertView.findViewById(R.id.tv_user_info_receive);
			tv_user_info.setVisibility(View.GONE);
		}else if(position==2){
			convertView=inflater.inflate(R.layout.listitem_exception_receive, null);
			tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			// The result row shows the time but hides the user info.
			tv_time.setText(complain.substring(0,complain.indexOf("-content-")));
			tv_content=(TextView) convertView.findViewById(R.id.tv_content_receive);
			tv_content.setText("你的投诉处理结果为:"+complain.substring(complain.indexOf("-content-")+9));
			tv_user_info=(TextView)convertView.findViewById(R.id.tv_user_info_receive);
			tv_user_info.setVisibility(View.GONE);
		}
		tv_content.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(mCallback!=null){
					mCallback.onClick(v);
				}
				// Returning false leaves the long press unconsumed, so other handlers still
				// receive it.
				return false;
			}
		});
		return convertView;
	}
	
	// 定义接口对象
	private MessageTocomplaindetailAdapterCallback mCallback;

	/**
	 * Receives the content view that was long-pressed.
	 */
	public interface MessageTocomplaindetailAdapterCallback {
		public void onClick(View v);
	}

}
