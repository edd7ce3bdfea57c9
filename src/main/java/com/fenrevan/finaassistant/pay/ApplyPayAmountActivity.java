/*
 * Collects a post-paid service application in one of two forms, picked by tab: a score screenshot
 * (tab 0) or a promotion name typed into a text box (tab 1). The bottom button is enabled only
 * once the current tab has its input, and clicking it also requires the agreement toggle to be on.
 * For tab 0 the screenshot is uploaded first, and the file name the server returns is sent with
 * the application; tab 1 submits directly. Both requests share one callback, which tells them
 * apart by tag, and the success dialog closes this screen together with two earlier screens of the
 * flow.
 */
package com.fenrevan.finaassistant.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Photo;
import com.fenrevan.finaassistant.utils.AppManager;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.SingleChoiceDialog;
import com.fenrevan.finaassistant.widget.TextBorderView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ReferralTransitionActivity;
import com.ui.visual.warning.PreviewPhotoActivity;
import com.ui.visual.warning.TakePohoto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPayAmountActivity extends BaseActivity{
    private LinearLayout apply_pay_amount_ll_tab;
	private LinearLayout apply_pay_amount_ll_tab_photo;
	private LinearLayout apply_pay_amount_ll_tab_promotion;
    private View apply_pay_amount_ll_sesame;
    private View apply_pay_amount_ll_promotion;
    private ImageView apply_pay_amount_iv_agree;
    private ImageView apply_pay_amount_iv_sesame;
    private TextView apply_pay_amount_tv_phone_vicetip;
    private TextView apply_pay_amount_tv_example;
    private TextView apply_pay_amount_tv_letter;
    private EditText apply_pay_amount_et_promotion;
    private TextBorderView apply_pay_amount_tb_bottom;
    private TextView apply_pay_amount_tv_phone;
    private TextView after_pay_price;//价格
    private ToolBarUtil barUtil;
    private DisplayImageOptions options;
    
    private Photo mPhoto;
    private String mCustomerPersonInfoId;
    private String mActivityProfile;
    /**
     * Server-side name of the uploaded screenshot, set only by a successful upload response and
     * read by submitApply for tab 0.
     */
    private String mFileName;
    /**
     * Selected tab: 0 means the screenshot form and any other value the promotion form;
     * submitApply, checkData and changeBottomState all branch on it.
     */
    private int mShowType = 0;
    /**
     * Agreement toggle, off at start; the bottom button's enabled state ignores it, and checkData
     * checks it instead.
     */
    private boolean mAgree = false;
    
    /**
     * The two request tags differ, which lets okCallback route each response or failure to the
     * right step.
     */
    private static String TAG_UPLOAD = ApplyPayAmountActivity.class.getSimpleName() + ".Upload";
    private static String TAG_SUBMIT  = ApplyPayAmountActivity.class.getSimpleName() + ".Submit.";
    private OpenPriceList openPriceList;//开通价格
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_apply_pay_amount);
        // Fetched before initView because initView reads its price. The label shows whatever the
        // shared instance holds at this moment, which is 0.0 unless reflash has already filled it,
        // and a later refresh does not update the label.
        openPriceList = OpenPriceList.instance(this);
        // initView must run before initData, which writes into the views it looks up; changeTab(0)
        // then selects the screenshot tab and sets the button state.
        initView();
        initData();
        changeTab(0);
        initListener();
        // Paired with the unregister in onDestroy.
        registerReceiver();
        hideKeyboard();
    }
    
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
    
    private void initData() {
        // A missing extra leaves this null, which setText below shows as an empty box.
        mActivityProfile= getIntent().getStringExtra("ActivityProfile");
    	mCustomerPersonInfoId = getIntent().getStringExtra(
				"ActivityTransmitKey.CustomerPersonInfoId");
		apply_pay_amount_iv_agree
				.setImageResource(mAgree ? R.drawable.apply_pay_agress
						: R.drawable.apply_pay_unagress);
		String str = "需要芝麻分<font color=\"#ff0000\">650分</font>以上才能成功申请";
		apply_pay_amount_tv_phone_vicetip.setText(Html.fromHtml(str));
		// Setting the text fires the watcher added in initView, so the button state is recomputed
		// here as well.
		apply_pay_amount_et_promotion.setText(mActivityProfile);
    }
    
    private void initView() {
    	barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("申请后付费开通专家融资服务", this);
        apply_pay_amount_ll_tab = (LinearLayout)findViewById(R.id.apply_pay_amount_ll_tab);
        apply_pay_amount_ll_tab_photo = (LinearLayout)findViewById(R.id.apply_pay_amount_ll_tab_photo);
        apply_pay_amount_ll_tab_promotion = (LinearLayout)findViewById(R.id.apply_pay_amount_ll_tab_promotion);
        apply_pay_amount_ll_sesame =  findViewById(R.id.apply_pay_amount_ll_sesame);
        apply_pay_amount_ll_promotion =  findViewById(R.id.apply_pay_amount_ll_promotion);
        apply_pay_amount_iv_agree = (ImageView)findViewById(R.id.apply_pay_amount_iv_agree);
        apply_pay_amount_iv_sesame = (ImageView)findViewById(R.id.apply_pay_amount_iv_sesame);
        apply_pay_amount_tv_phone_vicetip = (TextView)findViewById(R.id.apply_pay_amount_tv_phone_vicetip);
        apply_pay_amount_tv_example = (TextView)findViewById(R.id.apply_pay_amount_tv_example);
        apply_pay_amount_tv_letter = (TextView)findViewById(R.id.apply_pay_amount_tv_letter);
        apply_pay_amount_et_promotion  =(EditText)findViewById(R.id.apply_pay_amount_et_promotion);
        apply_pay_amount_tb_bottom = (TextBorderView)findViewById(R.id.apply_pay_amount_tb_bottom);
        apply_pay_amount_tv_phone = (TextView)findViewById(R.id.apply_pay_amount_tv_phone);
        after_pay_price  =(TextView)findViewById(R.id.after_pay_price);
        after_pay_price.setText(openPriceList.zjOriginalPrice+"元");//后付费价格
		// Underlines the agreement link text and smooths its edges.
		apply_pay_amount_tv_letter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		apply_pay_amount_tv_letter.getPaint().setAntiAlias(true);
		// Both memory and disk caches are off, so each showPhoto call reads the image file again.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		apply_pay_amount_et_promotion.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the bottom button in step with the promotion text on every edit, whichever
				// tab is showing.
				changeBottomState();
			}
		});
    }
    
    private void initListener() {
        apply_pay_amount_iv_agree.setOnClickListener(this);
        apply_pay_amount_tv_example.setOnClickListener(this);
        apply_pay_amount_tv_letter.setOnClickListener(this);
        apply_pay_amount_tb_bottom.setOnClickListener(this);
        apply_pay_amount_iv_sesame.setOnClickListener(this);
        apply_pay_amount_tv_phone.setOnClickListener(this);
        apply_pay_amount_ll_tab_photo.setOnClickListener(this);
        apply_pay_amount_ll_tab_promotion.setOnClickListener(this);
    }
    
    private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(TakePohoto.PREVIEW_TO_PHOTO);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);
	}
    
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Replaces the current photo with the one sent back from the preview screen and
			// redraws it.
			if (action.equals(TakePohoto.PREVIEW_TO_PHOTO)) {
				mPhoto = (Photo) intent.getSerializableExtra("Photo");
				showPhoto();
			}
		}
	};
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.apply_pay_amount_ll_tab_photo://Tab选择的
				changeTab(0);
				break;
			case R.id.apply_pay_amount_ll_tab_promotion://Tab选择的
				changeTab(1);
				break;
			case R.id.apply_pay_amount_iv_agree://是否同意按钮
				 // Flips the agreement flag and swaps the icon to match.
				 mAgree = mAgree ? false : true;
				apply_pay_amount_iv_agree.setImageResource(mAgree ? R.drawable.apply_pay_agress : R.drawable.apply_pay_unagress);
				break;
			case R.id.apply_pay_amount_tv_letter://协议按钮
				// The current time in milliseconds is appended to the agreement address, so each
				// opening requests a distinct URL.
				DialogManager.showHtmlAgreementWithError(this, "《专家融资服务后付费协议》",
						ConstantValues.Protocol.AGREEMENTAFTERPAY
								+ System.currentTimeMillis());
				break;
			case R.id.apply_pay_amount_tv_example://查看示例按钮
				showExampleDialog();
				break;
			case R.id.apply_pay_amount_iv_sesame://点击芝麻分截图
				previewPhoto();
				break;
			case R.id.apply_pay_amount_tv_phone://拨打咨询热线
				 callPhone();
				break;
			case R.id.apply_pay_amount_tb_bottom://立即申请按钮
				checkData();
				break;
			// Back icon of the toolbar set up in initView, which was given this activity.
			case R.id.toolbar_iv_back:
				finish();
				break;
		}
	}
    /*打开拨打电话界面*/
	private void callPhone() {
		String content = "咨询热线<br><font color=\"#259D25\"><big>4000-123-456<big></font>";
		DialogManager.showSureDialog(this,
				Html.fromHtml(content), "取消", "立即拨打",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 用intent启动拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:4000-123-456"));
						try {
							startActivity(intent);
						} catch (SecurityException e) {
							startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
						dialog.dismiss();
					}
				});
	}
    /*拍照后的回调方法*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and album requests both return paths in the same extra. Only the first path
		// (index 0) becomes the photo, and changeBottomState then enables the button on the
		// screenshot tab.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == TakePohoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == TakePohoto.FOLDER_REQUEST_CODE)) {
			ArrayList<String> urls = data.getExtras().getStringArrayList(
					"ChoiceImageMainActivity.ResultData");
			if (null != urls && urls.size() > 0) {
				mPhoto = TakePohoto.savePicture(this, urls, 0);
				showPhoto();
				changeBottomState();
			}
		}
	}
    
	private void previewPhoto() {
		// When a photo is already chosen, a tap opens it in the preview screen, which can send a
		// replacement back through the local broadcast. Without a photo, the tap offers camera
		// (item 0) or album (any other item).
		if (mPhoto != null) {
			Intent intent = new Intent(this, PreviewPhotoActivity.class);
			intent.putExtra("Photo", mPhoto);
			intent.putExtra("FilePath", mPhoto.RawURL);
			intent.putExtra("Multiselect", true);
			startActivity(intent);
		} else {
			SingleChoiceDialog dialog = new SingleChoiceDialog(this);
			dialog.setItems(new String[] { "拍照", "从相册选取" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								TakePohoto.takePhoto(ApplyPayAmountActivity.this);
							} else {
								TakePohoto.choicePhoto(ApplyPayAmountActivity.this);
							}
						}
					});
			dialog.show();
		}
	}
    
    public void showPhoto() {
		if (StringUtil.isNotEmpty(mPhoto.RawURL))
			ImageLoader.getInstance().displayImage("file://" + mPhoto.RawURL,
					apply_pay_amount_iv_sesame, options);
	}
    
    /*提交申请*/
    private void submitApply() {
		IFormbody.Builder builder = new IFormbody.Builder();
		// Tab 0 sends the file name returned by the upload. Tab 1 sends the promotion text cut to
		// its first 200 characters, so a 250-character entry is sent as 200.
		if (mShowType == 0) {
			builder.add("ZhimaScoreScreenShot", mFileName);
		} else {
			String str = apply_pay_amount_et_promotion.getText().toString();
			if (str.length() > 200) {
				str = str.substring(0, 200);
			}
			builder.add("PromotionName", str);
		}
		builder.add("CustomerPersonInfoId", mCustomerPersonInfoId);
		// Period and ApplicationType are sent as the fixed value 1 for this screen.
		builder.add("Period", 1);
		builder.add("ApplicationType", 1);
		// The progress dialog opened in checkData stays up until okCallback handles this tag.
		okHttp.post(ConstantValues.uri.postPaidApplication(), builder.build(), TAG_SUBMIT, okCallback);
	}
    /*上传图片*/
    private void startUpload() {
		// One multipart part named file carries the raw image bytes under the photo's own name,
		// with no media type.
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("file", mPhoto.photoName,
						RequestBody.create(null, new File(mPhoto.RawURL)))
				.build();
		okHttp.post(ConstantValues.uri.UPLOAD_FILE, requestBody, TAG_UPLOAD,
				okCallback);
	}
    
	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// Upload step: when Status is true, the returned Result is kept as mFileName and the
			// application is submitted at once, leaving the progress dialog open for that second
			// request. Otherwise the dialog closes and the server Message is shown.
			if (tag.equals(TAG_UPLOAD)) {
				JSONObject obj;
				try {
					obj = new JSONObject(t);
					if (obj.has("Status") && obj.getBoolean("Status")) {
						mFileName = obj.getString("Result");
						submitApply();
					} else {
						PromptManager.closeProgressDialog();
						DialogManager.showNoCancelKnowDialog(
								ApplyPayAmountActivity.this, obj.getString("Message") + "", "我知道了");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PromptManager.closeProgressDialog();
					PromptManager.ToastMessage(ApplyPayAmountActivity.this,
							R.string.prompt_fail);
				}
			} else if (tag.equals(TAG_SUBMIT)) {
				// Submit step: the progress dialog is closed before parsing. A missing Status
				// makes getBoolean throw, which lands in the JSONException branch and shows the
				// generic failure toast.
				PromptManager.closeProgressDialog();
				JSONObject obj;
				try {
					obj = new JSONObject(t);
					if (obj != null && obj.getBoolean("Status")) {
						DialogManager.showNoCancelKnowDialog2(
								ApplyPayAmountActivity.this, "您已成功提交申请", "我知道了",
								new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Dismissing the success dialog finishes the two
												// earlier activities of the flow and then this one.
												AppManager.getAppManager().finishActivity(
														ReferralAmountActivity.class);
												AppManager.getAppManager().finishActivity(
														ReferralTransitionActivity.class);
												AppManager.getAppManager().finishActivity(
														ApplyPayAmountActivity.class);
											}
										});
					} else {
						DialogManager.showNoCancelKnowDialog(ApplyPayAmountActivity.this, obj.getString("Message") + "", "我知道了");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PromptManager.ToastMessage(ApplyPayAmountActivity.this,
							R.string.prompt_fail);
				}
			}

		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// A network failure in either step closes the progress dialog and shows the same
			// generic toast.
			if (tag.equals(TAG_UPLOAD)) {
				PromptManager.closeProgressDialog();
				PromptManager.ToastMessage(ApplyPayAmountActivity.this,
						R.string.prompt_fail);
			} else if (tag.equals(TAG_SUBMIT)) {
				PromptManager.closeProgressDialog();
				PromptManager.ToastMessage(ApplyPayAmountActivity.this,
						R.string.prompt_fail);
			}
		}
	};
    
	/*同意协议后提交,否则弹出提示dialog*/
	private void checkData() {
		// Only the agreement is checked here; the tab's input is guarded by the enabled state that
		// changeBottomState gives the button.
		if (!mAgree) {
			StringBuilder sb = new StringBuilder();
			sb.append("请同意");
			sb.append("<font color=#2C99EB>《专家融资服务后付费协议》</font>");
			DialogManager.showKnowDialog(this, Html.fromHtml(sb.toString()),
					"我知道了");
		} else {
			// Shown before either request. Every response and failure path in okCallback closes
			// it, except a successful upload, which leaves it open for the submit.
			PromptManager.showProgressDialog(this, null, "提交中...");
			if (mShowType == 0) {
				startUpload();
			} else {
				submitApply();
			}
		}
	}
    
    /*改变底部颜色*/
    private void changeBottomState(){
    	// Tab 0 is ready once a photo exists, tab 1 once the promotion box is non-empty. Blue
    	// #008ECC marks the enabled button and grey #CCCCCC the disabled one.
    	boolean state = false;
		if (mShowType == 0) {
			state = (mPhoto != null);
		} else {
			state = StringUtil.isNotEmpty(apply_pay_amount_et_promotion.getText().toString());
		}
		apply_pay_amount_tb_bottom.setEnabled(state ? true : false);
		apply_pay_amount_tb_bottom
				.setBackground_Color(state ? Color.parseColor("#008ECC"): Color.parseColor("#CCCCCC"));
    }
	// 查看示例的弹窗
	private void showExampleDialog() {
		WindowManager window = getWindowManager();
		Display display = window.getDefaultDisplay();
		// Width is 85% of the display and height is capped at 80%: on a 1080 by 1920 display that
		// gives 918 wide and at most 1536 high.
		final int width = (int) (display.getWidth() * 0.85);
		final int height = (int) (display.getHeight() * 0.8);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.look_example_dialog,
				null);
		View look_example_close = layout.findViewById(R.id.look_example_close);
		View look_example_idcard_just = layout
				.findViewById(R.id.look_example_idcard_just);
		View look_example_idcard_back = layout
				.findViewById(R.id.look_example_idcard_back);
		View look_example_face = layout.findViewById(R.id.look_example_face);
		View look_example_apply_pay = layout.findViewById(R.id.look_example_apply_pay);
		// The shared example layout holds several samples; only the post-paid one stays visible.
		look_example_apply_pay.setVisibility(View.VISIBLE);// 特殊框样式(后付费开通页面使用)
		look_example_idcard_just.setVisibility(View.GONE);
		look_example_idcard_back.setVisibility(View.GONE);
		look_example_face.setVisibility(View.GONE);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The content view is set after show(), because AlertDialog installs its own layout when
		// first shown and would overwrite content set earlier.
		alertDialog.show();
		alertDialog.getWindow().setContentView(layout);
		look_example_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		ViewTreeObserver vto = layout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs before every draw and is never removed. The window takes the layout's
				// measured height clamped to the cap, so a 1700-pixel layout on that display gets
				// 1536. Returning true lets the draw go ahead.
				int tagetHeight = layout.getHeight() > height ? height : layout.getHeight();
				alertDialog.getWindow().setLayout(width, tagetHeight);
				return true;
			}
		});
	}
    
    /*修改选择状态*/
	public void changeTab(int tab) {
		// Set first because changeBottomState reads it.
		mShowType = tab;
		hideKeyboard();
		changeStyles(tab);
		changeBottomState();
		// Exactly one of the two input sections is visible, matching the tab.
		apply_pay_amount_ll_sesame
				.setVisibility(mShowType == 0 ? View.VISIBLE : View.GONE);
		apply_pay_amount_ll_promotion
				.setVisibility(mShowType != 0 ? View.VISIBLE : View.GONE);
	}
    
	private void changeStyles(int tag) {
        // Tabs sit at even child indices of the tab bar, so tab n matches child 2n (tab 1 is child
        // 2). Only LinearLayout children are styled, and each must hold its label TextView as its
        // first child.
        for (int i = 0; i < apply_pay_amount_ll_tab.getChildCount(); i++) {
        	View childView = apply_pay_amount_ll_tab.getChildAt(i);
			if (childView instanceof LinearLayout) {
				TextView tv = (TextView) ((ViewGroup) childView).getChildAt(0);
				if (i == tag * 2) {
					childView.setBackgroundResource(R.drawable.msg_list_tab_bg);
				} else {
					childView.setBackgroundColor(Color.WHITE);
				}
				tv.setTextColor(i == tag * 2 ? Color.parseColor("#53B5FF")
						: Color.parseColor("#7E7E7E"));
			}
		}
	}
  }
