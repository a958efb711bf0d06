/*
 * Binds a chat-style list of MessageInfo records to two row layouts: one for messages the user
 * sent (right side) and one for messages from staff or couriers (left side). getItemViewType picks
 * the side from the speaker role, and getView inflates that layout once per recycled row and hands
 * binding to a ViewHolder. Voice rows download their audio into a local voice directory while
 * binding. Tapping a voice row plays that file through one MediaPlayer shared by the whole
 * adapter. Text rows forward long presses to the supplied callback, and left-side headers open a
 * shop or courier page in LoadWebActivity2.
 */
package com.allanor.kuaidi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.entity.HttpResultInterface;
import com.allanor.kuaidi.entity.MessageInfo;
import com.allanor.kuaidi.util.FileTool;
import com.allanor.kuaidi.util.Utility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTomessagedetailAdapter extends MyBaseAdapter {


    /**
     * Turns epoch milliseconds into the "yyyy-MM-dd HH:mm:ss" string that Utility.formatDate then
     * reformats for display.
     */
    private SimpleDateFormat sDateFormat;
    /**
     * Receives long presses on plain-text rows; may be null, which every call site checks before
     * use.
     */
    private MessageTomessagedetailAdapterCallback mAdapterCallback;
    /**
     * User avatar, read once in the constructor and reused by every right-side row; when it is
     * null, the layout's default header image stays.
     */
    private Bitmap bitmap;
    /**
     * Single player shared by all rows, so only one voice message plays at a time; it is set to
     * null after an explicit stop or a failed start.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True while a voice message is meant to be playing; a tap reads it to decide whether to stop
     * the current player first.
     */
    private boolean isPlay = false;
    /**
     * List position of the voice row that was tapped last, compared with the next tap to tell a
     * stop-only tap from a switch to another message.
     */
    private int id;
    /**
     * Directory where downloads are saved and playback reads from; download names and tags are
     * resolved against it by plain concatenation or File(parent, child).
     */
    String voice_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/allanor/voice/";

    public interface MessageTomessagedetailAdapterCallback {
        void onClick(View view);
    }


    /**
     * Exposes the current player, so it returns null when nothing has been started or playback was
     * stopped by a tap.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public MessageTomessagedetailAdapter(Activity context, List<HttpResultInterface> objects, MessageTomessagedetailAdapterCallback callback) {
        super(context, objects);
        this.mAdapterCallback = callback;
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        bitmap = Utility.getUserBitmap(context);

    }
    /**
     * A null list is ignored and the old data stays; any other list replaces it and refreshes the
     * rows.
     */
    public void setDataList(List<HttpResultInterface> objects) {
        if (objects != null) {
            dataList = objects;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), so recycled
        // views always come back with the matching layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MessageInfo info = (MessageInfo) dataList.get(position);
        int type;
        // Roles "1" and "user" are the local user and get type 0, the right layout; every other
        // role, including null, gets type 1, the left layout.
        if ("1".equals(info.getSpeaker_role()) || "user".equals(info.getSpeaker_role())) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MessageInfo message = (MessageInfo) getItem(position);
        int type = this.getItemViewType(position);
        ViewHolder holder;
        // A new row fills only the holder fields for its own side; the fields for the other side
        // stay null. This is safe because a recycled view is only reused for the same view type.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_message_ditail_right, null);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.item_right_time);
                    holder.right_iv_header = (ImageView) convertView.findViewById(R.id.item_right_header);
                    holder.right_layout = (RelativeLayout) convertView.findViewById(R.id.item_right_layout);
                    holder.right_tv_content = (TextView) convertView.findViewById(R.id.item_right_content);
                    holder.right_iv_voice = (ImageView) convertView.findViewById(R.id.item_right_voice);
                    holder.right_tv_voiceTime = (TextView) convertView.findViewById(R.id.item_right_voiceTime);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_message_ditail_left, null);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.item_left_time);

                    holder.left_tv_name = (TextView) convertView.findViewById(R.id.item_left_name);
                    holder.left_iv_header = (ImageView) convertView.findViewById(R.id.item_left_header);
                    holder.left_layout = (ViewGroup) convertView.findViewById(R.id.item_left_receive);
                    holder.left_tv_content = (TextView) convertView.findViewById(R.id.item_left_content);
                    holder.left_voice_layout = (ViewGroup) convertView.findViewById(R.id.item_left_voiceLayout);
                    holder.left_iv_voice = (ImageView) convertView.findViewById(R.id.item_left_voice);
                    holder.left_tv_voiceTime = (TextView) convertView.findViewById(R.id.item_left_voiceTime);
                    holder.left_iv_img = (ImageView) convertView.findViewById(R.id.item_left_img);

                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, new or recycled, so each bind method must reset the
        // visibility and listeners a previous message may have left.
        if (type == 1) {
            holder.initLeftDate(message, position);
        } else {
            holder.initRightData(message, position);
        }

        return convertView;
    }

    /**
     * Inner class, so it shares the adapter's player, play flag, last-played id and voice
     * directory across all rows.
     */
    private class ViewHolder {

        // 收到消息
        private ViewGroup left_layout, left_voice_layout;
        private TextView left_tv_name, left_tv_content, left_tv_voiceTime;
        private ImageView left_iv_header, left_iv_img, left_iv_voice;

        // 发出去消息
        private RelativeLayout right_layout;
        private TextView right_tv_content, right_tv_voiceTime;
        private ImageView right_iv_header, right_iv_voice;

        private TextView tv_time;

        /**
         * 下载方法
         */
        private void downLoadVoiceFile(String yunName, String content_type) {
            // Builds the download URL from the content type. For type 6 the value is already the
            // full URL and the saved name is cut from it. For type 7 the "/upload/" segment is
            // replaced with an upload host. Any other type appends the bare name to a fixed base
            // address.
            String url = "";
            if ("6".equals(content_type)) {
                url = yunName;
                yunName = subYunName(yunName, content_type);
            } else if ("7".equals(content_type)) {
                if (Utility.isBlank(yunName))
                    return;
                // Type 7 values without "/upload/" are skipped, because no URL can be built from
                // them.
                if (!yunName.contains("/upload/"))
                    return;
                url = yunName.replace("/upload/", "http://upload.example/");
                yunName = subYunName(yunName, content_type);
            } else {
                url = "http://upload.example/liuyan/new/" + yunName;
            }
            // The final check refuses any name that would resolve outside the voice directory, so
            // the download never writes elsewhere.
            if (!isInsideVoicePath(yunName))
                return;
            FileTool.downLoadFile(url, voice_path, yunName, false);
        }

        /**
         * 判断文件是否位于语音目录内
         */
        private boolean isInsideVoicePath(String name) {
            // Canonical paths resolve "." and ".." segments. A name such as "../x" therefore
            // resolves to the parent of the directory, fails the prefix test and is refused.
            if (name == null)
                return false;
            try {
                String base = new File(voice_path).getCanonicalPath();
                String target = new File(voice_path, name).getCanonicalPath();
                // Adding the separator rejects the directory itself and sibling folders whose
                // names only begin with the same text.
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * 截取文件名称
         */
        private String subYunName(String yunName, String content_type) {
            // Only called here with types "6" and "7", the two cases that set a prefix.
            String befor = null;
            if ("6".equals(content_type)) {
                befor = "ivr_voice/";
            } else if ("7".equals(content_type)) {
                befor = "ivr_record";
            }
            // Keeps the text after the prefix and flattens any remaining slashes into underscores.
            // For example, type 6 "b/ivr_voice/d1/x.amr" gives "d1_x.amr", and type 7
            // "/upload/ivr_record/d1/x.wav" gives "_d1_x.wav", because that prefix has no trailing
            // slash. Values without the prefix come back unchanged.
            if (yunName.contains(befor)) {
                yunName = yunName.substring(yunName.indexOf(befor) + befor.length());
                if (yunName.contains("/")) {
                    yunName = yunName.replace("/", "_");
                }
            }
            return yunName;
        }

        /**
         * 播放事件
         */
        OnClickListener voiceListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each voice row carries two tags: its list position under its own view id, and
                // the file name as the plain tag.
                int p = (Integer) v.getTag(v.getId());
                // A tap while something is playing first stops and frees the player. Tapping the
                // same row again then ends there, so the second tap acts as a stop.
                if (isPlay) {
                    if (mediaPlayer != null) {
                        isPlay = false;
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (id == p) {
                        return;
                    }
                }
                // Records the tapped row so the next tap can be compared with it.
                id = p;

                String content = (String) v.getTag();

                Uri uri;
                try {
                    // The file is looked up under the same name the download step saved it as,
                    // inside the voice directory.
                    uri = Uri.parse(voice_path + content);
                    // MediaPlayer.create returns an already prepared player, or null when the file
                    // cannot be opened. A null result fails on the next call and lands in the
                    // catch block below.
                    mediaPlayer = MediaPlayer.create(context, uri);
                    Log.i("iii", "播放的语音文件路径：" + uri.getPath());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // When playback finishes on its own, the flag is cleared and the player is
                    // released, so the next tap starts fresh.
                    mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            isPlay = false;
                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            isPlay = true;
                            mp.start();
                        }
                    });
                    isPlay = true;
                    mediaPlayer.start();


                } catch (Exception e) {
                    e.printStackTrace();
                    isPlay = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }

            }
        };

        public void initLeftDate(final MessageInfo message, int position) {
            String content = message.getContent();
            String content_type = message.getContent_type();
            String speak_time = message.getSpeak_time();
            try {
                // speak_time holds seconds, and appending "000" turns it into milliseconds; for
                // example, "1500000000" becomes 1500000000000. A missing or non-numeric value
                // fails to parse, which hides the time label.
                speak_time = sDateFormat.format(Long.parseLong(speak_time + "000"));
                tv_time.setText(Utility.formatDate(speak_time));
                tv_time.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                tv_time.setVisibility(View.GONE);
            }

            String voice_time = message.getVoice_length();
            // Lengths are shown with a double-prime suffix, so "12" displays as 12''.
            voice_time += "''";

            String brand = message.getBrand();
            // The header shows the brand's logo, or the generic person icon when Utility finds
            // none for the brand.
            int expressLogo = Utility.getExpressLogo(brand, R.mipmap.icon_renxiang);
            left_iv_header.setImageResource(expressLogo);

            String speaker_role = message.getSpeaker_role();

            left_tv_name.setVisibility(View.VISIBLE);
            String shop_name = message.getShop_name();
            if (!Utility.isBlank(shop_name)) {
                shop_name = " • " + shop_name;
            } else {
                shop_name = "";
            }


            // Role "2" shows a customer-service label, roles "3" and "counterman" show the
            // courier's real name, and both get the " • shop" suffix when a shop name exists. Any
            // other role hides the name line.
            if ("2".equals(speaker_role)) {
                left_tv_name.setText("客服 " + shop_name);
            } else if ("3".equals(speaker_role) || "counterman".equals(speaker_role)) {
                left_tv_name.setText(message.getYwy_real_name() + shop_name);
            } else {
                left_tv_name.setVisibility(View.GONE);
            }

            // Content type "1" is plain text. The message is also stored as the layout's tag so
            // the long-press callback can read it from the view it receives.
            if ("1".equals(content_type)) {
                //普通消息
                left_tv_content.setVisibility(View.VISIBLE);
                left_iv_img.setVisibility(View.GONE);
                left_voice_layout.setVisibility(View.GONE);
                left_tv_content.setText(content);
                left_layout.setTag(content);
                // Click and long-press listeners are reset on every bind because recycled rows
                // would otherwise keep those of the previous message.
                left_layout.setOnClickListener(null);
                left_layout.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (mAdapterCallback != null)
                            mAdapterCallback.onClick(v);
                        // Returning false means the long press is not reported as consumed.
                        return false;
                    }
                });
            } else if ("6".equals(content_type)) {
                //带标题的语音消息，内容为JSON
                left_tv_content.setVisibility(View.VISIBLE);
                left_voice_layout.setVisibility(View.VISIBLE);
                left_iv_img.setVisibility(View.GONE);

                left_tv_voiceTime.setText(voice_time);

                try {
                    // Type 6 content is JSON with "title" and "path" fields. Invalid JSON leaves
                    // the row without a click listener, so it cannot be played.
                    JSONObject jo = new JSONObject(content);
                    String title = jo.optString("title");
                    String path = jo.optString("path");
                    left_tv_content.setText(title);
                    downLoadVoiceFile(path, content_type);
                    // The tag must be the same flattened name the download used, or playback would
                    // not find the saved file.
                    String yunName = subYunName(path, content_type);
                    left_layout.setTag(yunName);
                    // The position is stored under the layout's own id, the key voiceListener
                    // reads back with v.getTag(v.getId()).
                    left_layout.setTag(left_layout.getId(), position);
                    left_layout.setOnClickListener(voiceListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    left_layout.setOnClickListener(null);
                }

                left_layout.setOnLongClickListener(null);

            } else if ("3".equals(content_type)) {
                //语音消息
                left_tv_content.setVisibility(View.GONE);
                left_voice_layout.setVisibility(View.VISIBLE);
                left_iv_img.setVisibility(View.GONE);

                left_tv_voiceTime.setText(voice_time);

                left_layout.setTag(content);
                left_layout.setTag(left_layout.getId(), position);

                // Type 3 content is a bare file name: it is downloaded from the fixed base address
                // and saved and played under that same name.
                downLoadVoiceFile(content, content_type);

                left_layout.setOnLongClickListener(null);
                left_layout.setOnClickListener(voiceListener);

            } else if ("4".equals(content_type)) {
                left_layout.setOnClickListener(null);
                left_layout.setOnLongClickListener(null);
                try {
                    left_tv_content.setVisibility(View.VISIBLE);
                    left_voice_layout.setVisibility(View.GONE);
                    left_iv_img.setVisibility(View.VISIBLE);
                    //消息内容 文本#%#图片名称
                    String[] txtimg = content.split("#%#");
                    left_tv_content.setText(txtimg[0]);
                    // Images are loaded asynchronously with FinalBitmap, using up to three loader
                    // threads and a disk cache under the app's internal files directory.
                    FinalBitmap finalBitmap = FinalBitmap.create(context);
                    finalBitmap.configBitmapLoadThreadSize(3);
                    finalBitmap.configMemoryCacheSize(100);
                    // 缓存地址
                    finalBitmap.configDiskCachePath(context.getFilesDir().getAbsolutePath());
                    finalBitmap.display(left_iv_img, "http://upload.example/liuyan/new/" + txtimg[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The header click is read from the message captured at bind time. Role "2" opens the
            // shop page when a usable shop id exists, and otherwise shows a toast.
            left_iv_header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("2".equals(message.getSpeaker_role())) {
                        //客服
                        String index_shop_id = message.getShop_id();
                        // A blank shop id or "0" means there is no shop page to open.
                        if (!Utility.isBlank(index_shop_id) && !"0".equals(index_shop_id)) {
                            Intent intent = new Intent(context, LoadWebActivity2.class);
                            intent.putExtra("type", "shopMain");
                            intent.putExtra("url", Utility.appendShopUrl(index_shop_id, message.getBrand()));
                            context.startActivity(intent);
                        } else {
                            Utility.showToast(context, "该网点暂未提供其他信息");
                        }
                    } else if ("3".equals(message.getSpeaker_role()) || "counterman".equals(message.getSpeaker_role())) {
                        //业务员
                        Intent intent = new Intent(context, LoadWebActivity2.class);
                        String phone = message.getYwy_mobile();
                        String name = message.getYwy_real_name();
                        String brand = message.getBrand();

                        intent.putExtra("type", "courierMain");
                        intent.putExtra("url", Utility.appendCourierUrl(name, phone, brand));
                        context.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Same pattern as the left side, but without a name line or header click, and it handles
         * types "1", "3" and "7".
         */
        private void initRightData(MessageInfo message, int position) {
            String content_type = message.getContent_type();
            String content = message.getContent();
            String voice_time = message.getVoice_length();
            voice_time += "''";

            if (bitmap != null)
                right_iv_header.setImageBitmap(bitmap);

            String speak_time = message.getSpeak_time();
            try {
                speak_time = sDateFormat.format(Long.parseLong(speak_time + "000"));
                tv_time.setText(Utility.formatDate(speak_time));
                tv_time.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                tv_time.setVisibility(View.GONE);
            }

            // Types not listed below leave the visibility and listeners from the previously bound
            // message in place.
            if ("1".equals(content_type)) {
                //普通消息
                right_iv_voice.setVisibility(View.GONE);
                right_tv_voiceTime.setVisibility(View.GONE);
                right_tv_content.setVisibility(View.VISIBLE);
                String mix_content = message.getContent();
                right_tv_content.setText(mix_content);
                right_layout.setTag(mix_content);
                right_layout.setOnClickListener(null);
                right_layout.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (mAdapterCallback != null)
                            mAdapterCallback.onClick(v);
                        return false;
                    }
                });
            } else if ("3".equals(content_type)) {
                //语音消息
                right_tv_content.setVisibility(View.GONE);
                right_iv_voice.setVisibility(View.VISIBLE);
                right_tv_voiceTime.setVisibility(View.VISIBLE);
                right_tv_voiceTime.setText(voice_time);

                right_layout.setTag(content);
                right_layout.setTag(right_layout.getId(), position);
                // Type 3 uses the bare name both for downloading and as the playback tag.
                downLoadVoiceFile(content, content_type);
                right_layout.setOnLongClickListener(null);
                right_layout.setOnClickListener(voiceListener);
            } else if ("7".equals(content_type)) {
                //录音语音消息
                right_tv_content.setVisibility(View.GONE);

                right_iv_voice.setVisibility(View.VISIBLE);
                // The length label is hidden when the raw length is blank or shows zero; for
                // example, a length of "0" becomes "0''" and is hidden.
                if (!Utility.isBlank(message.getVoice_length()) && !"0''".equals(voice_time)) {
                    right_tv_voiceTime.setVisibility(View.VISIBLE);
                    right_tv_voiceTime.setText(voice_time);
                } else {
                    right_tv_voiceTime.setVisibility(View.GONE);
                }
                downLoadVoiceFile(content, content_type);
                // Type 7 content is an upload path, so the playback tag is the flattened name
                // subYunName produces, the same name the download saved.
                String yunName = subYunName(content, content_type);
                right_layout.setTag(yunName);
                right_layout.setTag(right_layout.getId(), position);
                right_layout.setOnLongClickListener(null);
                right_layout.setOnClickListener(voiceListener);
            }

        }

    }

}
