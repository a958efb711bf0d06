/*
 * Builds and submits an errand task form. The user writes a requirement, picks pickup and
 * receiving addresses, sets a reward, a fee type and a time limit, and attaches pictures. onAttach
 * loads the cached location and any shop arguments. onActivityCreated wires every listener, after
 * a one-time guide overlay, and those listeners keep the fee total in task_all and the submit
 * button state in step. Pictures live in the shared Bimp lists and are refreshed through
 * onActivityResult or onResume after album, camera or shop-image activities. Submission goes
 * through addMicrotasking and HttpHelper, and network, login, session and location outcomes all
 * arrive as messages in one Handler that updates the UI or retries.
 */
package com.allanor.kuaidi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.activity.LoadWebActivity2;
import com.allanor.kuaidi.activity.MicrotaskingCompleteActivity;
import com.allanor.kuaidi.activity.MicrotaskingMainActivity;
import com.allanor.kuaidi.activity.SendsExpressAddressActivity;
import com.allanor.kuaidi.activity.SlidingMenuActivity;
import com.allanor.kuaidi.adapter.ImgGridViewAdapter;
import com.allanor.kuaidi.entity.MicrotaskingShopInfo;
import com.allanor.kuaidi.photo.AlbumActivity;
import com.allanor.kuaidi.photo.Bimp;
import com.allanor.kuaidi.photo.FileUtils;
import com.allanor.kuaidi.photo.ImageBucket;
import com.allanor.kuaidi.photo.ImageGridActivity;
import com.allanor.kuaidi.photo.PhotoActivity;
import com.allanor.kuaidi.service.DataMgr;
import com.allanor.kuaidi.util.HttpHelper;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.allanor.kuaidi.view.LoginDialog;
import com.allanor.kuaidi.view.MyCenterDialog;
import com.allanor.kuaidi.view.MyProgress;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs either inside a parent MicrotaskingFragment or directly in MicrotaskingMainActivity; the
 * guide overlay and the camera launch both check which host is present.
 */
public class MicrotaskingTaskFragment extends Fragment {

	private Activity context;
	private BaseApplication app;
	private EditText task_content;
	private TextView task_contentNum;
	private TextView task_description;
	private EditText task_price;
	private GridView gridview;
	private CheckBox task_checkBox;
	private Button task_comit;
	private ImgGridViewAdapter imgAdapter;
	private RadioGroup radioGroup;
	
	private TextView task_address1;// 取货地址
	private TextView task_address2;// 收货地址
	private ImageView location1;
	private ImageView location2;
	private TextView task_all;
	private RadioButton task_radio1;
	private RadioButton task_radio2;
	private ViewGroup task_time_layout;
	private TextView task_time;
	private ViewGroup mt_sendAddress_layout;
	private ImageView mt_main_img1;
	
	/**
	 * Chooses which field a location fix fills: true writes task_address2 (receiving) and false
	 * writes task_address1 (pickup). It starts true, so the automatic fix at startup fills the
	 * receiving address.
	 */
	private boolean isReciverlocation = true;
	private String address;
	/**
	 * These coordinates are sent with the task. They start from the cached location and are
	 * replaced by updateDate when a receiving address is geocoded.
	 */
	private String latitude, longitude;
	private String path;
	
	private SharedHelper sh;
	/**
	 * "1" means 5 plus 5% of the reward and "2" means a flat 10, as getPrice computes. A blank
	 * value blocks submission.
	 */
	private String reward_type = "";//酬劳类型
	
	private MicrotaskingShopInfo shopInfo;
	private boolean isShop = false;
	/**
	 * price is what the user typed into task_price, price1 is the fee from getPrice, and all_price
	 * is their sum as shown in task_all.
	 */
	private double price = 0;//奖励
	private double price1;//酬劳
	private double all_price;//共计
	
	private MyProgress myProgress;
	private boolean isPay = true;//是否先付款
	/**
	 * Sent as-is. dialogItemClick sets it to a number of hours as text, e.g. "0.5" for thirty
	 * minutes.
	 */
	private String limit_time = "1";//时限，单位为小时
	private String address_buy;//取货地址
	
