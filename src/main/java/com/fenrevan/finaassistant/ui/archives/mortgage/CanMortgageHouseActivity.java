/*
 * Runs a three-step editor for a mortgageable house record: base data, co-owners, then photos or
 * materials, each held in its own fragment inside one container. onCreate reads the intent,
 * chooses customer or application mode and read-only preview, then getData issues up to six tagged
 * HTTP requests. Each callback sets a tri-state flag (0 pending, 1 loaded, -1 failed) and calls
 * setViewVisible, which waits until no flag is 0 and then either offers a reload or opens step 0
 * and works out which steps are unlocked. Step switching goes through change(), which can instead
 * trigger a save or an unsaved-changes dialog via checkNext.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.GlobleParams;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.Material;
import com.fenrevan.finaassistant.ui.archives.bean.Archives;
import com.fenrevan.finaassistant.ui.archives.bean.RYProvince;
import com.fenrevan.finaassistant.ui.archives.bean.RYRegular;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.CanMortgageHouserOwner;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.HousingNumberfragment;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.HousingOwnerfragment;
import com.fenrevan.finaassistant.ui.archives.mortgage.fragment.HousingPhotosfragment;
import com.fenrevan.finaassistant.utils.CharUtil;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ReloadListener so the reload view can retry the requests that have not yet loaded.
 */
