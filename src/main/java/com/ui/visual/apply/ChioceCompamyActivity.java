/*
 * Lets the user pick one company from the list the server returns for the user id stored in
 * preferences. It then fetches that company's core data and returns it to the caller as an
 * activity result, together with the company's id and name. onCreate builds the views, wires the
 * listeners and starts the list request; okCallback fills datas and preselects the first row, and
 * onItemClick keeps curSelect and the isCheck flags in step. The confirm button sends a second
 * request whose string reply okStringCallback parses before onSuccessExit finishes the screen. The
 * toolbar's right action opens CreateCompanyActivity, and an OK result from it is passed straight
 * through.
 */
package com.ui.visual.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkCallBack;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.CompanyInfo;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.adapter.ChoiceCompanyAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**选择企业界面
 */
public class ChioceCompamyActivity extends BaseActivity implements TransitionLayout.ReloadListener,AdapterView.OnItemClickListener{
	/**
	 * Tags name the two requests: okStringCallback acts only on replies tagged GET_ENTERPRISEDATA,
	 * and onDestroy cancels both by tag.
	 */
	private static final String TAG_GET = "ChioceCompamyActivity.getCompanyList";
    private static final String GET_ENTERPRISEDATA = "ChioceCompamyActivity.getEnterpriseCoreData";

