/*
 * Adds or edits one co-owner of a mortgaged house (a name and an ownership share) and posts it to
 * the server. Intent extras supply the ids, the share already held by the other co-owners, and the
 * display and required flags in have. When editing, they also supply the existing owner; a null
 * owner means a new entry. Saving runs check() first, then sends a form tagged SAVE whose reply is
 * handled by callBack. On back navigation the fields are compared with owner, or with empty text
 * for a new entry, and the user is asked before any changes are dropped.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.RegularCheck;
import com.fenrevan.finaassistant.ui.archives.bean.Element;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.CanMortgageHouserOwner;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增/保存 抵押房产共有人
 */


public class HousingOwnerAddActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题名称
	private TextView title;

	// 返回按钮
	private ImageView back;

	// 每一排
	private View rl_name, rl_percent;

	// 姓名，份额
	private EditText name, percent;

	// 必填标识
	private TextView flag1, flag2;

	// 是否为客户
	public boolean isCustomer;

	// 客户Id
	public String CustomerPersonInfoId;

	// 申请件Id
	public String CreditApplicationId;

	// 抵押房产Id
	private String CreditMortgageHousingInfoId;

	// 各项是否显示、是否必填
	public boolean have[];

	// 编辑抵押共有人时的共有人数据
	private CanMortgageHouserOwner owner;

	// 除当前外其他共有人比例总和
	public double totalProportion;

	/**
	 * True only when the screen opened without an owner. In that case callBack closes the screen
	 * after a successful save, while an edited owner keeps it open.
	 */
	private boolean isBack=false;
	private static final String SAVE = HousingOwnerAddActivity.class
			.getSimpleName() + ".Save";

	private IButton save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_housing_add);
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending request tagged SAVE so its callback does not reach a destroyed
		// screen.
		okHttp.cancelTag(SAVE);
		super.onDestroy();
	}

	private void initData() {
		// Share in percent already held by the other co-owners. It defaults to 0, so with no extra
		// the new share alone may go up to 100.
		totalProportion = getIntent().getDoubleExtra("totalProportion", 0);
		CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		CustomerPersonInfoId = getIntent().getStringExtra(
				"CustomerPersonInfoId");
		// 抵押房产ID
		CreditMortgageHousingInfoId = getIntent().getStringExtra(
				"CreditMortgageHousingInfoId");
		isCustomer = getIntent().getBooleanExtra("isCustomer", true);

		// Null for a new co-owner; the later add-versus-edit branches all test this field.
		owner = (CanMortgageHouserOwner) getIntent().getExtras().get(
				"CanMortgageHouserOwner");

		// Indexes as read in initView: 0 shows the name row, 1 shows its required mark, 2 shows
		// the share row, and 3 shows the share's required mark and also makes the share mandatory
		// in check().
		have = getIntent().getBooleanArrayExtra("have");
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(HousingOwnerAddActivity.this, 10),
				DensityUtil.dip2px(HousingOwnerAddActivity.this, 9),
				DensityUtil.dip2px(HousingOwnerAddActivity.this, 10),
				DensityUtil.dip2px(HousingOwnerAddActivity.this, 11));
		title = (TextView) findViewById(R.id.top_title);
		title.setText("抵押房产共有人");

		back.setOnClickListener(this);

		rl_name = findViewById(R.id.housing_add_rl_name);
		rl_percent = findViewById(R.id.housing_add_rl_percent);

		name = (EditText) findViewById(R.id.housing_add_et_name);
		percent = (EditText) findViewById(R.id.housing_add_et_percent);

		save = (IButton) findViewById(R.id.house_add_bt_save);
		
		flag1 = (TextView) findViewById(R.id.housing_add_tv_flag1);
		flag2 = (TextView) findViewById(R.id.housing_add_tv_flag2);

		save.setOnClickListener(this);

		// Prefills from the edited owner so onBackPressed can detect changes by comparing the same
		// strings.
		if (owner != null) {
			name.setText(owner.GuarantManPersonName);
			percent.setText(owner.ProportionGuarantManOwned);
		}else {
			isBack=true;
		}

		if (!have[0]) {
			rl_name.setVisibility(View.GONE);
		}

		if (have[1]) {
			flag1.setVisibility(View.VISIBLE);
		}

		if (!have[2]) {
			rl_percent.setVisibility(View.GONE);
		}

		if (have[3]) {
			flag2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.house_add_bt_save:
			SaveMortgageHousing();
			break;
		case R.id.top_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Leaves at once only when nothing would be lost: for a new owner both fields must be empty,
	 * and for an edit both fields must equal the owner's values. Any other state goes through
	 * showQuitDialog.
	 */
	@Override
	public void onBackPressed() {
		// 新增共有人
		if (owner == null) {
			// 没有数据
			if (!StringUtil.isNotEmpty(name.getText().toString())
					&& !StringUtil.isNotEmpty(percent.getText().toString())) {
				finish();
			}
			// 已有数据
			else {
				showQuitDialog();
			}
		}
		// 编辑已有共有人
		else {
			// 未修改
			if (StringUtil.isSame(owner.GuarantManPersonName, name.getText()
					.toString())
					&& StringUtil.isSame(owner.ProportionGuarantManOwned,
							percent.getText().toString()))
				finish();
			// 已修改
			else {
				showQuitDialog();
			}
		}
	}

	private void showQuitDialog() {
		// The first button ("不保存") discards the input and finishes. The second ("保存") runs the
		// normal save, which still validates and may leave the screen open if check() fails.
		PromptManager.showSureDialog(this, "抵押房产共有人信息已修改，退出前保存吗？", "不保存", "保存",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SaveMortgageHousing();
					}
				});
	}

	private void SaveMortgageHousing() {
		// Nothing is sent unless every field passes; check() has already marked the bad row and
		// shown a message.
		if (check()) {
			IFormbody.Builder builder = new IFormbody.Builder();
			builder.add("GuarantManPersonName", name.getText().toString());
			builder.add("ProportionGuarantManOwned", percent.getText()
					.toString());
			builder.add("CustomerPersonInfoId", CustomerPersonInfoId);
			builder.add("CreditApplicationId", CreditApplicationId);
			builder.add("CreditMortgageHousingInfoId",
					CreditMortgageHousingInfoId);
			// An empty co-owner id is sent for a new record; when editing, the existing owner's id
			// identifies that record.
			if (owner == null) {
				builder.add("CreditMortgageHousingGuarantManInfoId", "");
			} else {
				builder.add("CreditMortgageHousingGuarantManInfoId",
						owner.CreditMortgageHousingGuarantManInfoId);
			}

			PromptManager.showProgressDialog(HousingOwnerAddActivity.this,
					null, "保存中...");
			// The endpoint depends on isCustomer, which defaults to true when the extra is
			// missing.
			okHttp.post(ConstantValues.uri.saveMortgageHousingOwner(isCustomer),
					builder.build(), SAVE, callBack);
		}
	}

	private OkStringCallBack callBack = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			// The progress dialog opened in SaveMortgageHousing is closed before the reply is
			// parsed.
			PromptManager.closeProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(t);
				String message = jsonObject.getString("Message");
				boolean status = jsonObject.getBoolean("Status");
				if (status) {
					// Replaces owner with the saved record, so a later back press compares against
					// what the server returned.
					owner = GsonUtils.jsonToBean(
							jsonObject.getString("Result"),
							CanMortgageHouserOwner.class);
					// RESULT_OK is set even when the screen stays open after editing an owner.
					setResult(RESULT_OK);
					PromptManager.showToast(HousingOwnerAddActivity.this, "保存成功");
					if(isBack){
						finish();
					}
				} else {
					// On a false Status the server's Message is shown. A reply that lacks Message
					// or Status throws JSONException, which is only logged.
					PromptManager.showKownDialog(HousingOwnerAddActivity.this, ""+ message,"我知道了");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(Object tag, IOException e) {
			PromptManager.closeProgressDialog();
			PromptManager.showToast(HousingOwnerAddActivity.this, R.string.fail_message);
		}
	};

	private boolean check() {

		// Resets both rows to their normal background so a highlight from an earlier failed check
		// does not linger.
		rl_name.setBackgroundResource(R.drawable.archives_item_bg);
		rl_percent.setBackgroundResource(R.drawable.archives_item_bg);

		// The name is always required, whatever have[1] says.
		if (StringUtil.isEmpty(name.getText().toString())) {
			rl_name.setBackgroundColor(Color.parseColor("#FFE3E0"));
			PromptManager.showToast(HousingOwnerAddActivity.this, "请输入正确的共有人姓名");
			return false;
		}

		if (have[3] && StringUtil.isEmpty(percent.getText().toString())) {
			rl_percent.setBackgroundColor(Color.parseColor("#FFE3E0"));
			PromptManager.showToast(HousingOwnerAddActivity.this, "请输入正确的共有人产权占比");
			return false;
		}

		// Both fields go through RegularCheck with the same rule argument; the Element carries the
		// field name and its text.
		if (StringUtil.isNotEmpty(name.getText().toString())) {
			Element ele = new Element("GuarantManPersonName", name.getText().toString());
			if (!checkRegular(rl_name, ele)) {
				PromptManager.showToast(HousingOwnerAddActivity.this, "请输入正确的共有人姓名");
				return false;
			}
		}

		if (StringUtil.isNotEmpty(percent.getText().toString())) {
			Element ele = new Element("ProportionGuarantManOwned", percent.getText().toString());
			if (!checkRegular(rl_percent, ele)) {
				PromptManager.showToast(HousingOwnerAddActivity.this, "请输入正确的共有人产权占比");
				return false;
			}

			// Runs only after the pattern check. Example: other owners hold 75, so entering 30
			// gives 105 and is rejected, while entering 25 gives exactly 100 and passes.
			if ((Double.parseDouble(percent.getText().toString()) + totalProportion) > 100) {
				rl_percent.setBackgroundColor(Color.parseColor("#FFE3E0"));
				PromptManager.showToast(HousingOwnerAddActivity.this, "共有人产权占比之和不能大于100");
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the RegularCheck result for one field and colours its row to match: red on failure,
	 * normal background on success.
	 */
	public boolean checkRegular(View view, Element ele) {

		// 构建正则表达式的对象
		RegularCheck check = RegularCheck.getRegularInstance();
		if (!check.check(16, ele)) {
			view.setBackgroundColor(Color.parseColor("#FFE3E0"));
			return false;
		} else {
			view.setBackgroundResource(R.drawable.archives_item_bg);
			return true;
		}
	}
}