	private MyCenterDialog centerDialog;
	private MyCenterDialog centerDialog2;
	private LoginDialog loginDialog;
	
	private MicrotaskingFragment parentFragment;
	/**
	 * Set when an album or photo-preview activity is started without a result, so onResume knows
	 * to refresh the grid from Bimp.
	 */
	private boolean isImg = false;
	
	/**
	 * Internal message code for a server reply of 205. The handler turns it into a failure toast
	 * and reopens the receiving-address editor.
	 */
	private static final int ADDRESS_FAIL=-1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			context = activity;
			app = (BaseApplication)context.getApplication();
			sh = SharedHelper.getInstance(activity);
			// The cached location from SharedHelper is the default receiving address and
			// coordinates until the user edits the address or locates again.
			address = sh.getLocationAddress();
			latitude = sh.getLat();
			longitude = sh.getLng();
			Bundle bundle = getArguments();
			// Arguments are optional; without them the form runs in non-shop mode with no shop
			// images. Any exception here is only printed, and the fields keep whatever was read
			// before it.
			if (bundle != null) {
				isShop = bundle.getBoolean("isShop");
				shopInfo = (MicrotaskingShopInfo) bundle.getSerializable("shop_info");
			    bucket = (ImageBucket) bundle.getSerializable("imagePath");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mt_task_fragment, container, false);
		task_content = (EditText) view.findViewById(R.id.task_content);
		task_address1 = (TextView) view.findViewById(R.id.task_address1);
		task_address2 = (TextView) view.findViewById(R.id.task_address2);
		task_contentNum = (TextView) view.findViewById(R.id.task_contentNum);
		task_all = (TextView) view.findViewById(R.id.task_all);
		task_description = (TextView) view.findViewById(R.id.task_description);
		task_price = (EditText) view.findViewById(R.id.task_price);
		gridview = (GridView) view.findViewById(R.id.task_gridView);
		task_checkBox = (CheckBox) view.findViewById(R.id.task_checkBox);
		task_comit = (Button) view.findViewById(R.id.task_comit);
		location1 = (ImageView) view.findViewById(R.id.task_location1);
		location2 = (ImageView) view.findViewById(R.id.task_location2);
		radioGroup = (RadioGroup) view.findViewById(R.id.task_radioGroup);
		task_radio1 = (RadioButton) view.findViewById(R.id.task_radio1);
		task_radio2 = (RadioButton)view.findViewById(R.id.task_radio2);
		task_time_layout = (ViewGroup) view.findViewById(R.id.task_time_layout);
		task_time = (TextView) view.findViewById(R.id.task_time);
		mt_sendAddress_layout = (ViewGroup) view.findViewById(R.id.mt_sendAddress_layout);
		mt_main_img1 = (ImageView) view.findViewById(R.id.mt_main_img1);
		// The divider task_line is hidden on API level 11 and below.
		if (Build.VERSION.SDK_INT<=11) {
			view.findViewById(R.id.task_line).setVisibility(View.GONE);
		}
		return view;
	}


	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//用于引导
		if (sh.getFirstMicrotaskingTask() && (getParentFragment() != null || context instanceof MicrotaskingMainActivity)) {
			// The guide is shown instead of the form setup only on the first visit, and only when
			// a parent fragment or MicrotaskingMainActivity can show the overlay. The flag is
			// cleared first so that the re-entry from the overlay click takes the setup branch.
			sh.setFirstMicrotaskingTask(false);
			parentFragment = (MicrotaskingFragment) getParentFragment();
			final View view;
			if (parentFragment != null) {
				parentFragment.showTaskHint();
				view = parentFragment.getView().findViewById(R.id.fragment_task_hint);
			} else {
				((MicrotaskingMainActivity) context).showTaskHint();
				view = context.findViewById(R.id.mt_task_hint);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the overlay hides it and calls onActivityCreated again. The flag is
					// now false, so this second call wires all listeners and fills the form;
					// without it the form would stay without listeners after the guide.
					view.setVisibility(View.GONE);
					onActivityCreated(savedInstanceState);
				}
			});
		}else {
			try {
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// The grid shows one cell per bitmap in Bimp.bmp plus a trailing add
							// cell, so a position equal to the size is the add cell (e.g. position
							// 2 when there are 2 images). Lower positions open a preview of that
							// image.
							if (position == Bimp.bmp.size()) {// 加"+"号
								// The source dialog is built once and reused, so its options are
								// fixed by isShop at the first tap.
								if (centerDialog2 == null) {
									if (isShop) {
										String[] data = new String[] { "从店铺图片选择",
												"从手机相册选择", "拍  照" };
										centerDialog2 = new MyCenterDialog(
												context, "", -1, data,
												new MyCenterDialog.MyCenterDialogItemClick() {
													@Override
													public void ontItemClick(
															AdapterView<?> parent,
															View view,
															int position,long id) {
														if (!Utility.isInstanceSD()) {
															Utility.showToast(context, "您未安装sd卡或sd已损坏！");
														} else {
															// In the shop dialog, position 0 is shop images, 1
															// is the album and 2 is the camera.
															if (position == 0) {
																if (bucket != null && bucket.imageList != null) {
																	Log.i("iii", "店铺图片路径"+ bucket.imageList.toString());
																	Intent intent = new Intent(context,ImageGridActivity.class);
																	// Store images come from the imagePath argument. The
																	// picker returns under 2006, and for that code
																	// onActivityResult only refreshes the adapter.
																	intent.putExtra("imagelist", (Serializable) bucket.imageList);
																	intent.putExtra("isPhoto", false);
																	startActivityForResult(intent, 2006);
																	SlidingMenuActivity.requestCode = 2006;
																} else {
																	Utility.showToast(context, "该店铺还未上传图片或图片解析失败");
																}
															} else if (position == 1) {
																Intent intent = new Intent(context,AlbumActivity.class);
																// The album is started without a result; isImg makes
																// onResume refresh the grid on return.
																startActivity(intent);
																isImg = true;
															} else if (position == 2) {
																photo();
															}
														}
													}
												});
									} else {
										String[] data1 = new String[] { "从手机相册选择", "拍  照" };
										centerDialog2 = new MyCenterDialog(context, "", -1, data1, new MyCenterDialog.MyCenterDialogItemClick() {
													@Override
													public void ontItemClick(AdapterView<?> parent,View view, int position, long id) {
														if (!Utility.isInstanceSD()) {
															Utility.showToast(context, "您未安装sd卡或sd已损坏！");
														} else {
															if (position == 0) {
																Intent intent = new Intent(context,AlbumActivity.class);
																startActivity(intent);
																isImg = true;
															} else {
																photo();
															}
														}
													}
												});
									}
								}
								centerDialog2.show();
							} else {
								isImg = true;
								Intent intent = new Intent(context,PhotoActivity.class);
								intent.putExtra("ID", position);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				task_time_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (centerDialog == null) {
							// Dialog positions map to limit_time in dialogItemClick as 0.5, 1,
							// 1.5, 2 and 168 hours.
							String[] data = new String[] { "30分钟", "1小时","1小时30分钟", "2小时", "一周" };
							centerDialog = new MyCenterDialog(context, "", 1,data, dialogItemClick);
						}
						centerDialog.show();
					}
				});
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Checking a radio re-evaluates the submit button and, outside shop mode,
						// sets the fee type. In shop mode reward_type keeps the shop's value.
						buttonShow();
						if (!isShop) {
							if (checkedId == task_radio1.getId()) {
								reward_type = "1";
							} else if (checkedId == task_radio2.getId()) {
								reward_type = "2";
							}
						}
						// Fee and total are recomputed. For example, a reward of 20 with type "1"
						// gives a fee of 20×0.05+5 = 6 and a total of 26.
						price1 = getPrice();
						all_price = Utility.doubleSum(price, price1);
						String money = "" + Utility.doubleRound(all_price, 2);
						// Pads the total to two decimals. For "26.0" the length 4 minus the dot
						// index 2 is 2, so it becomes "26.00"; "10.25" gives 3 and is left alone.
						// The same padding is repeated in the price watcher and in the initial
						// setup.
						if (money.length() - money.indexOf(".") <= 2) {
							money = money + "0";
						}
						task_all.setText(money);
					}
				});
				location1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isReciverlocation = false;
						location();
					}
				});
				location2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isReciverlocation = true;
						location();
					}
				});
				task_address1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pickup field opens the address editor with mark 2 (result 2009); the
						// receiving field below uses mark 1 (result 2008).
						setaddress(2, task_address1.getText().toString());
					}
				});
				task_address2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setaddress(1, task_address2.getText().toString());
					}
				});
				task_content.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Stops ancestors such as a scrolling container from intercepting touches,
						// so the multi-line editor can scroll its own text. Returning false lets
						// the EditText still handle the event.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});
				task_content.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Shows the current length against 500, e.g. "12/500"; the limit itself is
						// not enforced here.
						task_contentNum.setText(task_content.getText()
								.toString().length() + "/500");
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// After each edit the submit button is re-evaluated, since it needs
						// non-blank content.
						buttonShow();
					}
				});
				task_price.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Blank or unparsable text such as "." counts as a reward of 0, so the fee
						// and total never keep a stale value.
						if (s != null && !Utility.isBlank(s.toString())) {
							try {
								price = Double.parseDouble(s.toString());
							} catch (NumberFormatException e) {
								price = 0;
							}
						}else {
							price = 0;
						}
						price1 = getPrice();
						all_price = Utility.doubleSum(price, price1);
						String money = "" + Utility.doubleRound(all_price, 2);
						if (money.length() - money.indexOf(".") <= 2) {
							money = money + "0";
						}
						task_all.setText(money);
					}
				});
				task_comit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String requirement = task_content.getText().toString();
						// The requirement must have at least 6 characters. buttonShow only
						// requires it to be non-blank, so this check is the stricter one.
						if (Utility.isBlank(requirement) || requirement.length()<6) {
							Utility.showToast(context, "需求或描述不能小于6个字符");
							return;
						}
						if (Utility.isBlank(reward_type)) {
							Utility.showToast(context, "跑腿费用类型必须选择一项");
							return;
						}
						// Both addresses are saved before sending, even if the request later
						// fails, so the next form restores them in the setup below.
						sh.setMicrotaskingSendAddress(task_address1.getText().toString());
						sh.setMicrotaskingReciverAddress(task_address2.getText().toString());
						// Disabled to block double submits. The offline and login-dialog paths and
						// the handler's failure and session-lost cases enable it again.
						task_comit.setEnabled(false);
						addMicrotasking();
					}
				});
				task_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// Mirrors the checkbox into isPay, which is sent as pay_first "y" or "n".
						isPay = isChecked;
					}
				});

				//初始化状态
				String hint1 = "* 请输入您的收货地址";
				SpannableStringBuilder style1 = new SpannableStringBuilder(hint1);
				int color = context.getResources().getColor(R.color.price_red);
				// Colours only the first character, the leading asterisk, red.
				style1.setSpan(new ForegroundColorSpan(color), 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				task_address2.setHint(style1);
				String string = "如有人接单，将电话联系您，请确保你账户绑定手机正常开通！查看跑腿任务详细说明  >>";
				SpannableStringBuilder spannableStr = new SpannableStringBuilder(string);
				// The clickable span runs from character 28 to the end, covering the trailing
				// "查看跑腿任务详细说明  >>" text. Clicking it opens the explanation page in
				// LoadWebActivity2.
				spannableStr.setSpan(
						new ClickableSpan() {
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(context.getResources().getColor(R.color.text_blue));
								ds.setUnderlineText(false);
							}
							@Override
							public void onClick(View widget) {
								Intent intent = new Intent(context,LoadWebActivity2.class);
								intent.putExtra("title", "跑腿说明");
								intent.putExtra("url","http://m.errand-info.example/weirenwu/explain");
								context.startActivity(intent);
							}
						}, 28,string.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				task_description.setText(spannableStr);
				// LinkMovementMethod makes the span respond to taps, and turning focus off keeps
				// this text view from taking focus away from the editors.
				task_description.setMovementMethod(LinkMovementMethod.getInstance());
				task_description.setFocusable(false);
				task_description.setFocusableInTouchMode(false);
				// Shop mode fixes the pickup to the shop address and makes it read-only, hides its
				// locate icon, and takes the fee type from the shop, shown as one checked,
				// unclickable option. Checking it fires the radio listener, which leaves
				// reward_type alone because isShop is true but still refreshes the button and
				// total.
				if (isShop) {
					if (shopInfo != null) {
						task_address1.setTextColor(context.getResources().getColor(R.color.text3));
					}
					task_address1.setText(shopInfo.getShop_address());
					task_address1.setEnabled(false);
					location1.setVisibility(View.GONE);
					mt_main_img1.setImageResource(R.drawable.mt_task_img1_1);
					mt_sendAddress_layout.setBackgroundResource(R.drawable.shape_gray2);
					reward_type = shopInfo.getRevenue_demands();
					task_radio2.setVisibility(View.INVISIBLE);
					task_radio1.setClickable(false);
					task_radio1.setChecked(true);
					if ("1".equals(reward_type)) {
						task_radio1.setText("5元+5%(手续费)");
					} else if ("2".equals(reward_type)) {
						task_radio1.setText("10元");
					}
				} else {
					String address1 = sh.getMicrotaskingSendAddress();
					if (!Utility.isBlank(address1)) {
						task_address1.setText(address1);
					}
				}
				// Receiving address priority: first the one saved at the last submit, then the
				// cached located address, and only if both are blank a fresh location request.
				String address2 = sh.getMicrotaskingReciverAddress();
				if (!Utility.isBlank(address2)) {
					task_address2.setText(address2);
				} else if (!Utility.isBlank(address)) {
					task_address2.setText(address);
				} else {
					location();
				}
				task_checkBox.setChecked(isPay);
				// The initial total uses a reward of 0. For example, a shop with type "2" shows
				// 10.00, and a blank type shows 0.00.
				price1 = getPrice();
				all_price = Utility.doubleSum(price, price1);
				String money = "" + Utility.doubleRound(all_price, 2);
				if (money.length() - money.indexOf(".") <= 2) {
					money = money + "0";
				}
				task_all.setText(money);
				gridview.setSelector(new ColorDrawable(0));// 去掉GridView选中时的背景色为透明
				imgAdapter = new ImgGridViewAdapter(context);
				imgAdapter.update();
				gridview.setAdapter(imgAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Callback for the time-limit dialog. It reads centerDialog, which exists by then because only
	 * that dialog uses this callback. Position 4, one week, is 7×24 = 168 hours, and any
	 * unexpected position also gets 168.
	 */
	private MyCenterDialog.MyCenterDialogItemClick dialogItemClick = new MyCenterDialog.MyCenterDialogItemClick() {
		@Override
		public void ontItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				switch (position) {
				case 0:
					limit_time = "0.5";
					break;
				case 1:
					limit_time = "1";
					break;
				case 2:
					limit_time = "1.5";
					break;
				case 3:
					limit_time = "2";
					break;
				case 4:
					limit_time = "168";
					break;
				default:
					limit_time = "168";
					break;
				}
				// The label switches to the normal text colour and shows the chosen option's text.
				task_time.setTextColor(context.getResources().getColor(R.color.text1));
				task_time.setText(centerDialog.getCheckedContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Returns the fee for the chosen type: "2" is a flat 10, "1" is 5 plus 5% of the reward, and
	 * anything else is 0. For example, a reward of 40 with type "1" gives 40×0.05 = 2, plus 5, for
	 * 7. The multiplier is a float literal.
	 */
	double getPrice() {
		double p = 0;
		if ("2".equals(reward_type)) {
			p = 10;
		} else if ("1".equals(reward_type)) {
			p = Utility.doubleSum(Utility.doubleMultiply(price, 0.05f), 5);
		}
		return p;
	}
	
	// 处理拍照、店铺图片和地址选择的返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==1212){//拍照
			  // Handled only while fewer than 9 paths are held. The path list that photo() saved
			  // before launching the camera already includes the new file and replaces Bimp.drr,
			  // so the photo joins the grid only when the camera returns OK.
			  if (Bimp.drr.size() < 9) {
					List<String> list = sh.getPhotoImagePath();
					if (list != null) {
						Bimp.drr = list;
					}
					Log.i("iii", "图片所有的路径：" + Bimp.drr.toString());
					if (imgAdapter != null) {
						imgAdapter.update();
					}
				}
			}else if (requestCode==2006) {//店铺图片
				Log.i("iii", "从店铺选择图片返回");
				if (imgAdapter != null) {
					imgAdapter.update();
				}
			}else if(requestCode==2008){
                   // For a receiving-address result, the text is set and geocoded by updateDate,
                   // then the submit button is re-evaluated.
                   String address=data.getStringExtra("address");
                   updateDate(address);
                   buttonShow();
			}else if(requestCode==2009){
				// A pickup-address result only sets the text. No coordinates are computed, and
				// send_lat and send_lng are always sent empty.
				String address = data.getStringExtra("address");
				task_address1.setText(address);
			}
		}	
	}


	/**
	 * Enables submit only when the receiving address and the content are non-blank and a radio is
	 * checked. getCheckedRadioButtonId returns -1 when none is checked, which fails the id check.
	 */
	void buttonShow() {
		String address = task_address2.getText() + "";
		String content = task_content.getEditableText() + "";
		int rCheckedId = radioGroup.getCheckedRadioButtonId();
		if (Utility.isBlank(address) || Utility.isBlank(content)
				|| rCheckedId<=0) {
			task_comit.setEnabled(false);
			task_comit.setBackgroundResource(R.drawable.shape_gray);
		} else {
			task_comit.setBackgroundResource(R.drawable.selector_submit_green);
			task_comit.setEnabled(true);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshing only after album or preview activities avoids an adapter update on every
		// resume.
		if (isImg) {
			imgAdapter.update();
			isImg = false;
		}
	}
	/**
	 * Mark 1 edits the receiving address under request 2008 and mark 2 the pickup under 2009; any
	 * other mark does nothing. The current text is passed for prefill, and the request code is
	 * also stored in the static SlidingMenuActivity.requestCode.
	 */
	public void setaddress(int mark, String address) {
		Intent intent = new Intent();
		intent.putExtra("from", "from_microtasking");
		intent.putExtra("address", address);
		intent.setClass(context, SendsExpressAddressActivity.class);
		if (mark == 1) {
			intent.putExtra("hint", "请输入收货地址");
			startActivityForResult(intent, 2008);
			SlidingMenuActivity.requestCode=2008;
		} else if (mark == 2) {
			intent.putExtra("hint", "请输入取货地址");
			startActivityForResult(intent, 2009);
			SlidingMenuActivity.requestCode=2009;
		}
	}
	/**
	 * 发布一个任务
	 */
	private void addMicrotasking() {
		try {
			// When offline, a toast is shown, submit is enabled again and nothing is sent.
			if (!Utility.isNetworkConnected(context)) {
				Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
				task_comit.setEnabled(true);
				return;
			}
			// Without a session, a login dialog bound to this fragment's handler is shown. On
			// LOGIN_UPDATA the handler calls addMicrotasking again.
			if (!sh.getSessionId().equals("")) {
				address_buy = "" + task_address1.getText();
				if (myProgress == null) {
					myProgress = new MyProgress(context);
				}
				myProgress.setContent("发布中...");
				myProgress.show();
				HttpHelper hh = new HttpHelper(context, new HttpHelper.OnResultListener() {
					
					@Override
					public void onSuccess(String result, String sname) {
						try {
							JSONObject jd=new JSONObject(result);
							String code = jd.get("code").toString();
							if ("0".equals(code)) {
								//跳转到发布成功界面
								handler.sendEmptyMessage(20000);
							} else if ("401".equals(code)) {
								handler.sendEmptyMessage(20002);// session失效
							}else if("205".equals(code)){
								Message msg=new  Message();
								msg.what=ADDRESS_FAIL;
								msg.obj=jd.optString("msg");
								handler.sendMessage(msg);
							}else {
								Message msg = new Message();
								msg.obj = jd.optString("msg");
								msg.what = 20001;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(20001);
						}
					}
					
					@Override
					public void onFail(int errorCode, String sname) {
						handler.sendEmptyMessage(20001);
					}
				});
				Map<String, String> header = new HashMap<String, String>();
				// The session id travels in a request header, not in the JSON body.
				header.put("session_id", sh.getSessionId());
				hh.setHeader(header);
				JSONObject data = new JSONObject();
				data.put("pname", "androidc");
				data.put("sname", "weirenwu_c");
				if (isPay) {
					data.put("pay_first", "y");
				} else {
					data.put("pay_first", "n");
				}
				data.put("deal", "add");
				data.put("content", task_content.getEditableText() + "");
				data.put("receive", task_address2.getText());
				data.put("reward_type", reward_type);
				// reward is the user's amount rounded to 2 decimals. Only reward_type is sent, not
				// the computed fee.
				data.put("reward", Utility.doubleRound(price, 2));
				data.put("lng", longitude);
				data.put("lat", latitude);
				data.put("send", address_buy);
				data.put("send_lat", "");
				data.put("send_lng", "");
				data.put("limit_time", limit_time);
				if (isShop && shopInfo != null) {
					 data.put("shop_id", shopInfo.getShop_id());
					 data.put("baidu_uid", shopInfo.getShop_id());//百度ID
				}
				// Each non-null bitmap in Bimp.bmp is encoded to a string, and the list is
				// serialized into the pic field. The encoding runs inside this try, so an
				// OutOfMemoryError is caught below.
				List<String> listImg = new ArrayList<String>();
				for (int i = 0; i < Bimp.bmp.size(); i++) {
					Bitmap bitmap = Bimp.bmp.get(i);
					if (bitmap != null) {
						String string = Utility.bitmapToString(bitmap);
						listImg.add(string);
					}
				}
				String json = Utility.Object2String(listImg);
				data.put("pic", json);
				hh.getPart(data);
			} else {
				loginDialog = new LoginDialog(context, handler);
				loginDialog.setLoginDialogTitle("登 录");
				loginDialog.show();
				task_comit.setEnabled(true);
			}
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
			// With images attached, the failure toast blames image size; otherwise the generic
			// failure text is shown.
			if (Bimp.bmp.size() != 0) {
				Message msg = new Message();
				msg.obj = "图片过大，上传失败！";
				msg.what = 20001;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(20001);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(20001);
		}
	}
	
	/**
	 * Overrides dispatchMessage itself, so every message lands in this switch. Exceptions are only
	 * printed.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case LoginDialog.LOGIN_FAIL:
					if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
						Utility.showToast(context, msg.obj.toString());
					} else {
						Utility.showToast(context, "登录失败!");
					}
					break;
				case LoginDialog.LOGIN_EXCEPTION:
					Log.i("iii", "数据异常");
					break;
				case LoginDialog.LOGIN_UPDATA:
					// After a successful login the dialog is closed and the submission is
					// repeated.
					if (loginDialog != null) {
						loginDialog.dimiss();
					}
					Utility.showToast(context, "登录成功");
					addMicrotasking();// 登录成功后再次提交数据
					break;
				case 20000:
					if (myProgress != null) {
						myProgress.dismiss();
					}
					task_comit.setEnabled(true);
					Utility.showToast(context, "发布成功");
					// 以下为跳转到发布成功界面
					Intent intent = new Intent(context,MicrotaskingCompleteActivity.class);
					intent.putExtra("content", task_content.getEditableText()+"");
					if (price > 0) {
						intent.putExtra("reward",Utility.doubleRound(price, 2)+"");
					}
					intent.putExtra("paotuifei", Utility.doubleRound(price1, 2)+"");
					if (isShop && shopInfo != null) {
						intent.putExtra("shop_name",shopInfo.getShop_name());
					}
					context.startActivity(intent);
					break;
				case 20001:
					if (myProgress != null) {
						myProgress.dismiss();
					}
					task_comit.setEnabled(true);
					if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
						Utility.showToast(context, msg.obj.toString());
					} else {
						Utility.showToast(context, "发布失败");
					}
					break;
				case 20002:
					Log.i("iii", "session失效了");
					// DataMgr refreshes the session and replies to this handler with
					// SESSION_SECCESS, which resubmits, or SESSIONLOSE, which ends the attempt and
					// broadcasts logout.
					DataMgr.getInstance(context).getSession(handler);
					break;
				case DataMgr.SESSIONLOSE:
					if (myProgress != null) {
						myProgress.dismiss();
					}
					task_comit.setEnabled(true);
					Utility.showToast(context, "登录失效，请重新登录");
					Utility.sendLogoutBroadcast(context);
					break;
				case DataMgr.SESSION_SECCESS:// session
					addMicrotasking();
					break;
				case 101010:// 定位成功时
					if (myProgress != null) {
						myProgress.dismiss();
					}
					// The address is re-read from SharedHelper and written into whichever field
					// isReciverlocation selects.
					address = sh.getLocationAddress();
					if (isReciverlocation) {
						task_address2.setText(address);
					} else {
						task_address1.setText(address);
					}
					break;
				case 101011:// 定位失败时
					if (myProgress != null) {
						myProgress.dismiss();
					}
					Utility.showToast(context, "定位失败");
					break;
				case ADDRESS_FAIL:
					// Reuses the 20001 case to dismiss progress, enable submit and toast the
					// server message. It then opens the receiving-address editor prefilled with
					// the address field (the last located or cached address), not the text
					// currently shown.
					Message message=new Message();
					message.what=20001;
					message.obj=msg.obj;
					handler.sendMessage(message);
					setaddress(1, address);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * 根据收货地址更新地址和经纬度
	 * 
	 * @param address1
	 * 
	 */
	public void updateDate(String address1) {
		// Sets the receiving text, then geocodes it through BaseApplication. When geocode returns
		// null, the previous coordinates are kept.
		task_address2.setText(address1);
		// 去得到收货地址的经纬度
		BaseApplication app = (BaseApplication) context.getApplication();
		LatLng loc = app.geocode(address1);
		if (loc != null) {
			latitude = loc.latitude + "";
			longitude = loc.longitude + "";
		} 
	}
    /**
     * Store image bucket taken from the arguments; it is null without arguments or when none was
     * passed.
     */
    private ImageBucket bucket;
	public void photo() {
		try {
			if (!Utility.isInstanceSD()) {
				Utility.showToast(context, "SD卡不存在或已损坏");
			} else {
				
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes a JPEG named by the current time in milliseconds under
					// myimage on external storage, and the folder is created if missing.
					String imagePath = Environment.getExternalStorageDirectory()
							.getPath() + "/myimage/";
					File tempFile = new File(imagePath);
					if (!tempFile.exists()) {
						tempFile.mkdirs();
					}
					File file = new File(tempFile, String.valueOf(System.currentTimeMillis()) + ".jpg");
					path = file.getPath();
					List<String> list = new ArrayList<String>();
					list.addAll(Bimp.drr);
					list.add(path);
					// The path list including the new file is saved before launching, because the
					// 1212 result handler restores Bimp.drr from this saved list rather than from
					// the returned intent.
					sh.setPhotoImagePath(list);
					Log.i("iii", "图片路径："+list.toString());
					Uri imageUri = Uri.fromFile(file);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// Inside a parent fragment, the camera is launched from the parent, so request
					// 1212 arrives at the parent's onActivityResult.
					if (getParentFragment()!=null) {
						getParentFragment().startActivityForResult(openCameraIntent,1212);
					}else {
						startActivityForResult(openCameraIntent, 1212);
					}
					SlidingMenuActivity.requestCode=1212;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始定位
	 */
	public void location() {
		// The progress dialog is shared with submission; the handler's location success and
		// failure cases dismiss it.
		if (myProgress == null) {
			myProgress = new MyProgress(context);
		}
		myProgress.setContent("定位中...");
		myProgress.show();
		Log.i("iii", "微任务调用定位");
		app.location(handler);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FileUtils.deleteDir();// 删除图片
	}
}
