/*
 * Lets the user pick one mortgageable house (type 1) or car (any other type) for a loan
 * application, or add a new one. onCreate reads the intent flags, initView wires the views and the
 * adapter, and getdata fetches the list; okStringCallBack parses the reply into listHousing or
 * listCar, which the adapter reads directly. Tapping a row stores its id in canMortgageSelectedId.
 * Confirming saves that id under the "Apply" preferences, then opens another instance of this
 * screen for cars, opens the company choice screen, or starts the apply logic. A RESULT_OK from
 * either of those child screens closes this one with RESULT_OK, and onDestroy clears the saved id.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.apply.ChoiceCompanyMainActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.adpater.CanMortgageSelectedAdapter;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageCar;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.CreateApplyCoreLogic;

import io.dcloud.common.util.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class CanMortgageSelectedActivity extends BaseActivity implements
		TransitionLayout.ReloadListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private TransitionLayout transitionLayout;
	private ListView listview;
	private CanMortgageSelectedAdapter adapter;
	private int type;// 1为抵押房产选择 2为抵押车选择
	private IButton bt_sure;
	/**
	 * This list and listHousing are passed to the adapter as the same references, so every change
	 * here must be followed by notifyDataSetChanged.
	 */
	private List<MortgageCar> listCar = new ArrayList<MortgageCar>();
	private List<MortgageHousing> listHousing = new ArrayList<MortgageHousing>();
	/**
	 * Request code for the add screens; onActivityResult handles RESULT_EDIT the same way.
	 */
	private static final int RESULT_ADD = 0;
	public static final int RESULT_EDIT = 1;
	/**
	 * Tag for the list request, so onDestroy can cancel it.
	 */
	private static String GET_INFO = "CanMortgageActivity.getCreditMortgageInfo";
	private String customerPersonInfoId;
	/**
	 * Empty means nothing is selected, and the confirm button then does nothing.
	 */
	public String canMortgageSelectedId = "";
	/**
	 * Index of the selected row in the list for the current type, or -1 when no row is selected.
	 */
	private int cur_position = -1;
	private RelativeLayout rl_bottom;
	/**
	 * Request code for both the car step and the company screen; a RESULT_OK for it closes this
	 * screen.
	 */
	public static final int RESULT_GET = 10;
	private CreateApplyCoreLogic logic;
	private boolean isNeedCar;
	private boolean isNeedHouse;
	private boolean isNeedCompany;
	private ImageView top_back;
	private TextView top_title, top_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_can_mortgage_selected);
		// Defaults to 1, the house list, when the caller sends no type.
		type = getIntent().getIntExtra("type", 1);
		isNeedCar = getIntent().getBooleanExtra("isNeedCar", false);
		isNeedHouse = getIntent().getBooleanExtra("isNeedHouse", false);
		isNeedCompany = getIntent().getBooleanExtra("isNeedCompany", false);
		// Used both to fetch the list and as the two ids passed to the add screens.
		customerPersonInfoId = Preferences.getString(this,
				"UserInfo",
				"USERID", "");
		// Created before any click can happen, because confirming calls logic.start and onDestroy
		// calls logic.cancleTag.
		logic = new CreateApplyCoreLogic(this, 4, 6);
		initView();
		getdata();
	}

	private void initView() {
		TextView tv_tips = (TextView) findViewById(R.id.can_mortgage_selected_tv_tips);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.generic_icon_back_click);
		top_back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (TextView) findViewById(R.id.tv_top_right);
		top_right.setText("添加");
		top_right.setVisibility(View.VISIBLE);
		if (type == 1) {
			tv_tips.setText("抵押房产一经选择，在此借款申请中不能更改");
			top_title.setText("请选择可抵押的房产");
		} else {
			tv_tips.setText("抵押车辆一经选择，在此借款申请中不能更改");
			top_title.setText("请选择可抵押的车辆");
		}
		rl_bottom = (RelativeLayout) findViewById(R.id.can_mortgage_selected_rl_bottom);
		bt_sure = (IButton) findViewById(R.id.can_mortgage_bt_sure);
		bt_sure.setOnClickListener(this);
		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);
		listview = (ListView) findViewById(R.id.can_mortgage_lv);
		listview.setOnItemClickListener(this);
		adapter = new CanMortgageSelectedAdapter(this, type, listCar,
				listHousing);
		listview.setAdapter(adapter);
		top_back.setOnClickListener(this);
		top_right.setOnClickListener(this);
		transitionLayout.setReloadListener(this);
		// The car step is opened with the same flags, so it shows this label too.
		if (isNeedCar && isNeedHouse) {
			bt_sure.setText("下一步");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.can_mortgage_bt_sure:
			// Without a selection the click is ignored.
			if (StringUtil.isNotEmpty(canMortgageSelectedId)) {
				if (type == 1) {
					Preferences.putString(this,
							"Apply",
							"CreditMortgageHousingInfoId",
							canMortgageSelectedId);
				} else {
					Preferences.putString(this,
							"Apply",
							"CreditMortgageCarId",
							canMortgageSelectedId);
				}
				// The house step chains to the car step when a car is also needed. With
				// isNeedHouse, isNeedCar and isNeedCompany all true and no saved company id, the
				// user goes house screen, then car screen, then company screen.
				if (type == 1 && isNeedCar) {
					openSelectMortgageCarActivity();
				} else {
					String CustomerCompanyInfoId = Preferences.getString(this,
							"Apply",
							"CustomerCompanyInfoId", "");
					// The company screen opens only when a company is needed and none is saved
					// yet.
					if (isNeedCompany
							&& StringUtil.isEmpty(CustomerCompanyInfoId)) {
						openSelectCompanyWayActivity();
					} else {
						logic.start();
					}

				}

			}
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_top_right:
			if (type == 1) {
				Intent intent = new Intent(this, CanMortgageHouseActivity.class);
				// The same id is sent under both keys.
				intent.putExtra("CustomerPersonInfoId",
						customerPersonInfoId);
				intent.putExtra("CreditApplicationId",
						customerPersonInfoId);
				startActivityForResult(intent, RESULT_ADD);
			} else {
				Intent intent = new Intent(this, CanMortgageCarActivity.class);
				intent.putExtra("CustomerPersonInfoId",
						customerPersonInfoId);
				intent.putExtra("CreditApplicationId",
						customerPersonInfoId);
				startActivityForResult(intent, RESULT_ADD);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Opens a new instance of this activity as the car step and forwards all three flags.
	 */
	private void openSelectMortgageCarActivity() {
		Intent intent = new Intent(this, CanMortgageSelectedActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("isNeedHouse", isNeedHouse);
		intent.putExtra("isNeedCar", isNeedCar);
		intent.putExtra("isNeedCompany", isNeedCompany);
		startActivityForResult(intent, RESULT_GET);
	}

	private void openSelectCompanyWayActivity() {
		Intent intent = new Intent(this, ChoiceCompanyMainActivity.class);
		startActivityForResult(intent, RESULT_GET);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if ((requestCode == RESULT_ADD || requestCode == RESULT_EDIT)
					&& data != null) {
				if (type == 1) {
					// The house screen returns its item under "result", while the car screen uses
					// "MortgageCarInfo".
					MortgageHousing mortgageHousing = (MortgageHousing) data
							.getSerializableExtra("result");
					updateView(null, mortgageHousing);
				} else {
					MortgageCar mortgageCar = (MortgageCar) data
							.getSerializableExtra("MortgageCarInfo");
					updateView(mortgageCar, null);
				}

			}
			// Finishing with RESULT_OK here passes the result down the chain, so every selection
			// screen below closes in turn.
			if (requestCode == RESULT_GET) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the selected row again changes nothing except the button state below. The house
		// flag is the string "true"/"false", but the car flag is a boolean.
		if (cur_position != position) {
			if (type == 1) {
				canMortgageSelectedId = listHousing
						.get(position).CreditMortgageHousingInfoId;
				listHousing.get(position).isSelect = "true";
				if (cur_position >= 0) {
					listHousing.get(cur_position).isSelect = "false";
				}
			} else {
				canMortgageSelectedId = listCar.get(position).CreditMortgageCarId;
				listCar.get(position).isSelect = true;
				if (cur_position >= 0) {
					listCar.get(cur_position).isSelect = false;
				}
			}
			cur_position = position;
			adapter.notifyDataSetChanged();
		}
		// The check makes the colour change run only when the button turns from disabled to
		// enabled.
		if (!bt_sure.isEnabled()) {
			bt_sure.setEnabled(true);
			bt_sure.setButtonColor(Color.parseColor("#46AFFF"));
		}
	}

	/**
	 * 新增后更新view
	 * 
	 * @param mortgageCar
	 * @param mortgageHousing
	 */
	public void updateView(MortgageCar mortgageCar,
			MortgageHousing mortgageHousing) {
		// The new item is inserted at index 0, so the old selection is cleared before the insert,
		// while cur_position still points at it. For example, with cur_position 2 the item at
		// index 2 is unselected, the new item is added at 0 and cur_position becomes 0; the old
		// item now sits at index 3, unselected. showContent replaces any empty view shown before.
		if (type == 1) {
			canMortgageSelectedId = mortgageHousing.CreditMortgageHousingInfoId;
			mortgageHousing.isSelect = "true";
			if (cur_position >= 0)
				listHousing.get(cur_position).isSelect = "false";
			listHousing.add(0, mortgageHousing);
			cur_position = 0;
			transitionLayout.showContent();
		} else {
			canMortgageSelectedId = mortgageCar.CreditMortgageCarId;
			mortgageCar.isSelect = true;
			if (cur_position >= 0)
				listCar.get(cur_position).isSelect = false;
			listCar.add(0, mortgageCar);
			cur_position = 0;
			transitionLayout.showContent();
		}
		adapter.notifyDataSetChanged();
		if (!bt_sure.isEnabled()) {
			bt_sure.setEnabled(true);
			bt_sure.setButtonColor(Color.parseColor("#46AFFF"));
		}
	}

	/**
	 * Appends each element to the current list without clearing it first.
	 */
	private void updateView(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			String jsonString = JSONUtil.getString(jsonArray, i);
			if (type == 1) {
				MortgageHousing mortgage = GsonUtils.jsonToBean(jsonString,
						MortgageHousing.class);
				listHousing.add(mortgage);
			} else {
				MortgageCar mortgage = GsonUtils.jsonToBean(jsonString,
						MortgageCar.class);
				listCar.add(mortgage);
			}

		}
		adapter.notifyDataSetChanged();
	}

	private void getdata() {
		String uri = null;
		if (type == 1) {
			uri = ConstantValues.uri.getCreditMortgageHousingInfo(
					customerPersonInfoId, true);
		} else {
			uri = ConstantValues.uri.getCreditMortgageCar(customerPersonInfoId,
					true);
		}
		// The reply is handled by okStringCallBack under the GET_INFO tag.
		okHttp.get(uri, GET_INFO, okStringCallBack);
	}

	@Override
	protected void onDestroy() {
		// The saved id key depends on type, so closing the car step clears only the car id and
		// leaves the house id to the house step.
		logic.cancleTag();
		if (type == 1) {
			Preferences.putString(this, "Apply",
					"CreditMortgageHousingInfoId", "");
		} else {
			Preferences.putString(this, "Apply",
					"CreditMortgageCarId", "");
		}
		okHttp.cancelTag(GET_INFO);
		super.onDestroy();
	}

	private OkStringCallBack okStringCallBack = new OkStringCallBack(this) {

		@Override
		public void onFailure(Object tag, IOException e) {
			// Hiding the bottom bar removes the confirm button while the reload view is shown.
			rl_bottom.setVisibility(View.GONE);
			transitionLayout.showReload();
		}

		@Override
		public void onResponse(Object tag, Response response, String body) {

			try {
				// The body must be a top-level JSON array; anything else goes to the catch below.
				JSONArray jsonArray = new JSONArray(body);
				if (jsonArray.length() > 0) {
					updateView(jsonArray);
					transitionLayout.showContent();
				} else {
					if (type == 1) {
						transitionLayout.showEmpty("暂无可抵押房产信息");
					} else {
						transitionLayout.showEmpty("暂无可抵押车辆信息");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				rl_bottom.setVisibility(View.GONE);
				transitionLayout.showReload();
				return;
			}
			// The bottom bar is shown after any parsed response, including an empty list. A network
			// failure or a body that fails to parse hides it and shows the reload view.
			rl_bottom.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void reload() {
		// Shows the loading view, then fetches the list again through the same callback.
		transitionLayout.showLoading();
		getdata();
	}
}
