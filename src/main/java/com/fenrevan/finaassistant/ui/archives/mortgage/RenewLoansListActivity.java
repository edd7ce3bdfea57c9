/*
 * Lists the renewal loans of one credit application and opens the detail screen for a tapped
 * entry. The application id comes from the intent, and getDatas sends it as a query parameter with
 * the DOGET tag. The callback appends the returned records to datas, the same list the adapter
 * displays. An empty result shows an empty-state message, while a failure or refused permission
 * shows the reload state; reload then shows the loading state and requests again.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.mortgage.adpater.RenewLoansListActivityAdapter;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.RenewLoansList;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 
 * @Description:续贷清单
 * 
 */
public class RenewLoansListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,TransitionLayout.ReloadListener {

	// 标题
	private TextView top_title;

	// 返回按钮
	private ImageView top_back;

	private ListView listview;
	private RenewLoansListActivityAdapter adapter;
	/**
	 * Shared with the adapter by reference, so additions here appear once notifyDataSetChanged is
	 * called.
	 */
	private List<RenewLoansList.RenewLoansListInfo> datas=new ArrayList<RenewLoansList.RenewLoansListInfo>();

	private static final String DOGET = RenewLoansListActivity.class.getSimpleName()
			+ ".get";

	private String creditApplicationId;

	// 加载动画
	private TransitionLayout transitionLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_renew_loans_list);
		initView();
		initData();
		getDatas();
	}

	private OkStringCallBack okStringCallBack=new OkStringCallBack(this){

		@Override
		public void onResponse(Object tag, Response response, String t) {
			transitionLayout.showContent();
			RenewLoansList renewLoans=GsonUtils.jsonToBean(t, RenewLoansList.class);
			if(renewLoans!=null && renewLoans.Data!=null && renewLoans.Data.size()>0){
				// Records are appended to whatever datas already holds, not replaced.
				datas.addAll(renewLoans.Data);
				adapter.notifyDataSetChanged();
			}
			
			// The empty message appears whenever no records are held after this reply, including
			// when the reply fails to parse.
			if(datas==null || datas.size()==0){
				transitionLayout.showEmpty("暂无续贷");
			}
			
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			transitionLayout.showReload();			
		}
		
	};
	
	private void getDatas() {
		String uri=ConstantValues.uri.GETRENEWSLOANSLIST+"?CreditApplicationId="+creditApplicationId;
		okHttp.get(uri, DOGET, okStringCallBack);
		
	}

	private void initView() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.generic_icon_back_click);
		top_back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("续贷清单");
		transitionLayout = (TransitionLayout) findViewById(R.id.layout_transition);
		listview=(ListView) findViewById(R.id.renew_loans_listview);
		adapter=new RenewLoansListActivityAdapter(this, datas);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		transitionLayout.setReloadListener(this);
		top_back.setOnClickListener(this);
	}

	private void initData() {
		creditApplicationId=getIntent().getStringExtra("CreditApplicationId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,RenewLoansDetailActivity.class);
		intent.putExtra("CreditApplicationId", creditApplicationId);
		// position indexes datas directly, matching the adapter built over the same list.
		intent.putExtra("CreditApplicationRenewLoanId", datas.get(position).CreditApplicationRenewLoanId);
		// The record's own interest type. The detail screen uses it to choose the interest-type
		// text and the period unit.
		intent.putExtra("CreditInterestCalculateType", datas.get(position).CreditInterestCalculateType);
		startActivity(intent);
	}


	@Override
	public void onDestroy() {
		// Cancels a pending list request so its callback does not run after the screen is gone.
		okHttp.cancelTag(DOGET);
		super.onDestroy();
	}

	@Override
	public void noPermission(String json) {
		transitionLayout.showReload();
		PromptManager.showToast(this, "无此功能权限");
	}

	@Override
	public void reload() {
		transitionLayout.showLoading();
		getDatas();
	}

}
