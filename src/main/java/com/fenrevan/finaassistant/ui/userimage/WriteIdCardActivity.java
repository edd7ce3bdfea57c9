/*
 * Collects an identity card number and saves it for the current user. The toolbar's save button
 * stays disabled and grey until the field holds exactly 18 characters; tapping it validates the
 * number locally, then posts it with the stored USERID. On success the screen returns RESULT_OK,
 * calls LandingPageUtil.directedCreateApply when launched with the CreateApply extra, and closes.
 * Server rejections show the server's message in a dialog.
 */
package com.fenrevan.finaassistant.ui.userimage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.manager.DialogManager;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.utils.IdCard;
import com.fenrevan.finaassistant.utils.LandingPageUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.text.ParseException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteIdCardActivity extends BaseActivity {
	/**
	 * Tag of the save request; onDestroy cancels requests under it.
	 */
	private final String SAVEIDCARD = "WriteIdCardActivity.SAVEIDCARD";

	private EditText mIdCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_write_idcard);
		initData();
	}

	private void initData() {
		ToolBarUtil toolBarUtil = new ToolBarUtil(this);
		// Both listeners are this activity, so toolbar taps arrive in onClick.
		toolBarUtil.setToolBar("填写身份证号码", R.drawable.generic_icon_go_back_click, this, "保存", this);
		final TextView right = toolBarUtil.getRight();
		right.setTextColor(Color.parseColor("#d0d0d0"));
		right.setEnabled(false);

		mIdCard = (EditText) findViewById(R.id.write_et_idcard);
		mIdCard.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length gates the button: 17 or 19 characters keep it disabled and 18
				// enables it; the content itself is checked only on save.
				if (s.toString().length() == 18) {
					right.setTextColor(Color.parseColor("#ffffff"));
					right.setEnabled(true);
				} else {
					right.setTextColor(Color.parseColor("#d0d0d0"));
					right.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		okHttp.cancelTag(SAVEIDCARD);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.toolbar_tv_right:
			saveIDCard();
			break;
		}
	}

	/**
	 * 保存身份证号码
	 */
	private void saveIDCard() {
		// It starts non-empty, so a ParseException from the validator counts as invalid; only an
		// empty result from IDCardValidate lets the save go ahead.
		String ErrorInfo="error";
		try {
			ErrorInfo=IdCard.IDCardValidate(mIdCard.getText().toString());
		} catch (ParseException e) {
		}
		if (StringUtil.isNotEmpty(ErrorInfo)) {
			DialogManager.showKnowDialog(this, "身份证号码填写错误","我知道了");
		} else {
			PromptManager.showProgressNoCancleDialog(this, null, "保存中...");
			// When no USERID is stored, an empty string is sent.
			String USERID = Preferences.getString(this, "UserInfo", "USERID", "");
			// The user id and number travel in the URL built by cancelIdCardRegister, and the body
			// is null.
			okHttp.post(ConstantValues.uri.cancelIdCardRegister(USERID, mIdCard.getText().toString()), null,
					SAVEIDCARD, new OkStringCallBack(this) {
						@Override
						public void onResponse(Object tag, Response response, String t) {
							try {
								JSONObject js = new JSONObject(t);
								if (js != null && js.getBoolean("Status")) {
									PromptManager.closeProgressDialog();
									PromptManager.ToastMessage(WriteIdCardActivity.this, "保存成功");
									// RESULT_OK is set before finish, so the caller's
									// onActivityResult sees the save.
									setResult(RESULT_OK);
									if(getIntent().getBooleanExtra("CreateApply", false)){
										LandingPageUtil.directedCreateApply();
									}
									finish();
								} else {
									PromptManager.closeProgressDialog();
									DialogManager.showNoCancelKnowDialog(WriteIdCardActivity.this, js.getString("Message"), "我知道了");
								}
							} catch (JSONException e) {
								// A response that cannot be parsed or lacks Status or Message ends
								// in the generic failure toast, the same as a network failure.
								PromptManager.closeProgressDialog();
								PromptManager.ToastMessage(WriteIdCardActivity.this, R.string.prompt_fail);
							}

						}

						@Override
						public void onFailure(Object tag, IOException e) {
							PromptManager.closeProgressDialog();
							PromptManager.ToastMessage(WriteIdCardActivity.this, R.string.prompt_fail);
						}
					});
		}
	}
}
