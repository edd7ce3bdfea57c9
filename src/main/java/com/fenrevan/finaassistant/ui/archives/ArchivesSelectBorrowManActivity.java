/*
 * Lists earlier co-borrowers or guarantors for the loan application whose applicationId arrives in
 * the launching intent. The user ticks one row, and the matching PersonalBorrowMan is returned to
 * the caller under the extra data with RESULT_OK. onCreate finds the views, starts the GET request
 * and then wires the listeners. The response fills datas, the list shared with
 * SelectBorrowManAdapter, with one CompanyInfo per returned person in the same order. onItemClick
 * keeps at most one row checked and toggles the bottom button, and the button click maps the
 * checked row back to mans by index before finishing.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.entity.CompanyInfo;
import com.fenrevan.finaassistant.ui.archives.bean.PersonalBorrowMan;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 选择关联共借人或者关联担保人的界面
 */
public class ArchivesSelectBorrowManActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Request tag handed to okHttp.get with each history request.
	 */
	private static final int CODE_GET = 10;
	private ListView listview;
	private SelectBorrowManAdapter adapter;
	private List<CompanyInfo> datas = new ArrayList<CompanyInfo>(); // 列表显示的数据
	private TextView title,cancel;
	private ImageView back;
	private Button commit;
	private TextView emptyText;
	private View loading;
	private View empty;
	private TextView refresh;
	private String applicationId;
	/**
	 * Raw response array. Its indices match the rows of datas, which is what lets onClick read
	 * mans[curSelect].
	 */
	private PersonalBorrowMan[] mans;
	/**
	 * Row last tapped, or -1 before any tap. It stays set even after that row is unchecked, while
	 * the bottom button is disabled.
	 */
	private int curSelect = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_borrowman);
		initView();
		initData();
		initListener();
	}
	private void initListener() {
		cancel.setOnClickListener(this);
		refresh.setOnClickListener(this);
		commit.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}
	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		back.setVisibility(View.GONE);
		title.setText("选择历史共借人或担保人");
		
		cancel = (TextView)findViewById(R.id.tv_toolbar_left);
		cancel.setTextColor(Color.parseColor("#2196f3"));
		cancel.setVisibility(View.VISIBLE);
		
		emptyText = (TextView)findViewById(R.id.tv_prompt_empty_text2);
		loading = findViewById(R.id.view_loading);
		empty = findViewById(R.id.layout_prompt_empty2);
		refresh = (TextView)findViewById(R.id.tv_prompt_empty_refresh);
		
		listview = (ListView) findViewById(R.id.lv_companylists);
		commit = (Button) findViewById(R.id.btn_bottom);
		// The button starts disabled and grey and is enabled only once a row is checked, so
		// onClick reads mans only after curSelect has left -1.
		commit.setEnabled(false);//不可点击
		commit.setBackgroundColor(Color.parseColor("#DBDBDB"));//底色DBDBDB
	}

	private void initData() {
		applicationId = getIntent().getStringExtra("applicationId");
		adapter = new SelectBorrowManAdapter(this, datas);
		listview.setAdapter(adapter);
		getData();
	}

	private void getData() {
		// The application id is appended directly to the history URL, and okCallback parses the
		// reply into a PersonalBorrowMan array.
		okHttp.get(ConstantValues.uri.GETHISTORYBORROWMAN + applicationId, CODE_GET, okCallback);
	}
	
	private OkCallBack<PersonalBorrowMan[]> okCallback = new OkCallBack<PersonalBorrowMan[]>(
			this, PersonalBorrowMan[].class) {
		@Override
		public void onResponse(Object tag, Response response, PersonalBorrowMan[] t) {
			mans = t;
			// Each person becomes a CompanyInfo carrying only the name, added to the list the
			// adapter already holds, so notifyDataSetChanged shows the rows. An empty array shows
			// the empty prompt with its own text and hides refresh. The loading view is hidden on
			// every response.
			if(mans.length > 0){
				for(PersonalBorrowMan man : mans){
					CompanyInfo companyInfo = new CompanyInfo();
					companyInfo.Name = man.UserName;
					datas.add(companyInfo);
				}
				adapter.notifyDataSetChanged();
				empty.setVisibility(View.GONE);
			}else{
				empty.setVisibility(View.VISIBLE);
				emptyText.setText("暂无历史共借人或担保人");
				refresh.setVisibility(View.GONE);
			}
			loading.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// On failure the empty prompt is shown and refresh's visibility is left untouched, so
			// the user can retry through onClick.
			empty.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}
	};
	
	public class SelectBorrowManAdapter extends BaseAdapter {
		private List<CompanyInfo> datas;
		private LayoutInflater inflater;

		public SelectBorrowManAdapter(Context context, List<CompanyInfo> datas) {
			this.datas = datas;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Holder reuse: a row view is inflated once and its child views are cached in its tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_lv_choice_company, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CompanyInfo dataSource = datas.get(position);
			
			// Checked rows get the selected checkbox image and blue text, and others get the
			// normal image and dark grey. Both are driven by CompanyInfo.isCheck.
			holder.name.setText(TextUtils.isEmpty(dataSource.Name) ? "" : dataSource.Name);
			holder.isChoice
					.setImageResource(dataSource.isCheck ? R.drawable.ic_checkbox_blue_select
							: R.drawable.ic_checkbox_blue_normal);
			holder.name.setTextColor(dataSource.isCheck ? Color
					.parseColor("#46afff") : Color.parseColor("#333333"));
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			ImageView isChoice;

			public ViewHolder(View v) {
				this.name = (TextView) v.findViewById(R.id.tv_company_name);
				this.isChoice = (ImageView) v
						.findViewById(R.id.iv_company_ischoice);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a new row checks it and unchecks the previous one, while tapping the same row
		// toggles it. For example, tapping row 1 twice leaves nothing checked and the button
		// disabled, while curSelect stays 1.
		if(curSelect != position){
			datas.get(position).isCheck = true;
			if (curSelect != -1) {
				datas.get(curSelect).isCheck = false;
			}
			curSelect = position;
			adapter.notifyDataSetChanged();
			commit.setBackgroundColor(Color.parseColor("#46AFFF"));//底色46AFFF
			commit.setEnabled(true);//可点击
		}else{
			datas.get(position).isCheck = !datas.get(position).isCheck;
			if(datas.get(position).isCheck){
				commit.setBackgroundColor(Color.parseColor("#46AFFF"));//底色46AFFF
				commit.setEnabled(true);//可点击
			}else{
				commit.setEnabled(false);//不可点击
				commit.setBackgroundColor(Color.parseColor("#DBDBDB"));//底色DBDBDB
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bottom:
			// CreditBorrowGuarantManId is set to null on the object before it is put into the
			// result intent.
			PersonalBorrowMan man = mans[curSelect];
			man.CreditBorrowGuarantManId = null;
			Intent intent = new Intent();
			intent.putExtra("data", man);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
			break;
		case R.id.tv_toolbar_left:
			// Cancel closes without setResult, so the caller gets RESULT_CANCELED and no data.
			onBackPressed();
			break;
		case R.id.tv_prompt_empty_refresh:
			// Refresh hides the prompt, shows the loading view and repeats the same request. Its
			// results are added to datas.
			empty.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			getData();
			break;
		default:break;
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the finish triggered by super, so the closing screen leaves with the
		// exit_bottom animation.
		overridePendingTransition(R.anim.empty, R.anim.exit_bottom);
	}
}
