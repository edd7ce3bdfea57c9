/*
 * Handles the captcha step of the company business-info lookup. It decodes the base64 captcha
 * image passed in the intent, lets the user type the code, and resends the query with Location,
 * Keyword, TaskId and Captcha. A parsed result opens GetMoreCompanyInfoActivity3 with request code
 * 100; an unparseable or failed reply shows a toast and stays on this screen. When step three
 * returns OK, this activity sets OK and finishes, so the result reaches
 * GetMoreCompanyInfoActivity.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.ui.archives.bean.GetMoreCompany;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

public class GetMoreCompanyInfoActivity2 extends BaseActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView title;
	private ImageView getCode;
	private EditText code;
	private TextView sure;
	private static final String GET = "GetMoreCompanyInfoActivity2.Get";
	/**
	 * These four values come from the intent that GetMoreCompanyInfoActivity built when the server
	 * asked for a captcha.
	 */
	private String CompanyName = "";
	private String Location = "";
	private String TaskId = "";
	private String Image = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_getmore_company2);
		CompanyName = getIntent().getStringExtra("CompanyName");
		Location = getIntent().getStringExtra("Location");
		TaskId = getIntent().getStringExtra("TaskId");
		Image = getIntent().getStringExtra("Image");
		initView();
		initListener();
	}

	private void initListener() {

		code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The confirm button is enabled only while the captcha field is non-empty.
				if (s.toString().equals("")) {
					sure.setEnabled(false);
					sure.setBackgroundColor(Color.parseColor("#dbdbdb"));
				} else {
					sure.setEnabled(true);
					sure.setBackgroundColor(Color.parseColor("#46afff"));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);

		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		// 设置标题
		title.setText("获取更多企业信息");

		getCode = (ImageView) findViewById(R.id.getmore_company_iv_code);
		code = (EditText) findViewById(R.id.getmore_company_tv_code);
		sure = (TextView) findViewById(R.id.getmore_company_tv_sure);

		back.setOnClickListener(this);
		sure.setOnClickListener(this);

		// The captcha image is decoded once at startup; a failed decode leaves the view without a
		// bitmap.
		getCode.setImageBitmap(stringtoBitmap(Image));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getmore_company_tv_sure:
			getData();
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		// TaskId links this request to the earlier one that produced the captcha, and the captcha
		// text is read at click time.
		String uri = ConstantValues.HOST
				+ "api_v2/CreditApplication/GetCompanyBusinessInfo?Location="
				+ Uri.encode(Location) + "&Keyword=" + Uri.encode(CompanyName)
				+ "&TaskId=" + Uri.encode(TaskId)
				+ "&Captcha=" + Uri.encode(code.getText().toString());

		PromptManager.showProgressDialog(GetMoreCompanyInfoActivity2.this,
				null, "请稍后...");
		okHttp.get(uri, GET, new OkStringCallBack(
				GetMoreCompanyInfoActivity2.this) {

			@Override
			public void onFailure(Object tag, IOException e) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(GetMoreCompanyInfoActivity2.this,
						R.string.fail_message);
			}

			@Override
			public void onResponse(Object tag, Response response, String t) {
				PromptManager.closeProgressDialog();
				ResultInfo result = GsonUtils.jsonToBean(t, ResultInfo.class);
				if (result != null && result.Status) {
					GetMoreCompany getMoreCompany = GsonUtils.jsonToBean(
							result.Result, GetMoreCompany.class);
					// A successful status whose Result does not parse into GetMoreCompany is
					// treated as a failure.
					if (getMoreCompany == null) {
						PromptManager.showToast(GetMoreCompanyInfoActivity2.this,
								R.string.fail_message);
						return;
					}

					// On success with a parsed result the flow continues to step three.
					Intent intent = new Intent(GetMoreCompanyInfoActivity2.this, GetMoreCompanyInfoActivity3.class);
					intent.putExtra("GetMoreCompany", getMoreCompany);
					intent.putExtra("CustomerCompanyInfoId", getIntent().getStringExtra("CustomerCompanyInfoId"));
					intent.putExtra("CreditApplicationId", getIntent().getStringExtra("CreditApplicationId"));
					intent.putExtra("CustomerPersonInfoId", getIntent().getStringExtra("CustomerPersonInfoId"));
					GetMoreCompanyInfoActivity2.this.startActivityForResult(intent, 100);

				} else if (result != null) {
					PromptManager.showToast(GetMoreCompanyInfoActivity2.this,
							result.Message);
				} else {
					PromptManager.showToast(GetMoreCompanyInfoActivity2.this,
							R.string.fail_message);
				}
			}
		});
	}

	/**
	 * Decodes the string as base64 (DEFAULT flags) into bytes, then into an image. Any exception
	 * thrown along the way is printed and null is returned, and BitmapFactory also yields null for
	 * bytes that are not an image.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);

			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Step three returned OK, so this step passes OK back to the first step and closes.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

}
