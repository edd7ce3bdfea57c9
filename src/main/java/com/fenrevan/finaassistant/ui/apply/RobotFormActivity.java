/*
 * Collects the basic details needed to refresh a recommendation, as a form that RobotFormPresenter
 * builds inside the container from the EvaluateResult passed in the intent. Address and industry
 * pickers report back through onActivityResult, which writes the chosen names and ids into the
 * presenter's current item and its table and then re-checks whether saving is allowed. Saving
 * first needs the global rule object: if it is not loaded, one GET request fetches it and the save
 * continues in the callback. savaOk reports RESULT_OK and closes, and leaving with unsaved changes
 * asks for confirmation.
 */
package com.fenrevan.finaassistant.ui.apply;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.common.presenter.RobotFormPresenter;
import com.fenrevan.finaassistant.entity.EvaluateResult;
import com.fenrevan.finaassistant.entity.RobotForm;
import com.fenrevan.finaassistant.ui.archives.bean.RYRegular;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class RobotFormActivity extends BaseActivity implements View.OnClickListener {
	private ToolBarUtil barUtil;
	private LinearLayout container;
	private TextView repeat;
	
	private RobotFormPresenter formPresenter;
	
	public EvaluateResult result;
	public String customerCompanyInfoId;
	public String customerPersonInfoId;
	
	public static final String CODE_REGULAR = "RobotFormActivity.CODE_REGULAR";
	/**
	 * False only while the rule request is in flight, so repeated taps send no second request;
	 * both callbacks set it back to true.
	 */
	private boolean isRegularOk = true;
	
	private OkStringCallBack okCallback = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			PromptManager.closeProgressDialog();
			// Saving runs only after the rule request succeeds, with the rules it brings kept for
			// later taps; on failure nothing is saved and the user retries.
			GlobleParams.ryRegular = GsonUtils.jsonToBean(t, RYRegular.class);
			saveInfo();
			isRegularOk = true;
		}
		@Override
		public void onFailure(Object tag, IOException e) {
			PromptManager.closeProgressDialog();
			isRegularOk = true;
			PromptManager.showToast(RobotFormActivity.this, "数据校验失败，请重试");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_robot_form);
		
		initView();
		initData();
	}
	
	private void initData() {
		customerCompanyInfoId = getIntent().getStringExtra("CustomerCompanyInfoId");
		customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
		// The intent must carry a non-null "Data" result. initView runs before this because the
		// presenter needs the container.
		result = (EvaluateResult) getIntent().getSerializableExtra("Data");
		formPresenter = new RobotFormPresenter(container, this, result.Data);
	}

	private void initView() {
		barUtil = new ToolBarUtil(this);
		barUtil.setToolBar("完善基础信息", R.drawable.generic_icon_back_click,this);
		container = (LinearLayout) findViewById(R.id.ll_container);
		repeat = (TextView) findViewById(R.id.tv_btn);
		repeat.setText("保存，且重新推荐");
		repeat.setOnClickListener(this);
		// Starts disabled; only changeRepeatState enables it, when the presenter's isRepairCheck
		// passes.
		repeat.setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 returns six strings, with names at even indices and ids at odd ones. For
		// example, ids at 1, 3 and 5 go to the first three children, and names at 0, 2 and 4 are
		// joined for display. The current item needs at least three children and a table entry for
		// its table name.
		if(requestCode == 10 && resultCode == RESULT_OK){
			String[] pcc = data.getStringArrayExtra("PCC");
			formPresenter.getCurText().setText(pcc[0]+pcc[2]+pcc[4]);
			RobotForm curForm = formPresenter.getCurForm();
			curForm.setValue(pcc[0]+pcc[2]+pcc[4]);
			List<RobotForm.Addr> child = curForm.getChild();
			child.get(0).setId(pcc[1]);
			child.get(1).setId(pcc[3]);
			child.get(2).setId(pcc[5]);
			// Each child's name-to-id pair is stored in the presenter's table under the item's
			// table name.
			for(RobotForm.Addr addr : child){
				formPresenter.getTable().get(curForm.getTableName()).put(addr.getName(), addr.getId());
			}
			changeRepeatState();
		}else if(requestCode == 11 && resultCode == RESULT_OK){
			String[] vocation = data.getStringArrayExtra("PCC");
			formPresenter.getCurText().setText(vocation[0]);
			RobotForm curForm = formPresenter.getCurForm();
			curForm.setValue(vocation[0]);
			List<RobotForm.Addr> child = curForm.getChild();
			child.get(0).setId(vocation[1]);
			formPresenter.getTable().get(curForm.getTableName()).put(child.get(0).getName(), child.get(0).getId());
			changeRepeatState();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.empty, R.anim.exit_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn:
			// The progress dialog appears on every tap while the rules are missing, but a request
			// is sent only if none is pending; either callback closes the dialog.
			if(GlobleParams.ryRegular == null){
				PromptManager.showProgressDialog(RobotFormActivity.this, null, "数据校验中...");
				if(isRegularOk){
					isRegularOk = false;
					okHttp.get(ConstantValues.uri.RYJS, CODE_REGULAR,okCallback);
				}
			}else{
				saveInfo();
			}
			break;
		case R.id.toolbar_iv_back:
			// Confirmation is asked only when the presenter exists and reports a changed item.
			if(formPresenter != null && formPresenter.isItemChange()){
				showQuitDialog("是否放弃已修改的基础信息");
			}else{
				onBackPressed();
			}
			break;
		default:
			break;
		}
	}
	
	/**保存*/
	private void saveInfo(){
		formPresenter.saveConditionInfo();
	}
	
	/**
	 * Tells the caller the save succeeded, then closes with the same exit animation as back.
	 */
	public void savaOk(){
		setResult(RESULT_OK);
		onBackPressed();
	}
	
	
	
	public void changeRepeatState(){
		if(formPresenter.isRepairCheck()){
			repeat.setEnabled(true);
		}else{
			repeat.setEnabled(false);
		}
	}
	

	@Override
	protected void onDestroy() {
		// Cancels any rule request still pending under this tag.
		okHttp.cancelTag(CODE_REGULAR);
		super.onDestroy();
	}	
	
	/**展示弹窗提示**/
	private void showQuitDialog(String title) {
		// "取消" only dismisses the dialog; "放弃" dismisses it and leaves without saving.
		PromptManager.showSureDialog(this, title, "取消", "放弃",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						onBackPressed();
					}
				});
	}	
	
	
}
