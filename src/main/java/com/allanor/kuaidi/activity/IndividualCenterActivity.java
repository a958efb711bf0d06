/*
 * Shows the logged-in user's profile screen: nickname, phone number, avatar, third-party binding
 * state and real-name status. Values come from the shared preference helper sh and from DataMgr1
 * calls. setViews fills the views from stored values and starts the two status queries; opening
 * the real-name page sets isAuth, so onResume refetches the status once on return. Avatar changes
 * run as a chain of activity results: request 0 picks camera or gallery, 1 and 3 feed
 * startPhotoZoom, and 2 receives the cropped bitmap, which upload_touxiang sends, saves and
 * broadcasts. Nickname edits and logout each go through a DataMgr1 call whose callback updates the
 * UI or closes the screen.
 */
package com.allanor.kuaidi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.base.TopBaseActivity;
import com.allanor.kuaidi.okhttp.entity.ResultBindThirdState;
import com.allanor.kuaidi.okhttp.entity.ResultRealnameStatus;
import com.allanor.kuaidi.photo.Bimp;
import com.allanor.kuaidi.photo.UriUtil;
import com.allanor.kuaidi.service.DataMgr1;
import com.allanor.kuaidi.util.LogUtil;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.CircularImage;
import com.allanor.kuaidi.view.CustomDialog;
import com.allanor.kuaidi.view.clickListener.NoDoubleClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 快递 -- 个人中心
 */
public class IndividualCenterActivity extends TopBaseActivity {
	private EditText et_name;
	private TextView like_name;
	private TextView tv_name, tv_tel, tv_renzheng;
	private ImageView iv_name;
	/**
	 * user_name holds the login name, which setData also shows as the phone number and uses as the
	 * nickname fallback.
	 */
	private String user_id, user_name, user_nicheng, user_nicheng1;
	private CircularImage iv_touxiang;
	/**
	 * Holds the last cropped avatar so the upload callback can show and save the same image;
	 * bitmapString is its string form, sent to the server and broadcast.
	 */
	private Bitmap bitmap;
	private ViewGroup change_nickName_vg, change_nickName_vg1, vg_auth;
	private View vg_authHelp;
	private String bitmapString;
	// 用户实名认证，设置为true，在onResume中查询
	private boolean isAuth = false;
	/**
	 * Fixed camera output file: the camera writes the full photo here, it is downsized in place,
	 * then cropped from this same file.
	 */
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/allanor/touxiang/user_update.jpg";

	@Override
	protected String getTopTitle() {
		return "个人中心";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.individualcenter;
	}

	@Override
	protected int getLeftImgResource() {
		return R.mipmap.icon_back;
	}

	@Override
	protected void findViews(Bundle savedInstanceState) {
		super.findViews(savedInstanceState);
		et_name = (EditText) findViewById(R.id.et_individualcenter_name);
		like_name = (TextView) findViewById(R.id.like_name);
		iv_name = (ImageView) findViewById(R.id.iv_individualcenter_name);
		tv_name = (TextView) findViewById(R.id.tv_individualcenter_name);
		tv_tel = (TextView) findViewById(R.id.tv_individualcenter_tel);
		iv_touxiang = (CircularImage) findViewById(R.id.iv_individualcenter_touxiang);
		vg_auth = (ViewGroup) findViewById(R.id.act_individual_auth);
		vg_authHelp = findViewById(R.id.act_individual_authHelp);
		tv_renzheng = (TextView) findViewById(R.id.tv_individualcenter_renzhen);
		change_nickName_vg = (ViewGroup) findViewById(R.id.change_nickName_vg);
		change_nickName_vg1 = (ViewGroup) findViewById(R.id.change_nickName_vg1);

	}

	@Override
	protected void setViews() {
		super.setViews();
		vg_auth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isAuth = true;
				// The login name is appended as the mobile query parameter; isAuth set above makes
				// onResume refetch the status when the user returns.
				String url = "http://m.courier-help.example/realname/auth?mobile=" + sh.getUserName();
				Intent intent = new Intent(context, LoadWebActivity2.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		vg_authHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = "http://m.courier-help.example/help/real_name_exp.html";
				Intent intent = new Intent(context, LoadWebActivity2.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		// Tapping the name icon submits the edited nickname through updatename.
		iv_name.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				updatename();
			}
		});

