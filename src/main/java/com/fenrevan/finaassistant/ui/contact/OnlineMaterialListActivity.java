/*
 * Hosts a single list fragment picked from intent extras: type 1 loads AddressBookFragment, and
 * any other value loads CallRecordsFragment. onCreate copies the extras into public fields, then
 * initView sets the title and the right-hand "获取记录" button and swaps the fragment into
 * material_list_fl. With no CreditApplicationId, the customer id takes its place and isCustomer
 * turns the right button on, and that button opens ContactRecordActivity for this customer. Record
 * mode (isRecord) uses the caller's title and hides the right button.
 */
package com.fenrevan.finaassistant.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.contact.bean.LastTimeResult;
import com.fenrevan.finaassistant.ui.contact.fragment.AddressBookFragment;
import com.fenrevan.finaassistant.ui.contact.fragment.CallRecordsFragment;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.jinduoduo100.R;

public class OnlineMaterialListActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title,right;
	public int ApproveStatus;
	public String CreditApplicationId;
	public String CustomerPersonInfoId;
	private int type=1;
	public boolean isCustomer;
	public boolean isRecord;
	public String Title;
	public LastTimeResult result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_material_list);
		isRecord = getIntent().getBooleanExtra("isRecord",false);
		// Title and LastTimeResult are read only in record mode.
		if (isRecord) {
			Title = getIntent().getStringExtra("Title");
			result = (LastTimeResult) getIntent().getExtras().get("LastTimeResult");
		}
		// -10 stands for a missing ApproveStatus extra.
		ApproveStatus = getIntent().getIntExtra("ApproveStatus", -10);
		CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		CustomerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
		type=getIntent().getIntExtra("type", 1);
		// Fallback: the customer id stands in as the application id, and the screen is marked as
		// customer mode.
		if (StringUtil.isEmpty(CreditApplicationId)) {
			CreditApplicationId = CustomerPersonInfoId;
			isCustomer = true;
		}
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		title = (TextView) findViewById(R.id.top_title);
		right=(TextView) findViewById(R.id.tv_top_right);
		right.setText("获取记录");
		if (isCustomer) {
			right.setVisibility(View.VISIBLE);
		}
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		Fragment fragment;
		if (type==1) {
			title.setText("本机通讯录");
			fragment=new AddressBookFragment();
		}else {
			title.setText("从运营商获取通话记录");
			fragment=new CallRecordsFragment();
		}
		// Checked after the type branch so that record mode overrides both the title and the
		// button visibility.
		if (isRecord) {
			right.setVisibility(View.GONE);
			title.setText(Title);
		}
		// replace, rather than add, leaves only one fragment in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.material_list_fl, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_back:
			goBack();
			break;
		case R.id.tv_top_right:
			// Passes only the customer id, which ContactRecordActivity needs to build its request
			// URL.
			intent = new Intent(this,ContactRecordActivity.class);
			intent.putExtra("CustomerPersonInfoId", CustomerPersonInfoId);
			startActivity(intent);
			break;
		}
	}

	private void goBack() {
		finish();
	}

	/**
	 * The system back key goes through goBack, the same as the toolbar arrow.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}
}
