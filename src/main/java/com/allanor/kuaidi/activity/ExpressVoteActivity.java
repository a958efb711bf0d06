/*
 * Shows the ratings screen for one shop or courier tied to a parcel: its comments, total, like and
 * dislike counts, and a box for posting a new comment. The picked entry comes from the intent
 * list, and `setData` sets the identity fields that `getVote` and `setStatus` later read to build
 * requests. Both requests go through `HttpHelper`, and their listeners only post messages to
 * `handler`, which updates the views on the main thread. Like and dislike toggles change only
 * local state until the back button, when `LeftImgClick` sends the net change and finishes.
 */
package com.allanor.kuaidi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.ExpressVoteAdapter;
import com.allanor.kuaidi.entity.CourierShopInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.ExpressVoteDialog;
import com.allanor.kuaidi.view.MyProgress;
import com.allanor.kuaidi.view.PullToRefreshView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：ExpressVoteActivity
 * 描述：添加评论
 * 类型：Activity
 **/
public class ExpressVoteActivity extends TopBaseActivity {
    /**
     * Read in the submit branch of `customDialogListener`; nothing shown here assigns it.
     */
    private ExpressVoteDialog dialog;
    /**
     * Comment rows, each stored as content + "-add_time-" + time. Page 1 replaces this list with a
     * new one, and later pages append to it.
     */
    private List<String> list;
    private ListView lv;
    private ExpressVoteAdapter adapter;
    private ImageView iv_brand;
    private TextView tv_name, tv_typeName, tv_total, tv_good, tv_bad;
    private ViewGroup vg, vg_page;
    private View view_lv1, view_lv2, vg_page_line;
    /**
     * `is_good`/`is_bad`/`is_text` hold the server's "true"/"false" strings. `old_good`/`old_bad`
     * keep the values from the last load so `LeftImgClick` can tell whether the user changed them.
     */
    private String expressCode, expressNo, home_id, date, dialogcontent, total, good, old_good = "", bad, old_bad = "", is_good = "", is_bad = "", is_text = "", action;
    /**
     * `type` picks the request shape. "cm" means a courier looked up by `mobile`; any other value
     * uses the shop endpoint with `home_id`.
     */
    private String type = "shop", mobile, name;
    TextView tv_position; // 字数统计
    EditText et_content; // 评论框
    TextView tv_send; // 发送评论内容
    private PullToRefreshView pull;
    private MyProgress progressDialog;
    /**
     * LOAD, REFRESH and EXCEPTION are the `msg.what` codes matched by `handler`'s cases 0, 1 and
     * 3. `num` is the next page to request, `limit` is the page size, and `selected` indexes
     * `array`.
     */
    private int num = 1, LOAD = 0, REFRESH = 1, EXCEPTION = 3, limit = 20, selected = 0;
    /**
     * Set only when a page's list arrives. True when exactly `limit` items came back (20 → more
     * pages, 13 → none).
     */
    private boolean isMore = false;
    /**
     * Candidate shops and couriers passed in by the caller; may be null, which `setData` treats
     * like an out-of-range selection.
     */
    private List<CourierShopInfo> array;

    @Override
    protected int getLayoutID() {
        return R.layout.act_expressvote;
    }

    @Override
    protected String getTopTitle() {
        return "添加评论";
    }

