/*
 * Displays the raw text of a scanned ordinary QR code or bar code: the toolbar's back action
 * finishes the screen, and initData copies the "text" intent extra into the content view.
 */
package com.fenrevan.finaassistant.qrcode.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

/**
 * 扫描普通二维和条形码
 *
 */
public class ResultTextActivity extends BaseActivity {

	private ToolBarUtil barUtil;

	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_qrcode_resulttext);
		initView();
		initData();
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("扫描结果", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (TextView) findViewById(R.id.tv_qrcode_resulttext_content);
	}

	private void initData() {
		String codeData = getIntent().getStringExtra("text");
		// Null or empty text leaves the view with its layout default instead of overwriting it.
		if (StringUtil.isNotEmpty(codeData)) {
			content.setText(codeData);
		}
	}
	
}