    /**
     * Result extra keys; CreateCompanyActivity fills the same three keys, so the caller reads a
     * chosen company and a newly created one the same way.
     */
    public static final String COMPANYID = "CompanyId";
    public static final String COMPANYNAME = "CompanyName";
    public static final String ENTERPRISEDATA = "EnterpriseCoreData";
	private ListView listview;
	private ToolBarUtil barUtil;
	private ChoiceCompanyAdapter adapter;
	/**
	 * Backing list shared with the adapter; rows are only ever added in place and the adapter is
	 * told to redraw, so the list object handed to the adapter stays the same.
	 */
	private List<CompanyInfo> datas=new ArrayList<CompanyInfo>();
	private TransitionLayout transitionLayout;
	private String customerPersonInfoId;
	private TextView tv_sure;
	/**
	 * Index in datas of the row last preselected or tapped, or -1 before any data arrives; the
	 * confirm button reads the company at this index, so it must be valid whenever the button is
	 * enabled.
	 */
	private int curSelect=-1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_apply_choice_company);
		initView();
		initListener();
		getCompanyList();
	}
	
	private void initListener() {
		tv_sure.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		transitionLayout.setReloadListener(this);
	}
	
	private void getCompanyList() {
		transitionLayout.showLoading();
		// The user id is stored in customerPersonInfoId so the core-data request in onClick can
		// reuse it; it falls back to an empty string when nothing is saved.
		customerPersonInfoId = Preferences.getString(ChioceCompamyActivity.this, "UserInfo", "USERID", "");
		okHttp.get(ConstantValues.uri.getCompanyLists(customerPersonInfoId), TAG_GET, okCallback);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("选择企业", R.drawable.generic_icon_back_click, this, "添加", this);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		tv_sure =(TextView) findViewById(R.id.tv_btn);
		tv_sure.setText("确定");
		tv_sure.setEnabled(false);
		listview =(ListView) findViewById(R.id.lv_companylists);
		adapter = new ChoiceCompanyAdapter(ChioceCompamyActivity.this, datas);
		listview.setAdapter(adapter);
	}

	/**
	 * Typed callback whose reply is deserialised into CompanyInfo[]; a null or empty array shows
	 * the empty state instead of the list.
	 */
	private OkCallBack<CompanyInfo[]> okCallback=new OkCallBack<CompanyInfo[]>(this, CompanyInfo[].class) {
		@Override
		public void onResponse(Object tag, Response response,
				CompanyInfo[] result) {
			transitionLayout.showContent();
			if(result!=null && result.length>0){
				for(CompanyInfo info:result){
					datas.add(info);
				}
				// Preselecting index 0 keeps curSelect and the isCheck flags consistent with the
				// confirm button enabled just below, so the user can confirm without tapping a
				// row.
				curSelect=0;
				datas.get(0).isCheck=true;
				tv_sure.setEnabled(true);
				adapter.notifyDataSetChanged();
			}else{
				transitionLayout.showEmpty("暂无企业");	
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// The reload view calls back into reload, which runs getCompanyList again.
			transitionLayout.showReload();
		}
	};

	private OkStringCallBack okStringCallback=new OkStringCallBack(ChioceCompamyActivity.this) {
        @Override
        public void onResponse(Object tag, Response response, String result) {
            // Reacts only to the core-data request, and the progress dialog it opened in onClick
            // is closed on this path.
            if(tag.equals(GET_ENTERPRISEDATA)){
                PromptManager.closeProgressDialog();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // The reply must be JSON with a boolean Status: when true, the Result string
                    // is passed on unparsed; when false, a non-empty Message is toasted and the
                    // screen stays open. A missing key or bad JSON lands in the catch and shows
                    // the generic failure text.
                    if(jsonObject.getBoolean("Status")){
                        onSuccessExit(jsonObject.getString("Result"));
                    }else{
                        if(StringUtil.isNotEmpty(jsonObject.getString("Message"))){
                            PromptManager.showToast(ChioceCompamyActivity.this,jsonObject.getString("Message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PromptManager.showToast(ChioceCompamyActivity.this,R.string.fail_message);
                }
            }
        }

        @Override
        public void onFailure(Object tag, IOException e) {
            if(tag.equals(GET_ENTERPRISEDATA)){
                PromptManager.closeProgressDialog();
                PromptManager.showToast(ChioceCompamyActivity.this,R.string.fail_message);
            }
        }
    };
	// 实现ListView.OnItemClickListener接口,监听企业的选择
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Single choice: a new row is checked and the previous one unchecked (skipped while
		// curSelect is -1), and a tap on the current row toggles it. Example: row 0 checked, tap
		// row 2 → row 0 unchecked, row 2 checked, curSelect 2; tap row 2 again → unchecked, button
		// disabled, curSelect still 2.
		if (curSelect != position) {
			datas.get(position).isCheck = true;
			if (curSelect != -1) {
				datas.get(curSelect).isCheck = false;
			}
			curSelect = position;
			adapter.notifyDataSetChanged();
			tv_sure.setEnabled(true);
		} else {
			datas.get(position).isCheck = !datas.get(position).isCheck;
			if (datas.get(position).isCheck) {
				tv_sure.setEnabled(true);
			} else {
				tv_sure.setEnabled(false);
			}
			adapter.notifyDataSetChanged();
		}
	}

	// 点击确定时拉取所选企业的核心信息
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn:
            PromptManager.showProgressDialog(ChioceCompamyActivity.this,null,"获取企业核心信息中");
            // The query string is built by hand from the stored user id and the Id of the company
            // at curSelect.
            String getEnterpriseCoreDataUrl=ConstantValues.uri.GETCREDITENTERPRISECOREDATA+"?customerPersonInfoId="+customerPersonInfoId+"&customerCompanyInfoId="+datas.get(curSelect).Id;
            okHttp.get(getEnterpriseCoreDataUrl,GET_ENTERPRISEDATA,okStringCallback);
			break;
		case R.id.toolbar_iv_back:
			finish();
			break;
		case R.id.toolbar_tv_right:
			Intent intent=new Intent(ChioceCompamyActivity.this, CreateCompanyActivity.class);
			// Request code 1 is not checked on return; onActivityResult forwards any OK result.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

    /**
     * Packs the core-data string with the selected company's Id and Name under the public keys,
     * then closes with RESULT_OK; curSelect must still point at the confirmed row.
     */
    private void onSuccessExit(String jobject){
        Intent intent=new Intent();
        intent.putExtra(ENTERPRISEDATA,jobject);
        intent.putExtra(COMPANYID,datas.get(curSelect).Id);
        intent.putExtra(COMPANYNAME,datas.get(curSelect).Name);
        this.setResult(RESULT_OK,intent);
        finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from CreateCompanyActivity already carries the same three extras, so its
		// intent is returned unchanged and this screen closes as well; any other result leaves the
		// list open.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending company-list and core-data requests by their tags before the
		// activity is torn down.
		okHttp.cancelTag(TAG_GET);
        okHttp.cancelTag(GET_ENTERPRISEDATA);
		super.onDestroy();
	}

	//实现TransitionLayout.ReloadListener接口，重新拉取数据
	@Override
	public void reload() {
		getCompanyList();
	}
}
