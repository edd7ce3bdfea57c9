/*
 * Lets the user pick one company from the list carried by the starting Intent, then fetches that
 * company's business details and opens GetMoreCompanyInfoActivity4 to edit them. onCreate reads
 * the GetMoreCompany extra before initView binds its baseinfoList to the list adapter. onItemClick
 * keeps the selection state in three places: curSelect, the rows' isCheck flags and curId. The
 * next button sends curId as the Keyword of a GET request and forwards the parsed result, together
 * with three ids from this screen's own Intent. A RESULT_OK coming back from request 100 is passed
 * on to this screen's caller.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.ResultInfo;
import com.fenrevan.finaassistant.ui.archives.adapter.ChoiceMoreCompanyAdapter;
import com.fenrevan.finaassistant.ui.archives.bean.GetMoreCompany;
import com.fenrevan.finaassistant.ui.archives.bean.MoreCompanyInfo;
import com.fenrevan.finaassistant.ui.archives.bean.MoreCompanyListInfo;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class GetMoreCompanyInfoActivity3 extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView back;
	private TextView title;
	private ListView listView;
	private TextView next;
	/**
	 * The field shares its name with its type, so inside this class a bare GetMoreCompany means
	 * the field; that is why the cast in onCreate spells out the fully qualified class.
	 */
	private GetMoreCompany GetMoreCompany;
	/**
	 * Starts as an empty list and is replaced by baseinfoList only when that list has items, so
	 * onItemClick flips isCheck on the same objects the adapter draws.
	 */
	private List<MoreCompanyListInfo> datas = new ArrayList<MoreCompanyListInfo>();
	private ChoiceMoreCompanyAdapter adapter;
	/**
	 * -1 means no row has been picked yet; otherwise it is the index of the row picked last.
	 */
	private int curSelect = -1;
	private static final String GET = "GetMoreCompanyInfoActivity3.Get";
	/**
	 * Id of the last newly selected row; it becomes the Keyword of the lookup request.
	 */
	String curId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_getmore_company3);
		// The starting Intent must carry a GetMoreCompany extra, because initView reads its
		// baseinfoList straight away.
		GetMoreCompany = (com.fenrevan.finaassistant.ui.archives.bean.GetMoreCompany) getIntent().getExtras().get(
				"GetMoreCompany");
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.top_title);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		title.setText("获取更多企业信息");
		next = (TextView) findViewById(R.id.getmore_company_tv_next);
		listView = (ListView) findViewById(R.id.getmore_company_lv);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		if (GetMoreCompany.baseinfoList != null && GetMoreCompany.baseinfoList.size() > 0) {
			datas = GetMoreCompany.baseinfoList;
		}
		adapter = new ChoiceMoreCompanyAdapter(this, GetMoreCompany.baseinfoList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.getmore_company_tv_next:
			PromptManager.showProgressDialog(this, null, "请稍后...");
			String uri = ConstantValues.HOST + "api_v2/CreditApplication/GetCompanyBusinessInfo?Keyword=" + curId;
			okHttp.get(uri, GET, new OkStringCallBack(this) {

				@Override
				public void onResponse(Object tag, Response response, String json) {
					PromptManager.closeProgressDialog();
					// When the body does not parse into a ResultInfo, only the progress dialog is
					// closed and no toast is shown.
					ResultInfo result = GsonUtils.jsonToBean(json, ResultInfo.class);
					if (result != null && result.Status) {
						// Result goes through GsonUtils.jsonToBean a second time to become the
						// MoreCompanyInfo handed to the next screen.
						MoreCompanyInfo info = GsonUtils.jsonToBean(result.Result, MoreCompanyInfo.class);
						if (info != null) {
							Intent intent = new Intent(GetMoreCompanyInfoActivity3.this,
									GetMoreCompanyInfoActivity4.class);
							intent.putExtra("MoreCompanyInfo", info);
							// These three ids are copied unchanged from this screen's Intent so
							// the edit screen can send them when it saves.
							intent.putExtra("CustomerCompanyInfoId", getIntent().getStringExtra("CustomerCompanyInfoId"));
							intent.putExtra("CreditApplicationId", getIntent().getStringExtra("CreditApplicationId"));
							intent.putExtra("CustomerPersonInfoId", getIntent().getStringExtra("CustomerPersonInfoId"));
							// Request code 100 is the one onActivityResult waits for.
							startActivityForResult(intent, 100);
						} else {
							PromptManager.showToast(GetMoreCompanyInfoActivity3.this, "抱歉，这个公司没有相关信息");
						}
					} else if (result != null) {
						PromptManager.showToast(GetMoreCompanyInfoActivity3.this, result.Message);
					}

				}

				@Override
				public void onFailure(Object tag, IOException e) {
					PromptManager.closeProgressDialog();
					PromptManager.showToast(GetMoreCompanyInfoActivity3.this, R.string.fail_message);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A different row was tapped. For example, with curSelect at -1, tapping row 2 checks row
		// 2 and sets curId to its id. A later tap on row 0 checks row 0 and unchecks row 2.
		if (curSelect != position) {
			datas.get(position).isCheck = true;// 选中
			if (curSelect != -1) {
				datas.get(curSelect).isCheck = false;
			}
			curSelect = position;
			adapter.notifyDataSetChanged();
			next.setBackgroundColor(Color.parseColor("#46AFFF"));
			next.setEnabled(true);
			curId = datas.get(position).id;
		} else {
			datas.get(position).isCheck = !datas.get(position).isCheck;
			if (datas.get(position).isCheck) {
				next.setBackgroundColor(Color.parseColor("#46AFFF"));
				next.setEnabled(true);
			} else {
				next.setEnabled(false);
				next.setBackgroundColor(Color.parseColor("#DBDBDB"));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and non-OK results, leave this screen open.
		switch (requestCode) {
		case 100:
			// Passing RESULT_OK on and finishing lets a successful save close this screen too.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		}

	}

}
