/*
 * Shows the result of a phone verification passed in the "result" extra. onCreate binds the views
 * and image options in initView, then calls showResult. showResult maps ValidateResult 1 to 4 onto
 * a status flag and fills one of three things: the phone comparison views, the ID card photo
 * panel, or the error panel. The boolean "isOver" extra defaults to true and is read in three
 * places. It picks whether the toolbar shows the back arrow or the "完成" button, and whether
 * leaving the screen reports RESULT_OK.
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
import com.ui.visual.warning.bean.VerifyPhoneBean;

public class PhoneVerificationResultActivity extends BaseActivity {
	private ToolBarUtil barUtil;
	// 身份一致
	private static final int STATUS_SAME_PHONE = 1;
	// 不一致
	private static final int STATUS_NOSAME_PHONE = 2;
	// 不验证
	private static final int STATUS_NOVERIFY_PHONE = 3;
	// 与身份证不一致
	private static final int STATUS_NOSAME_IDCARD = 4;
	// 与身份证不验证
	private static final int STATUS_NOVERIFY_IDCARD = 5;
	// 其他
	private static final int STATUS_OTHER = 6;
	// 错误
	private static final int STATUS_FAIL = 7;
	/**
	 * rl_result and ll_error are alternative panels: the failure case hides rl_result and shows
	 * ll_error, while the ID card cases do the reverse.
	 */
	private View rl_result;
	private View ll_error;
	private TextView tv_fail;
	private TextView tv_tip;
	private LinearLayout ll_tip;

	private ImageView iv_pic;
	private TextView tv_result;
	private TextView tv_name;
	private TextView tv_idcard;
	private TextView tv_phone;

	/**
	 * iv_result receives the ID card front photo; tv_fail_result is bound to the same view id as
	 * tv_fail, so both fields point at one TextView.
	 */
	private ImageView iv_result;
	private TextView tv_fail_result;
	/**
	 * Both are built once in initView and passed to every ImageLoader call in showResult.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener imageLoadingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_phone_verification_result);
		// initView must run first, because showResult dereferences the views, barUtil and options
		// it assigns.
		initView();
		showResult();
	}

	private void showResult() {
		// A missing extra yields null, which leaves flag at STATUS_FAIL and shows the error panel.
		VerifyPhoneBean.VerifyPhoneInfo result = (VerifyPhoneBean.VerifyPhoneInfo) getIntent()
				.getSerializableExtra("result");
		// Stays STATUS_FAIL for a null result and for any ValidateResult outside 1 to 4, such as 0
		// or 5.
		int flag = STATUS_FAIL;// 其他失败
		// 显示内容
		String OCRPersonName = "";
		String OCRIDCardNo = "";
		String PhoneNumber = "";
		String IDCardFrontsidePhotoUrl = "";
		if (result != null) {
			if (result.ValidateResult == 1) {// 一致
				flag = STATUS_SAME_PHONE;
			} else if (result.ValidateResult == 2) {// 不一致
				flag = STATUS_NOSAME_PHONE;
			} else if (result.ValidateResult == 3) {// 不验证
				flag = STATUS_NOVERIFY_PHONE;
			} else if (result.ValidateResult == 4) {
				// ValidateResult 4 is routed to the ID card photo layout rather than the phone
				// comparison views.
				flag = STATUS_OTHER;
			}
			OCRPersonName = result.PersonName;
			OCRIDCardNo = result.IDCardNo;
			PhoneNumber = result.MobileNo;
			// The bean holds a path relative to ConstantValues.HOST, and the full URL is formed by
			// plain concatenation.
			IDCardFrontsidePhotoUrl = ConstantValues.HOST
					+ result.IDCardFrontsidePhotoUrl;
		}
		// Flags 1 to 3 fill the phone comparison views, 6 loads the ID card photo, and 7 shows the
		// error panel.
		switch (flag) {
		case STATUS_SAME_PHONE:
			// 身份一致
			iv_pic.setImageResource(R.drawable.ic_phone_same);
			tv_result
					.setText(R.string.phone_verification_result_same);
			tv_result.setTextColor(Color.parseColor("#3AAD26"));
			setDrawableLeft(tv_result, R.drawable.ic_verification_same);
			tv_name.setText(OCRPersonName);
			tv_idcard.setText(OCRIDCardNo);
			tv_phone.setText(PhoneNumber);
			break;
		case STATUS_NOSAME_PHONE:
			// 不一致
			iv_pic.setImageResource(R.drawable.ic_phone_nosame);
			tv_result
					.setText(R.string.phone_verification_result_nosame);
			tv_result.setTextColor(Color.parseColor("#FF0000"));
			setDrawableLeft(tv_result, R.drawable.ic_verification_nosame);
			tv_name.setText(OCRPersonName);
			tv_idcard.setText(OCRIDCardNo);
			tv_phone.setText(PhoneNumber);
			break;
		case STATUS_NOVERIFY_PHONE:
			// 不验证
			iv_pic.setImageResource(R.drawable.ic_phone_same);
			tv_result
					.setText(R.string.phone_verification_result_noverify);
			tv_result.setTextColor(Color.parseColor("#EAC120"));
			setDrawableLeft(tv_result, R.drawable.ic_verification_noresult);
			tv_name.setText(OCRPersonName);
			tv_idcard.setText(OCRIDCardNo);
			tv_phone.setText(PhoneNumber);
			break;
		case STATUS_NOSAME_IDCARD:
			ImageLoader.getInstance().displayImage(IDCardFrontsidePhotoUrl,
					iv_result, options, imageLoadingListener);
			barUtil.getTitle().setText("验证结果");
			rl_result.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			ll_tip.setGravity(Gravity.CENTER);
			ll_error.setVisibility(View.GONE);
			tv_fail.setText(R.string.phone_verification_result_fail);
			tv_fail.setTextColor(Color.parseColor("#FF0000"));
			setDrawableLeft(tv_fail, R.drawable.ic_verification_nosame);
			break;
		case STATUS_NOVERIFY_IDCARD:
			ImageLoader.getInstance().displayImage(IDCardFrontsidePhotoUrl,
					iv_result, options, imageLoadingListener);
			barUtil.getTitle().setText("验证结果");
			rl_result.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			ll_tip.setGravity(Gravity.CENTER);
			ll_error.setVisibility(View.GONE);
			tv_fail.setText(R.string.phone_verification_result_error);
			tv_fail.setTextColor(Color.parseColor("#EAC120"));
			setDrawableLeft(tv_fail, R.drawable.ic_verification_noresult);
			break;
		case STATUS_OTHER:
			// The photo loads asynchronously, and the listener switches iv_result to FIT_CENTER
			// once the bitmap arrives.
			ImageLoader.getInstance().displayImage(IDCardFrontsidePhotoUrl,
					iv_result, options, imageLoadingListener);
			barUtil.getTitle().setText("身份证信息获取失败");
			rl_result.setVisibility(View.VISIBLE);
			ll_error.setVisibility(View.GONE);
			// The cast requires tv_fail_result's parent to be a LinearLayout; any other parent
			// throws ClassCastException.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tv_fail_result
					.getLayoutParams();
			// Left-aligns the message text within its row.
			linearParams.gravity = Gravity.LEFT;
			tv_fail_result.setLayoutParams(linearParams);
			break;
		case STATUS_FAIL:
			barUtil.getTitle().setText("请求失败");
			rl_result.setVisibility(View.GONE);
			ll_error.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * setCompoundDrawables draws nothing unless bounds are set, so the bounds are sized to the
	 * drawable's minimum width and height before attaching it on the left.
	 */
	private void setDrawableLeft(TextView view, int res) {
		Drawable drawable = getResources().getDrawable(res);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("验证结果", R.drawable.generic_icon_go_back_click, this,
				"完成", this);
		// With isOver true (the default) only the back arrow shows; with false only the "完成"
		// button shows.
		barUtil.getBack().setVisibility(
				getIntent().getBooleanExtra("isOver", true) ? View.VISIBLE
						: View.GONE);
		barUtil.getRight().setVisibility(
				getIntent().getBooleanExtra("isOver", true) ? View.GONE
						: View.VISIBLE);
		ll_error = findViewById(R.id.verification_system_error);
		rl_result = findViewById(R.id.verification_result);
		tv_fail = (TextView) findViewById(R.id.tv_just_pic_identify_fail);
		tv_tip = (TextView) findViewById(R.id.tv_just_pic_tip);
		ll_tip = (LinearLayout) findViewById(R.id.id_verification_tip);

		iv_pic = (ImageView) findViewById(R.id.verification_result_iv_pic);
		tv_result = (TextView) findViewById(R.id.verification_result_tv_result);
		tv_name = (TextView) findViewById(R.id.verification_result_tv_name);
		tv_idcard = (TextView) findViewById(R.id.verification_result_tv_idcard);
		tv_phone = (TextView) findViewById(R.id.verification_result_tv_phone);

		iv_result = (ImageView) findViewById(R.id.identify_result_iv_pic);
		tv_fail_result = (TextView) findViewById(R.id.tv_just_pic_identify_fail);

		// Caches in memory and on disk, applies EXIF orientation, and decodes at full ARGB_8888
		// colour depth.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		imageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {

			}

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
		// The back arrow finishes without setting a result, leaving the caller with
		// RESULT_CANCELED; "完成" reports RESULT_OK.
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.toolbar_tv_right:
			this.setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When isOver is false, the system back key acts like the "完成" button and returns
		// RESULT_OK.
		if (getIntent().getBooleanExtra("isOver", true)) {
			super.onBackPressed();
		} else {
			this.setResult(RESULT_OK);
			finish();
		}
	}
}
