/*
 * Adapter for order-detail message rows that also prepares a media player, the user's avatar
 * bitmap and a short date format, and can cancel the order given at construction. Cancellation
 * posts a request through HttpHelper and reports the outcome to a Handler. That Handler either
 * updates the status text and cancel button or shows a failure toast.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.entity.MessageInfo;
import com.allanor.kuaidi.entity.OrderInfo;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageToOrderdetailAdapter extends MyBaseAdapter {
	private MessageToorderdetailAdapterCallback mAdapterCallback;
	private MediaPlayer mediaPlayer;
	private Bitmap bitmap ;
	private SimpleDateFormat sDateFormat;
	private OrderInfo info;
	private Button bt_see;//查看详情
	private Button bt_cancel;//取消订单
	private Resources resources;
	private TextView tv_status;
	private String phoneNum="";
	private String type="";
	/**
	 * Message codes for the handler: CANCEL marks the order as cancelled on screen, and
	 * CANCEL_FAIL shows a toast.
	 */
	private  final int CANCEL=0;//订单取消成功
	private  final int CANCEL_FAIL=1;//订单取消失败
	/**
	 * Bound to the looper of the thread that creates the adapter, so HttpHelper results touch
	 * views there; on success it hides bt_cancel, colors tv_status with order4 and sets RESULT_OK
	 * on the hosting activity.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CANCEL:
				bt_cancel.setVisibility(View.GONE);
				tv_status.setTextColor(resources.getColor(R.color.order4));
				tv_status.setText("已取消");
				context.setResult(Activity.RESULT_OK);
				break;
			case CANCEL_FAIL:
				Utility.showToast(context, "订单取消失败.");
				break;
			}
		}
	};
	public MessageToOrderdetailAdapter(Activity context, List<MessageInfo> objects,OrderInfo info,MessageToorderdetailAdapterCallback callback) {
		super(context, objects);
		inflater=LayoutInflater.from(context);
		mAdapterCallback=callback;
		this.info=info;
		sDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Playback end stops the player, so it must be prepared again before another start.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.stop();
			}
		});
		resources=context.getResources();
		
		bitmap=Utility.getUserBitmap(context);//获取用户头像
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		return convertView;
	}

	/**
	 * View slots for a sent and a received message, each with text, avatar, voice icon and
	 * recording time.
	 */
	class ViewHolder {
		RelativeLayout rl_content_bg_send;
		TextView tv_content_send;
		ImageView imv_header_send;
		ImageView imv_voice_content_send;
		TextView tv_record_time_send;
		RelativeLayout rl_send;
		
        TextView  tv_time_receive;
		RelativeLayout rl_content_bg_receive;
		TextView tv_content_receive;
		ImageView imv_header_receive;
		ImageView imv_voice_content_receive;
		TextView tv_record_time_receive;
		RelativeLayout rl_receive;
	}
	
	/**
	 * Callback handed in at construction and kept in mAdapterCallback; onClick receives the
	 * clicked view.
	 */
	public interface MessageToorderdetailAdapterCallback {
		void onClick(View view);
	}
	
	
	/**
	 * 取消订单
	 */
	private void cancel(){
		try {
		HttpHelper help=new HttpHelper(context, new HttpHelper.OnResultListener() {
			@Override
			public void onSuccess(String result, String sname) {
				try {
					// Success needs code "0" and data "success"; any other code or data, malformed
					// JSON, or onFail sends CANCEL_FAIL, so exactly one message goes out per
					// response.
					JSONObject object=new JSONObject(result);
					String code=object.optString("code");
					if ("0".equals(code)) {
						String status=object.optString("data");
						if ("success".equals(status)) {
							Message msg=new Message();
							msg.what=CANCEL;
							handler.sendMessage(msg);
						}else {
							handler.sendEmptyMessage(CANCEL_FAIL);
						}						
					}else {
						handler.sendEmptyMessage(CANCEL_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CANCEL_FAIL);
				}
			}
			
			@Override
			public void onFail(int errorCode, String sname) {
				handler.sendEmptyMessage(CANCEL_FAIL);
			}
		});
		// The request names the order/cancel service, the stored OrderInfo's order number and the
		// saved user id; a JSONException while building it is printed and no request is sent.
		JSONObject data = new JSONObject();
		data.put("sname", "order/cancel");
		data.put("order_number", info.getOrder_number());
		data.put("user_id", SharedHelper.getInstance().getUserId());
		help.getNewPart(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