    @Override
    protected void getParentParams() {
        super.getParentParams();
        expressCode = getIntent().getStringExtra("expressCode");
        expressNo = getIntent().getStringExtra("expressNo");
        // Unchecked cast. The extra is expected to hold a serializable `List` of
        // `CourierShopInfo`, the same one forwarded to `VoteObjectActivity`.
        array = (List<CourierShopInfo>) getIntent().getSerializableExtra("shop_courier_list");
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        // Pull-down refresh is switched off, so only the footer (load next page) listener below is
        // live.
        pull.disableScroolDown();
        list = new ArrayList<>();
        iv_brand = (ImageView) findViewById(R.id.iv_expressvote_brand);
        tv_name = (TextView) findViewById(R.id.act_voteObject_name);
        tv_typeName = (TextView) findViewById(R.id.act_voteObject_typeName);
        vg = (ViewGroup) findViewById(R.id.act_vote_group);
        tv_position = (TextView) findViewById(R.id.act_vote_position);
        et_content = (EditText) findViewById(R.id.act_vote_content);
        tv_send = (TextView) findViewById(R.id.act_vote_send);
        tv_total = (TextView) findViewById(R.id.tv_expressvote_total);
        tv_good = (TextView) findViewById(R.id.tv_expressvote_good);
        tv_bad = (TextView) findViewById(R.id.tv_expressvote_bad);
        lv = (ListView) findViewById(R.id.lv_expressvote);
        view_lv2 = findViewById(R.id.view_expressvote_lv2);
        view_lv1 = findViewById(R.id.view_expressvote_lv1);
        vg_page = (ViewGroup) findViewById(R.id.act_vote_goMainPage);
        vg_page_line = findViewById(R.id.act_vote_goMainPage_line);
        ScrollView scrollView = (ScrollView) findViewById(R.id.act_vote_scrollView);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void setViews() {
        super.setViews();
        // Loading more reuses `num`, which `handler` advances after each successful load. With no
        // more pages it closes the footer spinner directly, since no request will do it.
        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isMore) {
                    getVote(home_id, num + "");
                } else {
                    Utility.showToast(ExpressVoteActivity.this, "已加载全部评论");
                    pull.onFooterRefreshComplete();
                }
            }
        });
        vg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null `array` skips this toast and still opens the picker. Only an empty
                // non-null list blocks it.
                if (array != null && array.size() == 0) {
                    Utility.showToast(context, "没有评论对象可选择");
                } else {
                    Intent intent = new Intent(context, VoteObjectActivity.class);
                    intent.putExtra("shop_courier_list", (Serializable) array);
                    intent.putExtra("selected", selected);
                    // Request code 1 is the one `onActivityResult` checks.
                    startActivityForResult(intent, 1);
                }
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = et_content.getText().toString();
                if (!Utility.isBlank(str)) {
                    // Past 200 characters only a toast shows; the text is not cut and the counter
                    // keeps its last value.
                    if (str.length() > 200) {
                        Utility.showToast(context, "最多只能输入200个字符");
                    } else {
                        tv_position.setText(str.length() + "/200");
                    }
                } else {
                    tv_position.setText("0/200");
                }
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogcontent = et_content.getText().toString();
                // `is_text` comes from the server's "can_text" field and is set to "false" locally
                // after a successful post, so a second post in the same session is refused here.
                if ("true".equals(is_text)) {
                    // Both checks are needed: the raw text may be non-blank yet contain only
                    // spaces.
                    if (!Utility.isBlank(dialogcontent) && !Utility.isBlank(dialogcontent.trim())) {
                        setStatus("add_text", dialogcontent);
                    } else {
                        Utility.showToast(ExpressVoteActivity.this, "对不起,请输入你想说的内容");
                    }
                } else {
                    Utility.showToast(context, "你今日已评论,请不要重复评论");
                }
            }
        });
        iv_brand.setImageResource(Utility.getExpressLogo(expressCode));
        setData();
    }

    /**
     * Applies the current `selected` entry to the header and identity fields, then reloads page 1.
     * It runs on start and whenever the picker returns a different index.
     */
    public void setData() {
        if (array != null && array.size() > selected) {
            CourierShopInfo info = array.get(selected);
            home_id = info.getId();
            name = info.getName();
            tv_name.setText(name);
            tv_typeName.setText(info.getType_name());
            type = info.getType();
            // Only couriers ("cm") have a profile page, so the link row and its divider show just
            // for them, and `mobile` becomes their request key.
            if ("cm".equals(type)) {
                mobile = info.getPhone();
                vg_page.setVisibility(View.VISIBLE);
                vg_page_line.setVisibility(View.VISIBLE);
            } else {
                vg_page.setVisibility(View.GONE);
                vg_page_line.setVisibility(View.GONE);
            }
            // Clears the old entry's rows at once; the new adapter is built when page 1 arrives.
            if (adapter != null) {
                adapter.clear();
            }
            num = 1;
            // With a single candidate there is nothing to pick, so the picker row hides.
            if (array.size() == 1) {
                vg.setVisibility(View.GONE);
            }
        } else {
            // No usable entry: the header shows the brand text from `expressCode`, and `getVote`
            // still runs with the current `type` and `home_id` (initially "shop" and null).
            tv_name.setText(AllInterface.getExpressNoStr(expressCode));
            vg_page.setVisibility(View.GONE);
            vg_page_line.setVisibility(View.GONE);
            vg.setVisibility(View.INVISIBLE);
            tv_typeName.setVisibility(View.GONE);
        }
        getVote(home_id, num + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is `Activity.RESULT_OK`. Picking the same index again does not reload.
        if (resultCode == -1 && requestCode == 1) {
            int i = data.getIntExtra("selected", 0);
            if (selected != i) {
                selected = i;
                setData();
            }
        }
    }

    // 点赞、踩的动画
    /**
     * @param view 点赞
     */
    public void like(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, -45.0F);
        // The offsets are in dp scaled by screen density. For example, at density 2.0 the icon
        // drifts 40px left and 100px up while fading, tilting and growing 1.8×.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, -20.0F * getResources().getDisplayMetrics().density, 0.0F, -50.0F * getResources().getDisplayMetrics().density);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.8F, 1.0F, 1.8F);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.addAnimation(rotateAnimation);
        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);
        set.setDuration(1200);
        ImageView iv = (ImageView) findViewById(R.id.iv_expressvote_like);
        iv.startAnimation(set);
        // Toggles locally only. A tap when `is_good` is "false" adds one to the shown count, and
        // the next tap takes it back. Nothing is sent until `LeftImgClick`. `parseInt` expects the
        // label to hold a plain number, as set from the server's "good".
        if (is_good.equals("false")) {
            tv_good.setText((Integer.parseInt(tv_good.getText().toString()) + 1) + "");
            is_good = "true";
        } else {
            tv_good.setText((Integer.parseInt(tv_good.getText().toString()) - 1) + "");
            is_good = "false";
        }
    }

    /**
     * @param view 踩
     */
    public void dislike(View view) {
        // Swaps in a frame animation and starts it; the count toggle below mirrors `like`.
        AnimationDrawable frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.frame_dislike);
        ImageView iv = (ImageView) findViewById(R.id.iv_expressvote_dislike);
        iv.setImageDrawable(frameAnimation);
        frameAnimation.start();
        if (is_bad.equals("false")) {
            tv_bad.setText((Integer.parseInt(tv_bad.getText().toString()) + 1) + "");
            is_bad = "true";
        } else {
            tv_bad.setText((Integer.parseInt(tv_bad.getText().toString()) - 1) + "");
            is_bad = "false";
        }
    }

    /**
     * @param view 打开快递员主页
     */
    public void goMainPage(View view) {
        Intent intent = new Intent(context, LoadWebActivity2.class);
        intent.putExtra("type", "courierMain");
        // `name` and `mobile` are set by `setData` only for "cm" entries, which are the only ones
        // showing this button.
        intent.putExtra("url", Utility.appendCourierUrl(name, mobile, expressCode));
        startActivity(intent);
    }

    /**
     * Requests page `number` of comments for the current entry. The reply's counts and user flags
     * overwrite the fields, its items go into `list`, and a LOAD message follows. Any error code,
     * parse failure or network failure becomes EXCEPTION.
     */
    public void getVote(String id, final String number) {
        if (progressDialog == null) {
            progressDialog = new MyProgress(this, "加载中...");
        }
        progressDialog.show();
        HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {
            @Override
            public void onSuccess(String result, String sname) {
                try {
                    // A new list for page 1 means the adapter built on the previous list is
                    // replaced in `handler` rather than refreshed.
                    if ("1".equals(number)) {
                        list = new ArrayList<>();
                    }
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("code");
                    if ("0".equals(code)) {
                        JSONObject data = json.getJSONObject("data");
                        total = data.getString("text_count");
                        good = data.getString("good");
                        bad = data.getString("bad");
                        is_text = data.getString("can_text");
                        is_good = data.getString("is_good");
                        is_bad = data.getString("is_bad");
                        // Snapshots the server state each load, so toggles made before a reload no
                        // longer count as changes.
                        old_good = is_good;
                        old_bad = is_bad;
                        JSONObject text = data.getJSONObject("text");
                        JSONArray listobject = text.optJSONArray("list");
                        if (listobject != null) {
                            for (int i = 0; i < listobject.length(); i++) {
                                JSONObject item = listobject.getJSONObject(i);
                                String content;
                                String add_time;
                                // Courier items use different keys and are read with `optString`,
                                // so missing keys give empty strings. Shop items use `getString`,
                                // and a missing key throws and reports a load failure.
                                if ("cm".equals(type)) {
                                    content = item.optString("comment");
                                    add_time = item.optString("add_datetime");
                                } else {
                                    content = item.getString("content");
                                    add_time = item.getString("add_time");
                                }
                                // The literal "add_time" is the separator between content and time
                                // in each row.
                                list.add(content + "-" + "add_time" + "-" + add_time);
                            }
                            // When "list" is absent, `isMore` keeps its previous value.
                            if (listobject.length() == limit) {
                                isMore = true;
                            } else {
                                isMore = false;
                            }
                        }
                        Message msg = new Message();
                        // Tells `handler` whether to rebuild the header and adapter (page 1) or
                        // just refresh rows (later pages).
                        if ("1".equals(number)) {
                            msg.obj = "";
                        } else {
                            msg.obj = "more";
                        }
                        msg.what = LOAD;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = EXCEPTION;
                        msg.obj = json.optString("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(EXCEPTION);
                }
            }

            @Override
            public void onFail(int errorCode, String sname) {
                handler.sendEmptyMessage(EXCEPTION);
            }
        });
        try {
            JSONObject data = new JSONObject();
            // Courier paging uses "page_size" keyed by phone. Shop paging uses "limit" keyed by
            // shop, brand and parcel number, with action "get_shop_info". Both add `user_id` and
            // `page`.
            if ("cm".equals(type)) {
                data.put("sname", "cm_comment/getCommentListAndGood");
                data.put("mobile", mobile);
                data.put("page_size", limit + "");
            } else {
                data.put("sname", "shop_votes/entry");
                data.put("shop_id", id);
                data.put("brand", expressCode);
                data.put("order_id", expressNo);
                data.put("action", "get_shop_info");
                data.put("limit", limit + "");
            }
            data.put("user_id", sh.getUserId());
            data.put("page", number);
            helper.getNewPart(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /*
     点赞、与踩、点赞及踩、踩及点赞、发评论记录。
     */
    public void setStatus(String action, String content) {
        // Kept in a field because the handler's REFRESH case reads it after the reply. Calls made
        // close together overwrite it.
        this.action = action;
        if ("add_text".equals(action)) {
            if (progressDialog == null) {
                progressDialog = new MyProgress(this, "加载中...");
            }
            progressDialog.show();
        }
        HttpHelper helper = new HttpHelper(context, new HttpHelper.OnResultListener() {
            @Override
            public void onSuccess(String result, String sname) {
                Log.i("iii", "评论返回：" + result);
                // A blank reply counts as a failure, the same as a network error.
                if (!Utility.isBlank(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        String code = jo.optString("code");
                        if ("0".equals(code)) {
                            handler.sendEmptyMessage(REFRESH);
                        } else {
                            Message msg = new Message();
                            msg.what = EXCEPTION;
                            msg.obj = jo.optString("msg");
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(EXCEPTION);
                    }
                } else {
                    handler.sendEmptyMessage(EXCEPTION);
                }
            }

            @Override
            public void onFail(int errorCode, String sname) {
                handler.sendEmptyMessage(EXCEPTION);
            }
        });
        try {
            JSONObject data = new JSONObject();
            // Couriers map each action to its own endpoint. Likes and dislikes share the add and
            // cancel endpoints and are told apart by "is_good" "1" or "0". Any other action string
            // leaves "sname" unset for couriers.
            if ("cm".equals(type)) {
                data.put("user_id", sh.getUserId());
                data.put("mobile", mobile);
                if ("add_good".equals(action)) {
                    data.put("sname", "cm_comment/addCommentBool");
                    data.put("is_good", "1");
                } else if ("cancel_good".equals(action)) {
                    data.put("sname", "cm_comment/cancelCommentBool");
                    data.put("is_good", "1");
                } else if ("add_bad".equals(action)) {
                    data.put("sname", "cm_comment/addCommentBool");
                    data.put("is_good", "0");
                } else if ("cancel_bad".equals(action)) {
                    data.put("sname", "cm_comment/cancelCommentBool");
                    data.put("is_good", "0");
                } else if ("add_text".equals(action)) {
                    data.put("sname", "cm_comment/addComment");
                    data.put("comment", content);
                    data.put("user_mobile", sh.getUserName());
                }
            } else {
                // Shops pass the action name through unchanged to one endpoint, with empty content
                // for vote actions.
                data.put("sname", "shop_votes/entry");
                data.put("user_id", sh.getUserId());
                data.put("brand", expressCode);
                data.put("shop_id", home_id);
                data.put("order_id", expressNo);
                data.put("content", content);
                data.put("action", action);
            }
            helper.getNewPart(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Created on the thread that builds the activity, so messages from the HTTP callbacks are
     * handled on the main thread. Every message first closes the progress dialog.
     */
    Handler handler = new Handler() {
        @SuppressLint("SimpleDateFormat")
        public void handleMessage(Message msg) {
            if ((ExpressVoteActivity.this.progressDialog != null) && (ExpressVoteActivity.this.progressDialog.isShowing())) {
                ExpressVoteActivity.this.progressDialog.dismiss();
            }
            switch (msg.what) {
                default:
                    return;
                case 0:
                    // Advances the page for the next footer load, after both first and later
                    // pages.
                    num = num + 1;
                    // Later pages were appended to the list the adapter already holds, so a
                    // data-change notice is enough.
                    if ("more".equals(msg.obj.toString())) {
                        pull.onFooterRefreshComplete();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }

                    tv_total.setText(total);
                    tv_good.setText(good);
                    tv_bad.setText(bad);
                    // The two list dividers show only when there is at least one comment.
                    if (list.size() > 0) {
                        view_lv2.setVisibility(View.VISIBLE);
                        view_lv1.setVisibility(View.VISIBLE);
                    } else {
                        view_lv2.setVisibility(View.GONE);
                        view_lv1.setVisibility(View.GONE);
                    }
                    adapter = new ExpressVoteAdapter(ExpressVoteActivity.this, list);
                    lv.setAdapter(adapter);
                    return;
                case 1:
                    // Successful vote actions land here too but need no view change, since the
                    // counts were already updated locally.
                    if (!"add_text".equals(action)) {
                        return;
                    }
                    is_text = "false";
                    Utility.closeSoftInputMethod(ExpressVoteActivity.this.context);
                    et_content.setText("");
                    // Shows the new comment at once with the phone's current time, placed first
                    // and in the same row format, instead of reloading from the server.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = sDateFormat.format(new Date());
                    // Copying, clearing and re-adding keeps the same list object the adapter
                    // holds, so `notifyDataSetChanged` picks up the prepend.
                    List<String> list_now = new ArrayList<>();
                    list_now.addAll(list);
                    list.clear();
                    list.add(dialogcontent + "-" + "add_time" + "-" + date);
                    list.addAll(list_now);
                    adapter.notifyDataSetChanged();
                    // Adds one to the shown total. For example, "7" becomes "8".
                    tv_total.setText(Integer.parseInt(tv_total.getText().toString()) + 1 + "");
                    if (list.size() > 0) {
                        view_lv2.setVisibility(View.VISIBLE);
                        view_lv1.setVisibility(View.VISIBLE);
                    } else {
                        view_lv2.setVisibility(View.GONE);
                        view_lv1.setVisibility(View.GONE);
                    }
                    return;
                case 3:
                    // Also ends both pull spinners so a failed footer load doesn't stay spinning.
                    // A server message is shown when present, otherwise a generic failure toast.
                    progressDialog.dismiss();
                    pull.onHeaderRefreshComplete();
                    pull.onFooterRefreshComplete();
                    if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(ExpressVoteActivity.this, "对不起,拉取数据失败!");
                        return;
                    }
                    Utility.showToast(ExpressVoteActivity.this.context, msg.obj.toString());
            }
        }
    };

    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }

    /**
     * Sends at most one like call and one dislike call for the net change since the last load,
     * then finishes without waiting. For example, loaded "false" and tapped once gives "true",
     * which sends "add_good"; tapped twice returns to "false" and sends nothing.
     */
    @Override
    protected void LeftImgClick() {
        if (!old_good.equals(is_good)) {
            if ("false".equals(old_good)) {
                setStatus("add_good", "");
            } else {
                setStatus("cancel_good", "");
            }
        }
        if (!old_bad.equals(is_bad)) {
            if ("false".equals(old_bad)) {
                setStatus("add_bad", "");
            } else {
                setStatus("cancel_bad", "");
            }
        }
        finish();
    }

    /**
     * Dialog version of the same toggles. It swaps the icon and count for like and dislike, and
     * submit posts the dialog text as a comment. Submit marks `is_text` "false" before the reply
     * arrives, unlike `tv_send`, which waits for success.
     */
    ExpressVoteDialog.OnCustomDialogListener customDialogListener = new ExpressVoteDialog.OnCustomDialogListener() {
        @Override
        public void click(View v) {
            if (v.getId() == R.id.iv_dialog_expressvote_like) {
                if (is_good.equals("false")) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.mipmap.icon_dialog_like));
                    tv_good.setText((Integer.parseInt(tv_good.getText().toString()) + 1) + "");
                    is_good = "true";
                } else {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.mipmap.icon_dialog_like_hover));
                    tv_good.setText((Integer.parseInt(tv_good.getText().toString()) - 1) + "");
                    is_good = "false";
                }
            } else if (v.getId() == R.id.iv_dialog_expressvote_dislike) {
                if (is_bad.equals("false")) {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.mipmap.icon_dialog_dislike));
                    tv_bad.setText((Integer.parseInt(tv_bad.getText().toString()) + 1) + "");
                    is_bad = "true";
                } else {
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.mipmap.icon_dialog_dislike_hover));
                    tv_bad.setText((Integer.parseInt(tv_bad.getText().toString()) - 1) + "");
                    is_bad = "false";
                }
            } else if (v.getId() == R.id.dialog_expressvote_submit) {
                dialogcontent = dialog.getMessage();
                if (!Utility.isBlank(dialogcontent) && !Utility.isBlank(dialogcontent.trim())) {
                    is_text = "false";
                    setStatus("add_text", dialogcontent);
                    dialog.dismiss();
                } else {
                    Utility.showToast(ExpressVoteActivity.this, "对不起,请输入你想说的内容");
                }
            }
        }
    };
}