public class CanMortgageHouseActivity extends BaseActivity implements View.OnClickListener,
		TransitionLayout.ReloadListener {

	/**
	 * Each tag identifies one request: the callback dispatches on it and onDestroy cancels by it.
	 */
	private static final String GET_TEMPLATE_DATA = "CanMortgageHouseActivity.Get_Template_Data";
	private static final String GET_TEMPLATE_OWN = "CanMortgageHouseActivity.Get_Template_Own";
	private static final String GET_TEMPLATE_PHOTO = "CanMortgageHouseActivity.Get_Template_Photo";
	private static final String GET_DATA_OWN = "CanMortgageHouseActivity.Get_Data_Own";
	private static final String REGULAR = "CanMortgageHouseActivity.REGULAR";
	private static final String PCC = "CanMortgageHouseActivity.PCC";

	/**
	 * The record being edited: taken from the "mortgageInfo" extra or newly created; an empty
	 * CreditMortgageHousingInfoId means it has not been saved yet.
	 */
	public MortgageHousing house;
	public Material[] Materials;
	public List<Template.Field> listField;
	public List<Template.Field> listFieldOwn;
	/**
	 * True when the person id equals the application id; it switches which endpoints are called
	 * and how the material response is parsed.
	 */
	public boolean isCustomer;
	public String CustomerPersonInfoId, CreditApplicationId, ProductName;
	public int approveStatus;
	public List<Archives.ArchivesCell> temp;

	private ImageView back;
	private TextView title, tv_step_1, tv_step_2, tv_step_3, step_name_1, step_name_2, step_name_3;
	private IButton bt_next;

	private TransitionLayout transitionLayout;

	/**
	 * Index i of steps, stepNames, fragment and activation all refer to the same wizard step.
	 */
	private TextView[] steps = new TextView[3], stepNames = new TextView[3];
	private Fragment[] fragment = new Fragment[3];
	public LayoutInflater inflater;
	/**
	 * -1 means no fragment has been shown yet, so the first change() adds instead of hiding and
	 * showing.
	 */
	public int curIndex = -1;

	public View rl_bottom;
	public boolean isPreview = false;

	public Map<String, String> dataMap;

	/**
	 * Marks which steps are unlocked; steps 1 and 2 are clickable only when their entry is true,
	 * and setButtonColor colours the indicators from it.
	 */
	public boolean[] activation = { true, false, false };

	private ArrayList<CanMortgageHouserOwner> lists;
	/**
	 * All requests share this callback; every branch records its flag before calling
	 * setViewVisible, so the screen opens only after the last reply.
	 */
	private OkStringCallBack callBack = new OkStringCallBack(this) {
		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (tag.equals(PCC)) {
				Log.i("11111", "1");
				ProviceOk = 1;
				GlobleParams.ryProvice = GsonUtils.jsonToBean(t, RYProvince[].class);
				setViewVisible();
			} else if (tag.equals(REGULAR)) {
				Log.i("11111", "2");
				RegularOk = 1;
				GlobleParams.ryRegular = GsonUtils.jsonToBean(t, RYRegular.class);
				setViewVisible();
			} else if (tag.equals(GET_TEMPLATE_DATA)) {
				Log.i("11111", "3");
				Template template = GsonUtils.jsonToBean(t, Template.class);
				// A null parsed template counts as a failure, so the reload view is shown rather
				// than a form with no fields.
				TemplateOk = template == null ? -1 : 1;
				listField = template == null ? null : template.getFields();
				setViewVisible();
			} else if (tag.equals(GET_TEMPLATE_OWN)) {
				Log.i("11111", "4");
				Template template = GsonUtils.jsonToBean(t, Template.class);
				TemplateOwnOk = template == null ? -1 : 1;
				listFieldOwn = template == null ? null : template.getFields();
				setViewVisible();
			} else if (tag.equals(GET_TEMPLATE_PHOTO)) {
				Log.i("11111", "5");
				MetrialOk = 1;
				// The response shape depends on mode: application mode receives a Material array,
				// customer mode an Archives object whose cells go into temp.
				if (!isCustomer) {
					Materials = GsonUtils.jsonToBean(t, Material[].class);
				} else {
					Archives archives = GsonUtils.jsonToBean(t, Archives.class);
					temp = archives.getData();
				}
				setViewVisible();
			} else if (tag.equals(GET_DATA_OWN)) {
				Log.i("11111", "6");
				OwnOk = 1;
				JSONArray jsonArray;
				try {
					// Each array element is converted back to a string and parsed on its own into
					// a CanMortgageHouserOwner; the list is cleared first so a reload does not
					// duplicate owners.
					jsonArray = new JSONArray(t);
					if (jsonArray != null) {
						if (lists == null) {
							lists = new ArrayList<CanMortgageHouserOwner>();
						}
						lists.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							CanMortgageHouserOwner house = GsonUtils.jsonToBean(jsonArray.get(i).toString(),
									CanMortgageHouserOwner.class);

							lists.add(house);
						}
					}
				} catch (JSONException e) {
					// A parse error is only logged; OwnOk is already 1, so loading still completes
					// with whatever lists holds.
					e.printStackTrace();
				}
				setViewVisible();
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// A failure marks only its own flag -1; setViewVisible shows the reload view once
			// every request has answered.
			if (tag.equals(PCC)) {
				ProviceOk = -1;
				setViewVisible();
			} else if (tag.equals(REGULAR)) {
				RegularOk = -1;
				setViewVisible();
			} else if (tag.equals(GET_TEMPLATE_DATA)) {
				TemplateOk = -1;
				setViewVisible();
			} else if (tag.equals(GET_TEMPLATE_OWN)) {
				TemplateOwnOk = -1;
				setViewVisible();
			} else if (tag.equals(GET_TEMPLATE_PHOTO)) {
				MetrialOk = -1;
				setViewVisible();
			} else if (tag.equals(GET_DATA_OWN)) {
				OwnOk = -1;
				setViewVisible();
			}
		}

	};
	/**
	 * Load flags: 0 pending, 1 loaded, -1 failed.
	 */
	private int ProviceOk = 0, RegularOk = 0, TemplateOk = 0, TemplateOwnOk = 0, MetrialOk = 0, OwnOk = 0;

	/**
	 * Gate for the first display, called after each reply and after getData.
	 */
	private void setViewVisible() {
		Log.i("11111", ProviceOk + " : " + RegularOk + " : " + TemplateOk + " : " + MetrialOk + " : " + TemplateOwnOk
				+ " : " + OwnOk);
		// Example: flags 1,1,0,1,1,1 return here and wait; 1,-1,1,1,1,1 reach the next check and
		// show the reload view.
		if (ProviceOk == 0 || RegularOk == 0 || TemplateOk == 0 || MetrialOk == 0 || TemplateOwnOk == 0
				|| OwnOk == 0) {
			return;
		}
		if (ProviceOk == -1 || RegularOk == -1 || TemplateOk == -1 || MetrialOk == -1 || TemplateOwnOk == -1
				|| OwnOk == -1) {
			transitionLayout.showReload();
			return;
		}

		// Opens step 0 with curIndex still -1, so change() adds the first fragment without saving
		// or prompting.
		change(0);
		if (!isPreview) {
			setCanClick();
		}
		setButtonColor();
		transitionLayout.showContent();
	}

	/**
	 * In application mode, unlocks steps 1 and 2 only if step 0's required fields pass, then locks
	 * step 2 again if the co-owner data misses any field the owner template marks required.
	 */
	private void setCanClick() {
		if (!isCustomer) {
			if (!((HousingNumberfragment) fragment[0]).checkMust(false))
				return;
			else {
				activation[1] = true;
				activation[2] = true;

			}

			// Example: if the template marks ProportionGuarantManOwned required and any owner
			// leaves it empty, activation[2] becomes false and both loops stop.
			if (lists != null && lists.size() > 0) {
				for (int i = 0; i < lists.size() && listFieldOwn != null && listFieldOwn.size() > 0; i++) {
					CanMortgageHouserOwner house = lists.get(i);
					for (int f = 0; f < listFieldOwn.size(); f++) {
						if (listFieldOwn.get(f).isFlagRequired()
								&& "GuarantManPersonName".equals(listFieldOwn.get(f).getFieldName())) {
							if (StringUtil.isEmpty(house.GuarantManPersonName))
								activation[2] = false;
						} else if (listFieldOwn.get(f).isFlagRequired()
								&& "ProportionGuarantManOwned".equals(listFieldOwn.get(f).getFieldName())) {
							if (StringUtil.isEmpty(house.ProportionGuarantManOwned))
								activation[2] = false;
						}

						if (!activation[2]) {
							break;
						}
					}
					if (!activation[2])
						break;
				}

			} else {
				// With no owners yet, any required owner field is enough to keep step 2 locked.
				if (listFieldOwn != null && listFieldOwn.size() > 0) {
					for (Template.Field field : listFieldOwn) {
						if (field.isFlagRequired()) {
							activation[2] = false;
							break;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because initView and getData read isCustomer, approveStatus and
		// house.
		setContentView(R.layout.ac_mortgage_house);
		initData();
		initView();
		getData();

	}

	@Override
	protected void onDestroy() {
		// Cancelling every tag keeps late callbacks from touching views after the activity is
		// gone.
		okHttp.cancelTag(GET_TEMPLATE_DATA);
		okHttp.cancelTag(GET_TEMPLATE_OWN);
		okHttp.cancelTag(GET_TEMPLATE_PHOTO);
		okHttp.cancelTag(GET_DATA_OWN);
		okHttp.cancelTag(REGULAR);
		okHttp.cancelTag(PCC);
		super.onDestroy();
	}

	/**
	 * Requests only what is not yet loaded, so calling it again from reload() retries just the
	 * failed requests; each reset to 0 makes setViewVisible wait for the new reply.
	 */
	private void getData() {
		if (isCustomer) {
			// Customer mode uses no field templates, so both template flags are marked loaded
			// without a request.
			TemplateOk = 1;
			TemplateOwnOk = 1;

			if (MetrialOk != 1) {
				MetrialOk = 0;
				okHttp.get(ConstantValues.uri.ARCHIVESGALLERY, GET_TEMPLATE_PHOTO, callBack);
			}

		} else {
			if (TemplateOk != 1) {
				TemplateOk = 0;
				String uri = ConstantValues.uri.getConfigurationTemplate(CreditApplicationId,
						"CreditMortgageHousingInfo");
				okHttp.get(uri, GET_TEMPLATE_DATA, callBack);
			}

			if (MetrialOk != 1) {
				MetrialOk = 0;
				String uri = ConstantValues.uri.getApplyMaterialLists(CreditApplicationId);
				okHttp.get(uri, GET_TEMPLATE_PHOTO, callBack);
			}

			if (TemplateOwnOk != 1) {
				TemplateOwnOk = 0;
				String uri = ConstantValues.uri.getConfigurationTemplate(CreditApplicationId,
						"CreditMortgageHousingGuarantManInfo");
				okHttp.get(uri, GET_TEMPLATE_OWN, callBack);
			}

		}

		// Regular and province data are cached in GlobleParams, so after the first load they are
		// marked loaded without a request.
		if (GlobleParams.ryRegular == null) {
			RegularOk = 0;
			String uri = ConstantValues.uri.RYJS;
			okHttp.get(uri, REGULAR, callBack);
		} else {
			RegularOk = 1;
		}

		if (GlobleParams.ryProvice == null) {
			ProviceOk = 0;
			String uri = ConstantValues.uri.RYPCC;
			okHttp.get(uri, PCC, callBack);
		} else {
			ProviceOk = 1;
		}

		// Co-owners can only exist for a saved record; a new record skips this request.
		if (StringUtil.isNotEmpty(house.CreditMortgageHousingInfoId)) {
			if (OwnOk != 1) {
				OwnOk = 0;
				okHttp.get(ConstantValues.uri.getMortgageHousingOwner(house.CreditMortgageHousingInfoId), GET_DATA_OWN,
						callBack);
			}
		} else {
			OwnOk = 1;
		}

		// Covers the case where no request remains in flight; OwnOk is left out here, but
		// setViewVisible still returns while it is 0.
		if (ProviceOk == 1 && RegularOk == 1 && TemplateOk == 1 && MetrialOk == 1 && TemplateOwnOk == 1) {
			setViewVisible();
		}

	}

	/**
	 * Reads the launch extras and prepares the record; activation for customer mode is set here,
	 * while application mode waits for setCanClick.
	 */
	private void initData() {
		inflater = LayoutInflater.from(this);

		ProductName = getIntent().getStringExtra("ProductName");
		CustomerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
		CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		approveStatus = getIntent().getIntExtra("ApproveStatus", -10);

		// The CustomerPersonInfoId extra must be present, since equals is called on it.
		isCustomer = CustomerPersonInfoId.equals(CreditApplicationId);

		if (getIntent().getSerializableExtra("mortgageInfo") != null) {
			house = (MortgageHousing) getIntent().getSerializableExtra("mortgageInfo");
		} else {
			house = new MortgageHousing();
		}

		// In customer mode, a saved record unlocks all three steps straight away.
		if (isCustomer) {
			activation[0] = true;
			if (StringUtil.isNotEmpty(house.CreditMortgageHousingInfoId)) {
				activation[1] = true;
				activation[2] = true;
			}
		}

		// dataMap is built once from the record as it was passed in.
		dataMap = CharUtil.objectToMap(house);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));

		title = (TextView) findViewById(R.id.top_title);
		title.setText("可抵押房产信息");

		back.setOnClickListener(this);

		tv_step_1 = (TextView) findViewById(R.id.mortgage_house_tv_step_1);
		tv_step_2 = (TextView) findViewById(R.id.mortgage_house_tv_step_2);
		tv_step_3 = (TextView) findViewById(R.id.mortgage_house_tv_step_3);

		steps[0] = tv_step_1;
		steps[1] = tv_step_2;
		steps[2] = tv_step_3;

		step_name_1 = (TextView) findViewById(R.id.mortgage_house_tv_step_name_1);
		step_name_2 = (TextView) findViewById(R.id.mortgage_house_tv_step_name_2);
		step_name_3 = (TextView) findViewById(R.id.mortgage_house_tv_step_name_3);

		stepNames[0] = step_name_1;
		stepNames[1] = step_name_2;
		stepNames[2] = step_name_3;

		rl_bottom = findViewById(R.id.mortgage_house_rl_bottom);
		bt_next = (IButton) findViewById(R.id.mortgage_house_bt_next);

		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		transitionLayout.setReloadListener(this);

		bt_next.setOnClickListener(this);

		// Step indicators share onClick; locked steps ignore taps there.
		for (int i = 0; i < steps.length; i++) {
			steps[i].setOnClickListener(this);
		}

		// 非可编辑审批状态下只读预览
		if (!isCustomer) {
			// Only statuses 0, -2, -3, -21 and -32 allow editing; any other, including the default
			// -10 when the extra is missing, gives a read-only preview with the bottom bar hidden
			// and every step unlocked.
			if (approveStatus != 0 && approveStatus != -2 && approveStatus != -3 && approveStatus != -21
					&& approveStatus != -32) {
				isPreview = true;
				rl_bottom.setVisibility(View.GONE);
				activation[0] = true;
				activation[1] = true;
				activation[2] = true;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			onBackPressed();
			break;
		case R.id.mortgage_house_tv_step_1:
			change(0);
			break;
		case R.id.mortgage_house_tv_step_2:
			// Locked steps ignore the tap.
			if (activation[1])
				change(1);
			break;
		case R.id.mortgage_house_tv_step_3:
			if (activation[2])
				change(2);
			break;
		case R.id.mortgage_house_bt_next:
			checkNext(true, -1);
			break;
		}
	}

	/**
	 * isClick true handles the bottom button; false is the path change() uses when step 0 has
	 * unsaved edits, where pos is the target step or -1 for the next one.
	 */
	public void checkNext(boolean isClick, int pos) {
		if (isClick) {
			// On step 0 with edits that pass checkInfo, saving is handed to the fragment with the
			// next index; with no edits and valid data the next branch just moves to step 1;
			// invalid data on step 0 matches no action and stays.
			if (curIndex == 0 && ((HousingNumberfragment) fragment[0]).checkChange()
					&& ((HousingNumberfragment) fragment[0]).checkInfo()) {
				((HousingNumberfragment) fragment[0]).SaveData(curIndex + 1);
				hideKeyboard();
			} else if (curIndex != 0 || !((HousingNumberfragment) fragment[0]).checkChange()
					|| ((HousingNumberfragment) fragment[0]).checkInfo()) {
				// 第一步信息不完整时停留在当前页
				if (curIndex == 0 && !((HousingNumberfragment) fragment[0]).checkChange()
						&& ((HousingNumberfragment) fragment[0]).checkInfo()) {
					change(curIndex + 1);
				} else if (curIndex != 0 || ((HousingNumberfragment) fragment[0]).checkChange()
						|| ((HousingNumberfragment) fragment[0]).checkInfo()) {
					// On step 1 the owner fragment is flagged to validate; a failed required check
					// stays put, and a toast appears only when no owner has been entered at all.
					if (curIndex == 1) {
						((HousingOwnerfragment) fragment[1]).check = true;
						if (!isPreview && fragment[1] != null && !((HousingOwnerfragment) fragment[1]).checkMust(true)) {
							if (((HousingOwnerfragment) fragment[1]).lists == null
									|| ((HousingOwnerfragment) fragment[1]).lists.size() == 0) {
								PromptManager.showToast(this, "请填写可抵押房产共有人信息");
							}
						} else if (!isPreview && fragment[1] != null
								&& ((HousingOwnerfragment) fragment[1]).checkMust(true)) {
							activation[curIndex + 1] = true;
							change(curIndex + 1);
						} else {
							// In preview no validation runs and step 2 is unlocked directly.
							activation[curIndex + 1] = true;
							change(curIndex + 1);
						}
					} else if (curIndex == 2) {
						// The button on the last step finishes the activity.
						finish();
					}
				}
			}
		} else {
			// Mirrors change(): leaving step 1 enables the owner fragment's toasts and checks,
			// other steps disable toasts.
			if (curIndex == 1) {
				((HousingOwnerfragment) fragment[1]).canToast = true;
				((HousingOwnerfragment) fragment[1]).check = true;
			} else if (curIndex == 2) {
				finish();
				return;
			} else {
				if (fragment[1] != null)
					((HousingOwnerfragment) fragment[1]).canToast = false;
			}

			final int position;
			// pos -1 means the step after the current one.
			if (pos == -1)
				position = (curIndex + 1);
			else
				position = pos;

			PromptManager.showSureDialog(CanMortgageHouseActivity.this, "信息项已修改是否放弃保存！", "不保存", "保存",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The first button discards: step 0 is reset through initContentView
							// and the switch to the target goes ahead.
							arg0.dismiss();
							((HousingNumberfragment) fragment[0]).initContentView();
							change(position);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The second button saves, passing the target step to the fragment's
							// SaveData.
							arg0.dismiss();
							((HousingNumberfragment) fragment[0]).SaveData(position);
						}
					});
		}
	}

	/**
	 * Switches the visible step, creating its fragment on first use; a switch can be diverted to a
	 * save, a confirmation dialog, or blocked by owner validation.
	 */
	public void change(int position) {
		if (curIndex == position)
			return;

		// Fragments are created lazily and reused, so edits in a hidden step survive switching
		// back.
		if (fragment[position] == null) {
			switch (position) {
			case 0:
				fragment[position] = new HousingNumberfragment();
				break;
			case 1:
				fragment[position] = new HousingOwnerfragment();
				break;
			case 2:
				fragment[position] = new HousingPhotosfragment();
				break;
			}

		}
		// While the record has no id, any switch after the first display goes through SaveData
		// with the target step instead of switching here.
		if (!isPreview && curIndex != -1 && StringUtil.isEmpty(house.CreditMortgageHousingInfoId)) {
			((HousingNumberfragment) fragment[0]).SaveData(position);
		} else if (!isPreview && curIndex == 0 && ((HousingNumberfragment) fragment[0]).checkChange()) {

			// Unsaved edits on step 0 ask first; the dialog then either discards and calls change
			// again or saves.
			checkNext(false, position);

		} else {

			// The owner fragment shows toasts only while it is the step being left; from other
			// steps its checks stay quiet.
			if (curIndex == 1) {
				((HousingOwnerfragment) fragment[1]).canToast = true;
				((HousingOwnerfragment) fragment[1]).check = true;
			} else {
				if (fragment[1] != null)
					((HousingOwnerfragment) fragment[1]).canToast = false;
			}

			// Once the owner fragment exists, missing required owner data blocks every switch,
			// including going back to step 0.
			if (!isPreview && fragment[1] != null && !((HousingOwnerfragment) fragment[1]).checkMust(true)) {
				if (((HousingOwnerfragment) fragment[1]).lists == null
						|| ((HousingOwnerfragment) fragment[1]).lists.size() == 0) {
					PromptManager.showToast(this, "请填写可抵押房产共有人信息");
				}
				return;
			}

			setButtonColor();
			hideKeyboard();

			if (position == 0)
				bt_next.setText("保存且下一步");
			else if (position == 1)
				bt_next.setText("下一步");
			else
				bt_next.setText("完成");

			// The first display only adds; later switches hide the current fragment and show the
			// target, adding it under its index as tag if it is not attached yet.
			if (curIndex == -1) {
				getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment[position])
						.commitAllowingStateLoss();
			} else {

				// commitAllowingStateLoss lets the transaction run even after the activity state
				// has been saved, at the cost of that change not being restored.
				if (fragment[position].isAdded()) {
					getSupportFragmentManager().beginTransaction().hide(fragment[curIndex])
							.show(fragment[position]).commitAllowingStateLoss();
				} else {

					getSupportFragmentManager().beginTransaction().hide(fragment[curIndex])
							.add(R.id.fl_container, fragment[position], position + "").commitAllowingStateLoss();
				}
			}

			// Updated only after the transaction, so the hide above still targets the old step.
			curIndex = position;
		}

	}

	/**
	 * Unlocked steps get the pressed circle and blue name, locked ones the normal circle and grey
	 * name.
	 */
	public void setButtonColor() {
		for (int i = 0; i < activation.length; i++) {
			if (activation[i]) {
				steps[i].setBackgroundResource(R.drawable.shape_circle_imageview_press);
				stepNames[i].setTextColor(Color.parseColor("#2196f3"));
			} else {
				steps[i].setBackgroundResource(R.drawable.shape_circle_imageview_normal);
				stepNames[i].setTextColor(Color.parseColor("#dbdbdb"));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A saved record is returned as "result" before any dialog, so the caller receives it
		// however the screen closes.
		if (house != null && StringUtil.isNotEmpty(house.CreditMortgageHousingInfoId)) {
			Intent intent = new Intent();
			intent.putExtra("result", house);
			setResult(RESULT_OK, intent);
		}

		// Unsaved step-0 edits trigger a confirmation whose second button closes the screen;
		// otherwise it closes at once.
		if (fragment[0] != null) {
			if (((HousingNumberfragment) fragment[0]).checkChange()) {
				PromptManager.showSureDialog(CanMortgageHouseActivity.this, "信息项已修改是否放弃保存？", "取消", "放弃保存",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								finish();
							}
						});
			} else {
				finish();
			}
		} else {
			finish();
		}

	}

	@Override
	public void reload() {
		// Shows the loading view, then getData re-requests only what is not yet loaded.
		transitionLayout.showLoading();
		getData();
	}
}
