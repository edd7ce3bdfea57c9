/*
 * Lets the user pick one company from the list passed in the "Datas" extra, tracking the choice
 * through each CompanyInfo's isCheck flag and the curSelect index. Confirming stores the chosen Id
 * under "CustomerCompanyInfoId" in the "Apply" preferences and starts CreateApplyCoreLogic.
 * onDestroy cancels that logic's requests and clears the stored Id.
 */
package com.fenrevan.finaassistant.ui.apply;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.entity.CompanyInfo;
import com.ui.visual.apply.adapter.ChoiceCompanyAdapter;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;

import java.util.ArrayList;
import java.util.List;

public class ChioceCompamyActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listview;

	private ChoiceCompanyAdapter adapter;

	private ImageView back;
	private TextView title;

	private List<CompanyInfo> datas = new ArrayList<CompanyInfo>();

	/**
	 * Index of the most recently selected row, and -1 while the list is empty; it is used to clear
	 * the previous row's flag when another row is tapped.
	 */
	private int curSelect = -1;

	private TextView next;
	
	private CreateApplyCoreLogic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_choice_company);
		logic = new CreateApplyCoreLogic(this, 4, 6);
		initView();
		initData();
	}

	private void initData() {
		ArrayList<CompanyInfo> infos = (ArrayList<CompanyInfo>) getIntent().getSerializableExtra("Datas");

		datas.addAll(infos);
		// The first company is preselected, so the confirm button works without a tap.
		if (datas.size()>0) {
			datas.get(0).isCheck = true;
			curSelect = 0;
		}
		adapter = new ChoiceCompanyAdapter(this, datas);
		listview.setAdapter(adapter);

	}

	private void initView() {

		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		title.setText("选择已有企业");

		listview = (ListView) findViewById(R.id.lv_companylists);
		
		next = (TextView) findViewById(R.id.tv_btn);
		next.setText("确定");
		listview.setOnItemClickListener(this);
		
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Tapping a different row checks it and unchecks the previous one; tapping the same row
		// toggles it, and the confirm button follows that row's flag. For example, with row 0
		// selected, a tap on row 2 checks row 2, clears row 0 and sets curSelect to 2; a second
		// tap on row 2 unchecks it and disables the button.
		if (curSelect != position) {
			datas.get(position).isCheck = true;
			if (curSelect != -1) {
				datas.get(curSelect).isCheck = false;
			}

			curSelect = position;
			adapter.notifyDataSetChanged();
			next.setEnabled(true);
		} else {
			datas.get(position).isCheck = !datas.get(position).isCheck;
			if (datas.get(position).isCheck) {
				next.setEnabled(true);
			} else {
				next.setEnabled(false);
			}
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_btn:// 下一步
			toNext();
			break;
		}
	}

	private void toNext() {
		
		CompanyInfo info = isNext();
		
		if (info != null) {
			Preferences.putString(this, "Apply", "CustomerCompanyInfoId", info.Id);
			logic.start();
		}else{
			PromptManager.showToast(this, "请选择企业");
		}
		
	}
	
	/**
	 * Returns the first checked company in list order, or null when none is checked, which toNext
	 * turns into a "choose a company" toast.
	 */
	private CompanyInfo isNext(){
		CompanyInfo info = null;
		for (CompanyInfo i : datas) {
			if (i.isCheck) {
				info = i;
				break;
			}
		}
		
		return info;

	}

	@Override
	protected void onDestroy() {
		logic.cancleTag();
		// Resets the stored Id to empty, so it no longer holds this screen's choice after the
		// screen closes.
		Preferences.putString(this, "Apply", "CustomerCompanyInfoId", "");
		super.onDestroy();
	}

}