		// Stored values are shown first; the bind and real-name sections change only when their
		// queries return a non-null result.
		setData();
		getUserBindState();
		getUserRealnameStatus();
	}

	public void setData() {

		user_id = sh.getUserId();
		user_name = sh.getUserName();
		user_nicheng = sh.getUsernicheng();
		// Falls back to the login name, so the name row shows the login name when no nickname is
		// saved.
		if (Utility.isBlank(user_nicheng))
			user_nicheng = user_name;
		user_nicheng1 = user_nicheng;
		tv_name.setText(user_nicheng);
		tv_tel.setText(user_name);
		Bitmap touxiang = Utility.getUserBitmap(this);
		if (touxiang != null) {
			iv_touxiang.setImageBitmap(touxiang);
		} else {
			iv_touxiang.setImageResource(R.mipmap.icon_renxiang);
		}
		// Tapping the nickname row swaps to the edit row with an emptied, focused field;
		// updatename swaps back.
		change_nickName_vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change_nickName_vg.setVisibility(View.GONE);
				change_nickName_vg1.setVisibility(View.VISIBLE);
				et_name.setText("");
				et_name.requestFocus();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches only after the auth page was opened from this screen; clearing the flag makes
		// later resumes skip the query.
		if (isAuth) {
			getUserRealnameStatus();
			isAuth = false;
		}
	}

	/**
	 * 查询用户的绑定第三方的状态
	 */
	private void getUserBindState() {
		DataMgr1.showProgressDialog(context, "加载中...", true);
		DataMgr1.getInstance().getBindThirdState(TAG, new Action1<ResultBindThirdState>() {
			@Override
			public void call(ResultBindThirdState result) {
				if (result != null) {
					String weixin = result.getWeixin();
					String qq = result.getQq();
					String weibo = result.getWeibo();
					findViewById(R.id.act_individual_bindLayout).setVisibility(View.VISIBLE);
					TextView tv_weixin = (TextView) findViewById(R.id.tv_individualcenter_weixin);
					TextView tv_qq = (TextView) findViewById(R.id.tv_individualcenter_qq);
					TextView tv_weibo = (TextView) findViewById(R.id.tv_individualcenter_weibo);

					// Each platform counts as bound only for the exact string "1"; null, "0" or
					// any other value shows unbound.
					if ("1".equals(weixin))
						tv_weixin.setText("已绑定");
					else
						tv_weixin.setText("未绑定");

					if ("1".equals(qq))
						tv_qq.setText("已绑定");
					else
						tv_qq.setText("未绑定");

					if ("1".equals(weibo))
						tv_weibo.setText("已绑定");
					else
						tv_weibo.setText("未绑定");
				}
			}
		});
	}

	/**
	 * 查询用户的实名认证状态
	 */
	private void getUserRealnameStatus() {
		DataMgr1.getInstance().getRealnameStatus(TAG, new Action1<ResultRealnameStatus>() {
			@Override
			public void call(ResultRealnameStatus result) {
				if (result != null) {
					String status = result.getStatus();
					// A blank status leaves the auth row unchanged; a non-blank one is shown
					// verbatim and makes the row visible.
					if (!Utility.isBlank(status)) {
						vg_auth.setVisibility(View.VISIBLE);
						tv_renzheng.setText(status);
					}
				}
			}
		});
	}

	/**
	 * 拍照、相册选择及剪裁的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored at every step, so the avatar stays as it was.
		if (resultCode == RESULT_OK) {
			// 选择拍照或者相册
			if (requestCode == 0) {
				if (data != null) {
					String type = data.getStringExtra("type");
					if ("camera".equals(type)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
								new File(path)));
						startActivityForResult(intent, 3);
					} else if ("photo".equals(type)) {
						// The action is replaced by ACTION_GET_CONTENT below, so this opens a
						// content picker limited to images.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, 1);
					}
				}
			} else if (requestCode == 1) {
				startPhotoZoom(data.getData(), 300);// 获得照片
			} else if (requestCode == 3) {
				// The photo at path is downsized and rewritten on an io thread before cropping; if
				// reading fails, the file is still passed to cropping as it is.
				Observable.just(path).observeOn(Schedulers.io())
						.subscribe(new Action1<String>() {
							@Override
							public void call(String dataPath) {
								try {
									Bitmap bm = Bimp.revitionImageSize(IndividualCenterActivity.this, dataPath);
									if (bm != null)
										saveImg(dataPath, bm);
								} catch (IOException e) {
									e.printStackTrace();
								}
								startPhotoZoom(Uri.fromFile(new File(dataPath)), 300);
							}
						});
			} else if (requestCode == 2) {
				if (data != null)
					setPicToView(data);// 处理照片显示到界面
			}
		}
	}

	/**
	 * 打开图片编辑界面
	 */
	private void startPhotoZoom(Uri uri, int size) {
		if (uri == null) {
			LogUtil.i("iii", "图片选择返回uri不存在");
		} else {
			LogUtil.i("iii", "图片选择返回uri：" + uri.toString());
			Intent intent = new Intent("com.android.camera.action.CROP");
			// On API 19 and above the picked uri is resolved to a file path by UriUtil and passed
			// on as a file uri.
			if (Build.VERSION.SDK_INT >= 19) {
				String url = UriUtil.getPath(context, uri);
				intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
			} else {
				intent.setDataAndType(uri, "image/*");
			}
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");

			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			// outputX outputY 是剪裁图片的宽高
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			// return-data makes the crop activity put the bitmap in the result's data extra, which
			// setPicToView reads; with size 300 the result is a 300 by 300 square.
			intent.putExtra("return-data", true);
			intent.putExtra("scale", true);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//设置输出格式
			intent.putExtra("noFaceDetection", true);//取消人脸识别功能
			startActivityForResult(intent, 2);

		}
	}

	/**
	 * 将进行剪裁后的图片显示到UI界面
	 */
	private void setPicToView(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			bitmap = bundle.getParcelable("data");// 读取剪裁后的图片
			bitmapString = Utility.bitmapToString(bitmap);
			upload_touxiang();
		}
	}

	public void upload_touxiang() {
		DataMgr1.showProgressDialog(context, "头像上传中...", true);
		// The image is keyed by "user_" plus user_id; the view, local copy and broadcast are
		// updated only once the server call calls back.
		DataMgr1.getInstance().changeUserImage(TAG, "user_" + user_id, bitmapString, new Action1<String>() {
			@Override
			public void call(String s) {

				iv_touxiang.setImageBitmap(bitmap);
				Utility.showToast(IndividualCenterActivity.this, "头像修改成功!");
				// Stored in the same touxiang folder as the camera file, named by user id.
				String url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/allanor/touxiang/user_" + user_id + ".jpg";
				saveImg(url, bitmap);
				// Components listening for this action receive the new avatar as its string form.
				Intent intent = new Intent("ANDROID_KUAIDI_CHANGE_TOUXIANG");
				intent.putExtra("bitmapString", bitmapString);
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Opens the chooser with request code 0; its result carries a type extra of camera or photo.
	 */
	public void touxiang(View view) {
		Utility.onEvent(this, "header_bitmap", "type", "用户头像点击");
		Intent intent = new Intent();
		intent.setClass(this, ChooseCameraActivity.class);
		startActivityForResult(intent, 0);
	}

	public void updatename() {
		// An empty field cancels the edit and restores the display row without a server call.
		if (!et_name.getText().toString().equals("")) {
			DataMgr1.showProgressDialog(context, "修改昵称", true);
			user_nicheng = et_name.getText().toString();
			DataMgr1.getInstance().changeNickName(TAG, user_nicheng, new Action1<String>() {

				@Override
				public void call(String s) {
					LogUtil.i(TAG, s);
					tv_name.setText(user_nicheng);
					// Persists the nickname locally once the server call calls back.
					sh.setUsernicheng(et_name.getText().toString());
					change_nickName_vg.setVisibility(View.VISIBLE);
					change_nickName_vg1.setVisibility(View.GONE);

				}
			});

		} else {
			change_nickName_vg.setVisibility(View.VISIBLE);
			change_nickName_vg1.setVisibility(View.GONE);

		}

	}

	public void esc(View view) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("退出后数据将无法与服务器同步\n确定退出？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Session and user id are cleared before the server call, so the local logout
				// happens even if the call fails; the success and error paths both close the
				// screen and broadcast the logout action.
				sh.setSessionId("");
				sh.setUserId("");
				dialog.dismiss();
				DataMgr1.showProgressDialog(context, "", true);
				DataMgr1.getInstance().push(TAG, new Action1<Object>() {
					@Override
					public void call(Object s) {
						finish();
						Intent intent = new Intent("android_intent_login_out");
						sendBroadcast(intent);
					}
				}, new DataMgr1.HttpErrorImpl() {
					@Override
					public void error() {
						finish();
						Intent intent = new Intent("android_intent_login_out");
						sendBroadcast(intent);
					}
				});
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 常用地址修改页面
	 */
	public void editAddress(View v) {
		Utility.onEvent(context, "address_CommonlyUsed", "type", "个人中心常用地址");
		startActivity(new Intent(context, AddressCommonlyUsedActivity.class));
	}

	/**
	 * 保存头像图片
	 */
	public void saveImg(String url, Bitmap bitmap) {
		File file = new File(url);

		// Missing parent folders are created first; an existing file is overwritten.
		if (!file.exists()) {

			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Written as JPEG at quality 100; write errors are only printed, so callers get no
			// failure signal.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
