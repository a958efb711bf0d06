/*
 * Builds a feedback chat on the Umeng feedback agent's default conversation. The reply list is
 * read into replies, shown by ReplyAdapter, and read again after each message the user adds.
 * Opening the screen resets the feedback notice counter in SharedHelper to zero. rightImgClick2
 * opens ContactActivity.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈：与客服的对话，列出已发的反馈，输入后发送；右上角进入联系方式（ContactActivity）。
 */
public class ConversationActivity extends TopBaseActivity {

	private ListView lv;
	private EditText et_content;
	private Conversation conversation;
	private List<Reply> replies;
	private ReplyAdapter adapter;

	@Override
	protected int getLayoutID() {
		return R.layout.act_conversation;
	}

	@Override
	protected String getTopTitle() {
		return "意见反馈";
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected String getRightText() {
		return "联系方式";
	}

	@Override
	protected void rightImgClick2() {
		startActivity(new Intent(context, ContactActivity.class));
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		lv = (ListView) findViewById(R.id.conversation_list);
		et_content = (EditText) findViewById(R.id.conversation_content);
		// Loaded here, before the adapter is attached, because getCount reads replies.
		conversation = new FeedbackAgent(context).getDefaultConversation();
		replies = conversation.getReplyList();
		adapter = new ReplyAdapter();
		lv.setAdapter(adapter);
		// 进入反馈即视为已读
		sh.setInt(SharedHelper.NOTIFY_FEEDBACK, 0);
		findViewById(R.id.conversation_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				// A blank message only shows a toast; nothing is added and the input is kept.
				if (Utility.isBlank(content)) {
					Utility.showToast(context, "请输入反馈内容");
					return;
				}
				// The message is added to the conversation, then replies is read again so the
				// adapter's count includes it.
				conversation.addUserReply(content);
				replies = conversation.getReplyList();
				adapter.notifyDataSetChanged();
				// Scrolls to the newest row: with 5 replies, it selects position 4.
				lv.setSelection(replies.size() - 1);
				et_content.setText("");
			}
		});
	}

	private class ReplyAdapter extends BaseAdapter {
		/**
		 * Times are shown to the minute, in the device's default time zone.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; a new one is inflated only when none is given.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_conversation, parent, false);
			}
			Reply reply = replies.get(position);
			((TextView) convertView.findViewById(R.id.item_conversation_time)).setText(format.format(new Date(reply.getCreatedAt())));
			((TextView) convertView.findViewById(R.id.item_conversation_content)).setText(reply.getContent());
			return convertView;
		}
	}
}
