/*
 * Shows a batch of scanned tracking entries, passed in as a serialized list under "data", and lets
 * the user assign a courier company to one entry (by tapping a row) or to all entries (with the
 * right top-bar action). Both pickers launch ExpressFirmActivity with type "rule". The request
 * code 1 or 2 tells onActivityResult whether to update every entry or only the one at
 * chenked_position. The query button will not go on while any entry has a blank company code. Once
 * all are set, it opens the single-result screen for one entry or the batch screen for several,
 * and closes this screen either way.
 */
package com.allanor.kuaidi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.adapter.QrcodeBatchAdapter;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.util.AllInterface;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.MyDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 批量扫描界面
 */
public class QrcodeBatchActivity extends TopBaseActivity {

    private TextView tv;// 提醒本次总扫描单数
    private ListView listView;// 显示单号的ListView
    private Button btn;// 查询订单信息的button
    /**
     * The list received from the Intent. The adapter is built over this same list object, so the
     * setters applied to its entries in onActivityResult show up after notifyDataSetChanged.
     */
    public List<ExpressInfo> infos;
    private QrcodeBatchAdapter adapter;
    private MyDialog cancel_dialog;// 放弃编辑的dialog
    /**
     * Row index remembered when a row is tapped, so that the request-code-2 result can update that
     * entry. It is only held in memory.
     */
    private int chenked_position;
    /**
     * Warning dialog for entries without a company. It is created on first use and reused, and
     * only its message text is refreshed on each press.
     */
    private MyDialog dialog;
    @Override
    protected int getLayoutID() {
        return R.layout.act_qrcode_batch;
    }

    @Override
    protected String getTopTitle() {
        return "批量扫描";
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        tv = (TextView) findViewById(R.id.qrcode_text);
        listView = (ListView) findViewById(R.id.qrcode_listView);
        btn = (Button) findViewById(R.id.qrcode_save);
    }

    @Override
    protected void setViews() {
        super.setViews();

        // 设置点击监听事件;如果要修改单个的品牌时
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 设置position
                chenked_position = position;
                // 手动区分requestCode为2时，表示单个单号进行的品牌修改
                Intent intent = new Intent(context, ExpressFirmActivity.class);
                intent.putExtra("type", "rule");
                startActivityForResult(intent, 2);
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (infos!=null&&infos.size()>0) {
                    // Counts the entries that lack a company code. For example, 5 entries with 2
                    // unassigned show "您有2个单号..." in the dialog and do not navigate anywhere.
                    int blankCount=0;
                    for (ExpressInfo info : infos) {
                        if(Utility.isBlank(info.getExpressCode())){
                            blankCount++;
                        }
                    }
                    if(blankCount>0){
                        if(dialog==null){
                            dialog = new MyDialog(context);
                            dialog.setTitleText("温馨提示");
                            dialog.setButtomButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        dialog.setText("您有"+blankCount+"个单号没有选择对应的快递公司，请选择后查询");
                        dialog.show();
                    }else {
                        //当是一个单号时，直接进行查询
                        if (infos.size()==1) {
                            // A single entry goes straight to FindExpressResultActivity. Its
                            // getExpressCode value is sent under "express_no" and its getExpressNo
                            // value under "order_number".
                            ExpressInfo info = infos.get(0);
                            if (info!=null) {
                                Intent intent = new Intent(context, FindExpressResultActivity.class);
                                intent.putExtra("express_no", info.getExpressCode());
                                intent.putExtra("order_number", info.getExpressNo());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(context,BatchExpressNoActivity.class);
                            // The list is cast to Serializable for the extra. It arrived through
                            // getSerializableExtra, so the object is Serializable.
                            intent.putExtra("data", (Serializable)infos);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    Utility.showToast(context, "没有需要查询的单号");
                }
            }
        });

        // 接收传入的单号数据
        infos = (List<ExpressInfo>) getIntent().getSerializableExtra("data");

        if (infos == null || infos.size() == 0) {
            return;
        }
        tv.setText("请确认以下" + infos.size() + "个单号对应的公司是否正确");
        adapter = new QrcodeBatchAdapter(context, infos);
        listView.setAdapter(adapter);
    }
    
    @Override
    protected String getRightText() {
        return "全设为";
    }
    
    @Override
    protected void rightImgClick2() {
        // Opens the company picker for all entries with request code 1. The guard keeps it from
        // launching when there are no entries.
        if (infos!=null&&infos.size()>0) {
            Intent intent = new Intent(context, ExpressFirmActivity.class);
            intent.putExtra("type", "rule");
            startActivityForResult(intent, 1);
        } else {
            Utility.showToast(context, "没有单号需要更改品牌！");
        }
    }
    
    @Override
    protected int getLeftImgResource() {
        return R.mipmap.icon_back;
    }
    
    @Override
    protected void LeftImgClick() {
        // The back arrow asks for confirmation before the scanned entries are dropped. The dialog
        // is built on first use, and its confirm button closes the screen.
        if (cancel_dialog==null) {
            cancel_dialog = new MyDialog(context);
            cancel_dialog.setTitleText("放弃批量扫描单号");
            cancel_dialog.setText("您将放弃查询已经扫描的单号？");
            cancel_dialog.setLeftButton("取消", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    cancel_dialog.dismiss();
                }
            });
            cancel_dialog.setRightButton("确认", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    cancel_dialog.dismiss();
                    context.finish();
                }
            });
        }
        cancel_dialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen company code is read through getRuleExpress rather than from the returned
        // data Intent, and its display name comes from AllInterface.getExpressNoStr. Any result
        // other than RESULT_OK leaves the entries unchanged.
        if (resultCode==RESULT_OK) {
            String expressCode = sh.getRuleExpress();
            if (requestCode==1) { // 设置全部
                for (ExpressInfo info : infos) {
                    info.setExpressCode(expressCode);
                    String expressName = AllInterface.getExpressNoStr(expressCode);
                    info.setExpressName(expressName);
                }
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            } else if(requestCode==2) { //进行单个修改
                ExpressInfo info = infos.get(chenked_position);
                info.setExpressCode(expressCode);
                String expressName = AllInterface.getExpressNoStr(expressCode);
                info.setExpressName(expressName);
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
