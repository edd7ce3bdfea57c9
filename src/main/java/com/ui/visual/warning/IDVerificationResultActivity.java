/*
 * Displays the outcome of an ID card check passed in the intent as a serialized
 * VerifyIdCardBean.VerifyIdCardInfo under "result". onCreate runs initView before showResult,
 * because showResult writes to the views, toolbar, image options and listener that initView
 * creates. The result's ValidateResult picks one screen. Values 1 to 3 fill the verdict panel with
 * a picture, coloured text, an icon, the name and the card number. Value 4 loads the card's front
 * photo, and anything else shows the request-failure panel. The "isOver" extra, which defaults to
 * true, decides whether leaving is a plain back or returns RESULT_OK.
 */
package com.ui.visual.warning;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.warning.bean.VerifyIdCardBean;

public class IDVerificationResultActivity extends BaseActivity {

	/**
	 * Codes 1 to 4 match ValidateResult values one to one; STATUS_FAIL has no ValidateResult
	 * counterpart.
	 */
	private static final int STATUS_SAME = 1;
	private static final int STATUS_NOSAME = 2;
	private static final int STATUS_ERROR = 3;
	private static final int STATUS_OTHER = 4;
	private static final int STATUS_FAIL = 5;
	
	private ImageView iv_pic;
	private ImageView iv_result;
	private TextView tv_result;
	private TextView tv_name;
	private TextView tv_idcard;
	private View ll_error;
	private View rl_result;
	private TextView tv_fail_result;
	private ToolBarUtil barUtil;
	private DisplayImageOptions options ;
	private ImageLoadingListener imageLoadingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_verification_result);
		initView();
		showResult();
	}
	
	private void showResult() {
		VerifyIdCardBean.VerifyIdCardInfo result = (VerifyIdCardBean.VerifyIdCardInfo) getIntent().getSerializableExtra("result");
		// STATUS_FAIL stays in place when the extra is absent, and also for an unknown
		// ValidateResult, so a value such as 7 shows the failure panel.
		int tag = STATUS_FAIL;
		String name = "";
		String idcard = "";
		String picUrl = "";
		if(result != null){
			int resultTag = result.ValidateResult;
			if(resultTag == 1) tag = STATUS_SAME;
			else if(resultTag == 2) tag = STATUS_NOSAME;
			else if(resultTag ==3) tag = STATUS_ERROR;
			else if(resultTag ==4) tag = STATUS_OTHER;
			name = result.OCRPersonName;
			idcard = result.OCRIDCardNo;
			// Only STATUS_OTHER uses this URL, which is the host prefix followed by the relative
			// photo path from the result.
			picUrl = ConstantValues.HOST+result.IDCardFrontsidePhotoUrl;
		}
		switch (tag) {
		// Cases 1 to 3 do not touch the visibility of rl_result or ll_error, so both keep whatever
		// the layout defines.
		case STATUS_SAME:
			iv_pic.setImageResource(R.drawable.ic_idcard_same);
			tv_result.setText(R.string.id_verification_result_success);
			tv_result.setTextColor(Color.parseColor("#3AAD26"));
			setDrawableLeft(R.drawable.ic_verification_same);
			tv_name.setText(name);
			tv_idcard.setText(idcard);
			break;
		case STATUS_NOSAME:
			iv_pic.setImageResource(R.drawable.ic_idcard_nosame);
			tv_result.setText(R.string.id_verification_result_fail);
			tv_result.setTextColor(Color.parseColor("#FF0000"));
			setDrawableLeft(R.drawable.ic_verification_nosame);
			tv_name.setText(name);
			tv_idcard.setText(idcard);
			break;
		case STATUS_ERROR:
			// The error state reuses the matched-case card picture but gets its own yellow text
			// and icon.
			iv_pic.setImageResource(R.drawable.ic_idcard_same);
			tv_result.setText(R.string.id_verification_result_error);
			tv_result.setTextColor(Color.parseColor("#EAC120"));
			setDrawableLeft(R.drawable.ic_verification_noresult);
			tv_name.setText(name);
			tv_idcard.setText(idcard);
			break;
		case STATUS_OTHER:
			// The image loads asynchronously into iv_result, and the listener adjusts its scale
			// type once loading completes.
			ImageLoader.getInstance().displayImage(picUrl, iv_result, options, imageLoadingListener);
			barUtil.getTitle().setText("身份证信息获取失败");
			rl_result.setVisibility(View.VISIBLE);
			ll_error.setVisibility(View.GONE);
			// The cast requires tv_fail_result's parent to be a LinearLayout; with any other
			// parent it throws ClassCastException.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tv_fail_result.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			tv_fail_result.setLayoutParams(layoutParams);
			break;
		case STATUS_FAIL:
			barUtil.getTitle().setText("请求失败");
			rl_result.setVisibility(View.GONE);
			ll_error.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * setCompoundDrawables uses the drawable's existing bounds, so they are first set to its
	 * minimum size; without this the icon would not be sized for display.
	 */
	private void setDrawableLeft(int id) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_result.setCompoundDrawables(drawable, null, null, null);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		String title = "验证结果";
		barUtil.setToolBar(title, R.drawable.generic_icon_go_back_click, this, "完成", this);
		// When isOver is true the back arrow shows and the right-hand text button hides; when
		// false it is the reverse.
		barUtil.getBack().setVisibility(getIntent().getBooleanExtra("isOver", true)?View.VISIBLE:View.GONE);
		barUtil.getRight().setVisibility(getIntent().getBooleanExtra("isOver", true)?View.GONE:View.VISIBLE);
		ll_error =findViewById(R.id.verification_system_error);
		rl_result = findViewById(R.id.verification_result);
		iv_pic = (ImageView) findViewById(R.id.verification_result_iv_pic);
		tv_result = (TextView) findViewById(R.id.verification_result_tv_result);
		tv_name = (TextView) findViewById(R.id.verification_result_tv_name);
		tv_idcard = (TextView) findViewById(R.id.verification_result_tv_idcard);
		
		iv_result = (ImageView) findViewById(R.id.identify_result_iv_pic);
		tv_fail_result = (TextView) findViewById(R.id.tv_just_pic_identify_fail);
		
		// These options cache the image in memory and on disk and apply EXIF orientation when
		// decoding.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		imageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			// The scale type changes only after a successful load, so failed or cancelled loads
			// keep the layout's setting.
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				((ImageView) arg1).setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.toolbar_tv_right:
			// RESULT_OK tells the caller the flow was completed through the right-hand button.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// When isOver is false, back acts like the right-hand button and returns RESULT_OK instead
		// of the default cancelled result.
		if(getIntent().getBooleanExtra("isOver", true))
			super.onBackPressed();
		else{
			setResult(RESULT_OK);
			finish();
		}
	}
}
