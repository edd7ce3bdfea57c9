/*
 * Entry screen for linking a loan application to a company, offering either to create a new
 * company or to pick an existing one. onCreate fetches the company list from CUSTOMERCOMPANYINFO
 * while a loading view shows. okCallback stores the list in infos, or hides the pick option when
 * there are none. A failed request shows an empty view whose refresh text repeats the request.
 * Both choices forward the incoming CreditMortgageHousingInfoId and CreditMortgageCarId extras.
 */
package com.fenrevan.finaassistant.ui.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.CompanyInfo;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class ChoiceCompanyMainActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private TextView title;

	private View newCompany, selectCompany, loading, empty, emptyText;

	/**
	 * Tag for the company-list request, so onDestroy can cancel it while it is still pending.
	 */
	private static final String GET = "ChoiceCompanyMainActivity.Get";
	/**
	 * Stays null until a non-empty list arrives; it is then passed as the "Datas" extra to
	 * ChioceCompamyActivity.
	 */
	private ArrayList<CompanyInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_choice_companymain);
		initView();
		getCompanyList();
	}
	
    @Override
    public void onResume() {
                       super.onResume();
    }

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		title.setText("请选择借款申请关联的企业");

		newCompany = findViewById(R.id.rl_create_new_company);
		selectCompany = findViewById(R.id.rl_select_company);

		loading = findViewById(R.id.view_loading);
		empty = findViewById(R.id.layout_prompt_empty2);
		emptyText = findViewById(R.id.tv_prompt_empty_refresh);

		back.setOnClickListener(this);
		newCompany.setOnClickListener(this);
		selectCompany.setOnClickListener(this);
		emptyText.setOnClickListener(this);

	}

	private OkCallBack<CompanyInfo[]> okCallback = new OkCallBack<CompanyInfo[]>(this, CompanyInfo[].class) {

		@Override
		public void onFailure(Object tag, IOException exception) {
			empty.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}

		@Override
		public void onResponse(Object tag, Response response, CompanyInfo[] infos) {
			// A null or empty array hides the select-existing row and leaves only the create
			// option. For example, a reply of [] removes rl_select_company from view and leaves
			// infos unset.
			if (infos != null && infos.length > 0) {
				ChoiceCompanyMainActivity.this.infos = new ArrayList<CompanyInfo>();
				for (CompanyInfo info : infos) {
					ChoiceCompanyMainActivity.this.infos.add(info);
				}
			} else {
				selectCompany.setVisibility(View.GONE);
			}

			loading.setVisibility(View.GONE);

		}
	};

	/**
	 * Resets the view state before each request, so a refresh after a failure replaces the empty
	 * view with the loading view.
	 */
	private void getCompanyList() {
		loading.setVisibility(View.VISIBLE);
		empty.setVisibility(View.GONE);
		okHttp.get(ConstantValues.uri.CUSTOMERCOMPANYINFO, GET, okCallback);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending list request by its tag as the screen goes away.
		okHttp.cancelTag(GET);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.rl_create_new_company:
			intent = new Intent(this, CreateCompanyActivity.class);
			// Both IDs are read from this activity's own intent and passed on unchanged.
			intent.putExtra("CreditMortgageHousingInfoId", getIntent().getStringExtra("CreditMortgageHousingInfoId"));
			intent.putExtra("CreditMortgageCarId", getIntent().getStringExtra("CreditMortgageCarId"));
			startActivity(intent);
			break;
		case R.id.rl_select_company:
			intent = new Intent(this, ChioceCompamyActivity.class);
			intent.putExtra("Datas", infos);
			intent.putExtra("CreditMortgageHousingInfoId", getIntent().getStringExtra("CreditMortgageHousingInfoId"));
			intent.putExtra("CreditMortgageCarId", getIntent().getStringExtra("CreditMortgageCarId"));
			startActivity(intent);
			break;
		case R.id.tv_prompt_empty_refresh:
			getCompanyList();
			break;
		}

	}

}
