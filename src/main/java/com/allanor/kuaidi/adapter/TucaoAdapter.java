/*
 * Renders a newest-first list of posts. Each row shows the place or a default name, the formatted
 * time, the text, counts for comments, shares and likes, a like icon and a grid of image
 * thumbnails. The constructor sorts the incoming list once with ComparatorTime. The share and like
 * areas of every row use one pair of listeners, which find their item by the row position stored
 * in the view tag. Liking needs a session: without one a LoginDialog opens and reports back
 * through handler, and with one the item and the row are toggled at once and a request is sent
 * with the session header.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.TucaoInfo;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.clickListener.NoDoubleClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TucaoAdapter extends ArrayAdapter<TucaoInfo> {
	/**
	 * This is the same list object the superclass was given, so getItem and list.get read the same
	 * items; setList changes it in place so the two never drift apart.
	 */
	private List<TucaoInfo> list;
	private Activity context;
	private LayoutInflater inflater;
	private ComparatorTime comparatorTime;

	public TucaoAdapter(Activity context, List<TucaoInfo> objects) {
		super(context, 0, objects);
		this.context = context;
		comparatorTime=new ComparatorTime();//按时间由近到远排序
		// Sorting happens only here, so lists passed to setList later keep the order they arrive
		// in.
		Collections.sort(objects,comparatorTime);
		this.list = objects;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Copies the new items into the existing list instead of replacing the reference, keeping the
	 * ArrayAdapter's backing list and this.list the same object.
	 */
	public void setList(List<TucaoInfo> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public List<TucaoInfo> getList() {
		return this.list;
	}

	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		private TextView tv_location;
		private TextView tv_time;
		private TextView tv_content;
		private TextView tv_vote;
		private TextView tv_share;
		private TextView tv_like;
		private ImageView iv_like;
		private GridView gv;
		private LinearLayout ll_share;
		private LinearLayout ll_like;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.tucao_item,null);
			holder=new ViewHolder();
			holder.tv_location = (TextView) convertView.findViewById(R.id.tucao_item_location);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_tucao_item_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_tucao_item_content);
			holder.tv_vote = (TextView) convertView.findViewById(R.id.tv_tucao_item_vote);
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_tucao_item_share);
			holder.tv_like = (TextView) convertView.findViewById(R.id.tv_tucao_item_like);
			holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_tucao_item_like);
			holder.gv = (GridView) convertView.findViewById(R.id.gv_tucao_item);
			holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_tucao_item_share);
			holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_tucao_item_like);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		TucaoInfo info = getItem(position);
		if (!Utility.isBlank(info.getAddress())) {
			holder.tv_location.setText(info.getAddress());
		}else{
			holder.tv_location.setText("微快递用户");
		}
		holder.tv_time.setText(Utility.formatDate(info.getTime()));
		
		if(!Utility.isBlank(info.getContent())){
			holder.tv_content.setText(info.getContent());
			holder.tv_content.setVisibility(View.VISIBLE);
		}else{
			holder.tv_content.setVisibility(View.GONE);
		}
		
		
		int vote_count = 0;
		int share_count = 0;
		int like_count = 0;
		// All three parses share one try, so the first bad value stops the rest: an unparseable
		// comment count leaves the share and like counts at 0 too.
		try {
			// 解析评论数、分享数、点赞数时 可能出现的异常
			vote_count = Integer.parseInt(info.getVote_count());
			share_count = Integer.parseInt(info.getShare_count());
			like_count = Integer.parseInt(info.getLike_count());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A zero count shows the action label instead of a number; for likes a negative count also
		// shows the label, so -1 displays as the label.
		if (vote_count == 0) {
			holder.tv_vote.setText("评论");
		} else {
			holder.tv_vote.setText(""+vote_count);
		}
		if (share_count == 0) {
			holder.tv_share.setText("分享");
		} else {
			holder.tv_share.setText(""+share_count);
		}
		if (like_count <= 0) {
			holder.tv_like.setText("赞");
		} else {
			holder.tv_like.setText(""+ like_count);
		}
		// Only the exact string "false" counts as not liked; any other value shows the highlighted
		// icon.
		if (info.getIs_like().equals("false")) {
			holder.iv_like.setImageResource(R.mipmap.icon_tucao_like);
		} else {
			holder.iv_like.setImageResource(R.mipmap.icon_tucao_like_hover);
		}
		// 显示图片
		if(info.getImgurl().equals("")){
			holder.gv.setVisibility(View.GONE);
		}else{
			// 先截去无用数据
			String[] array_url = info.getImgurl().substring(3).split("\\$%#");
			// 再加上缩略图的前缀
			final ArrayList<String> list_url = new ArrayList<String>();
			// Example: an imgurl of "$%#a.jpg$%#b.jpg" loses its first three characters to become
			// "a.jpg$%#b.jpg". That splits on the literal separator (the $ is escaped for the
			// regex) into a.jpg and b.jpg, and each gets the thumbnail base address and "thumb."
			// in front.
			for (int i = 0; i < array_url.length; i++) {
				list_url.add("http://upload.parcel-app.example/courier_tucao/thumb."+ array_url[i]);
			}
			// A new grid adapter is built on every bind, so a recycled row never keeps the
			// previous item's images.
			UrlAdapter adapter=new UrlAdapter(context, list_url);
			holder.gv.setAdapter(adapter);
			holder.gv.setVisibility(View.VISIBLE);
			// Tapping a thumbnail opens the image browser at that index over this item's full
			// address list.
			holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,int position,long arg3) {
					Utility.imageBrower(context, position, list_url);
				}
			});
		}
		
		// The position goes in the tag because click_share and click_like are shared by every row
		// and look the item up in list by it.
		holder.ll_share.setTag(position);
		holder.ll_share.setOnClickListener(click_share);
		
		holder.ll_like.setTag(position);
		holder.ll_like.setOnClickListener(click_like);
		
		return convertView;
	}
	
	// 分享
	private View.OnClickListener click_share=new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			int position = (Integer) v.getTag();
			TucaoInfo info = list.get(position);
			String comment=info.getContent();
			// Text longer than 25 characters is cut to its first 25; "..." and the detail link are
			// appended either way, so short text gets the dots too.
			if(comment.length()>25){
				comment=comment.substring(0, 25);
			}
			String user_id = SharedHelper.getInstance().getUserId();// 有可能为null
			// A null or blank user id is sent as "0" in the detail link.
			if(Utility.isBlank(user_id)){
				user_id="0";
			}
			String url ="http://m.parcel-app.example/tucao/detail?topic_id="+info.getId()+"&user_id="+user_id ;
			Utility.UMshare(context, comment+"...详情请查戳："+url, info.getImgurl(), url);
			// Right after the share call, a separate request with deal "fenxiang" reports the
			// share for this item id, with the session id as a header.
			JSONObject remoteInfo = new JSONObject();
			try {
				remoteInfo.put("pname", "androidc");
				remoteInfo.put("sname", "tucao_android_c");
				remoteInfo.put("id", info.getId());
				remoteInfo.put("deal", "fenxiang");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> header = new HashMap<String, String>();
			header.put("session_id", SharedHelper.getInstance().getSessionId());
			HttpHelper httpHelper = new HttpHelper(context, null);
			httpHelper.setHeader(header);
			httpHelper.getPart(remoteInfo);
		}
	};
	
	// 点赞
	private View.OnClickListener click_like=new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			String session_id = SharedHelper.getInstance().getSessionId();// 有可能为null
			// Without a session the like is not applied: a login dialog opens and reports through
			// handler, which only shows a toast, so the user must tap again after logging in.
			if (Utility.isBlank(session_id)) {
				LoginDialog dialog = new LoginDialog(context, handler);
				dialog.show();
			}else{
				int position=(Integer)v.getTag();
				TucaoInfo info = list.get(position);
				int like_count = 0;
				try {
					// An unparseable stored count is taken as 0 before toggling.
					like_count = Integer.parseInt(info.getLike_count());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String id = info.getId();
				// The icon and count are found inside the tapped container rather than through the
				// row's holder.
				ImageView iv = (ImageView) v.findViewById(R.id.iv_tucao_item_like);
				TextView tv = (TextView) v.findViewById(R.id.tv_tucao_item_like);
				// The view and the TucaoInfo change at once, without waiting for the server. With
				// count 3 and not liked, the row shows 4 and stores "true" and "4"; unliking at
				// count 1 stores "0" and shows the label.
				if (info.getIs_like().equals("false")) {
					iv.setImageResource(R.mipmap.icon_tucao_like_hover);
					if (like_count + 1 <= 0) {
						tv.setText("赞");
					} else {
						tv.setText(""+ (like_count + 1));
					}
					info.setIs_like("true");
					info.setLike_count((like_count + 1) + "");
					Utility.animation(iv);
				} else {
					iv.setImageResource(R.mipmap.icon_tucao_like);
					if (like_count - 1 <= 0) {
						tv.setText("赞");
					} else {
						tv.setText(""+ (like_count - 1));
					}
					info.setIs_like("false");
					info.setLike_count((like_count - 1) + "");
				}

				// The same "good" request is sent for liking and unliking; the new state is not
				// part of the payload.
				JSONObject remoteInfo = new JSONObject();
				try {
					remoteInfo.put("pname", "androidc");
					remoteInfo.put("sname", "tucao_android_c");
					remoteInfo.put("chennel", "c");
					remoteInfo.put("id", id);
					remoteInfo.put("deal", "good");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, String> header = new HashMap<String, String>();
				header.put("session_id", SharedHelper.getInstance().getSessionId());
				HttpHelper httpHelper = new HttpHelper(getContext(), null);
				httpHelper.setHeader(header);
				httpHelper.getPart(remoteInfo);
			}
		}
	};
	
	/**
	 * Handles LoginDialog results; dispatchMessage is overridden, so each message is handled
	 * directly when it is delivered.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 登录成功
			case LoginDialog.LOGIN_UPDATA:
				Utility.showToast(context, "登录成功");
				break;
			// 登录失败
			case LoginDialog.LOGIN_FAIL:
				// A failure text carried in obj is shown as it is; a null or blank one falls back
				// to a generic prompt to log in again.
				if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, "登录失败，请重新登录");
				} else {
					Utility.showToast(context, msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	
	// 根据时间由新到旧，对list进行排序
	private class ComparatorTime implements Comparator<TucaoInfo>{

		@Override
		public int compare(TucaoInfo arg0, TucaoInfo arg1) {
			 SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	         float num=0;
	         try {  
	           // A failed parse leaves num at 0, so that pair compares as equal. Example: arg0 one
	           // second later than arg1 gives num 1000, which returns -1, so arg0 sorts first.
	           num=(sDateFormat.parse(arg0.getTime())).getTime()-sDateFormat.parse(arg1.getTime()).getTime();  
	        } catch (ParseException e) {  
	         e.printStackTrace();  
	        }  
	         return ((num>0)?-1:(num==0?0:1));
		}
		
	}
	
	/**
	 * Grid adapter for one item's thumbnail addresses; it uses the outer class's inflater and
	 * loads each address into its cell through the shared ImageLoader.
	 */
	private class UrlAdapter extends ArrayAdapter<String>{
		private UrlAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UrlViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new UrlViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (UrlViewHolder) convertView.getTag();
			}
			// item中的照片
			ImageLoader.getInstance().displayImage(getItem(position),
					holder.image,
					new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build(),
					new ImageLoadingListener() {
						
						// Images are cached in memory and on disk and decoded as RGB_565, two
						// bytes per pixel against four for ARGB_8888; loading start and cancel
						// need no handling.
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							// A failed load shows a placeholder. Both callbacks cast inside a try,
							// so a target that is not an ImageView only logs the exception.
							try {
								((ImageView) arg1).setImageResource(R.mipmap.img_load_fail);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
							try {
								((ImageView) arg1).setImageBitmap(arg2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

			return convertView;
		}

		private class UrlViewHolder {
			private ImageView image;
		}
	}
}
