/*
 * Shows, adds, edits and deletes the insurance records of one mortgage car inside a
 * CanMortgageCarActivity host, whose ids, edit flag, field template and bottom bar it reads and
 * drives. Records are fetched once as a JSON array and parsed into the shared list behind the
 * adapter. Add and edit open CarInsuranceAddActivity for a result, and the returned record is
 * merged back into that list. Deletion goes through a confirmation dialog and a POST. checkForm
 * validates the list against the template's required fields before the host marks the next tab as
 * active.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.body.IFormbody;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.bean.Template;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageCarActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.CarInsuranceAddActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.adpater.CarInsuranceInfoFragmentAdapter;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.CarInsurance;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import io.dcloud.common.util.JSONUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//车险信息

public class CarInsuranceInfoFragment extends BaseFragment implements View.OnClickListener, TransitionLayout.ReloadListener, AdapterView.OnItemClickListener {

	private CarInsuranceInfoFragmentAdapter adapter;
	private ListView listview;
	private View rootView;
	private TransitionLayout transitionLayout;
    /**
     * Mutated in place by load, add, edit and delete, each followed by notifyDataSetChanged on the
     * adapter built from it.
     */
    private List<CarInsurance> list = new ArrayList<CarInsurance>();
    private CanMortgageCarActivity activity;

	/**
	 * Request tags, so onDestroy can cancel these calls by name.
	 */
	private static final String DO_GET_INSURANCE = "CarInsuranceInfoFragment.doGetInsurance";
	private static final String DO_DELETE_INSURANCE = "CarInsuranceInfoFragment.doDeleteInsurance";
	/**
	 * Request codes for startActivityForResult, not result codes; both lead to the same merge in
	 * onActivityResult.
	 */
	private static final int RESULT_ADD = 0;
	private static final int RESULT_EDIT = 1;
    /**
     * Set to true by checkForm when a record lacks a required value; nothing in this class sets it
     * back to false.
     */
    public boolean isCheck = false;

    public boolean isShowMessage = true;

    /**
     * -1 means the host's bottom bar has not been touched yet; otherwise it holds the last
     * visibility applied, so a re-created view restores it.
     */
    public int showState = -1;

	private TextView insurance_tv_add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host reference supplies every id, flag and template used below.
		if (getActivity() instanceof CanMortgageCarActivity) {
			activity = (CanMortgageCarActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and loaded only once; later calls reuse the cached rootView, so the
		// fetch is not repeated when the view is re-created.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fm_mortgage_car_insuranceinfo, container, false);
			initView();
			initData();
            // While an editable load is running, the bottom bar is hidden; the response handler
            // shows it again.
            if (activity.isCanShow[1]) {//如果可以展示此页
                if(activity.isCanEdit){
                    showState = View.INVISIBLE;
                    activity.bottom_ll_layout.setVisibility(View.INVISIBLE);
                }
                doGetInsurance();
            }else {//如果不能展示此页
                transitionLayout.showEmpty("该申请无需抵押车产保险信息");
            }
		}
		// A View can have only one parent, so the cached root is detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent!=null) {
		      parent.removeView(rootView);
		}

        if(showState != -1){
            activity.bottom_ll_layout.setVisibility(showState);
        }

		return rootView;
	}

	//获取保险信息
	private void doGetInsurance() {
		String uri=ConstantValues.uri.getCreditMortgageCarInsurance(activity.creditApplicationId,activity.creditMortgageCarId,activity.isCustomer);
		okHttp.get(uri, DO_GET_INSURANCE, new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String t) {
				// Content is shown before parsing, so a JSONException leaves an empty list visible
				// rather than the loading state.
				transitionLayout.showContent();
				try {
					JSONArray jsonArray = new JSONArray(t);
					// Records are appended without clearing the list first.
					if(jsonArray.length()>0){
						initDatas(jsonArray);
					}else{
                        if (activity.isCustomer) {
                            transitionLayout.showEmpty("暂无抵押车辆保险信息");
                        } else {
                            transitionLayout.showEmpty("该申请暂无抵押车辆保险信息");
                        }

                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
                // The add button was set to GONE in initView and is revealed only after a response
                // arrives, and only for editable applications.
                if (activity.isCanEdit) {
                    insurance_tv_add.setVisibility(View.VISIBLE);
                }
                if (activity.isCanEdit) {
                    showState = View.VISIBLE;
                    activity.bottom_ll_layout.setVisibility(View.VISIBLE);
                }
			}


			@Override
			public void onFailure(Object tag, IOException e) {
				// Transport failures show the reload view, whose callback is reload().
				transitionLayout.showReload();
			}
		});
	}

	private void initView() {
		transitionLayout= (TransitionLayout) rootView.findViewById(R.id.transitionLayout);
		listview = (ListView) rootView.findViewById(R.id.vehicle_insurance_lv);
		listview.setOnItemClickListener(this);
		adapter = new CarInsuranceInfoFragmentAdapter(activity, list, this);
		listview.setAdapter(adapter);
		transitionLayout.setReloadListener(this);
		insurance_tv_add = (TextView) rootView.findViewById(R.id.vehicle_insurance_tv_add);
		insurance_tv_add.setOnClickListener(this);
        transitionLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#F5F5F5"));
        // A non-editable application greys out and disables the add button, on top of the
        // visibility handling in the response handler.
        if (!activity.isCanEdit) {
            insurance_tv_add.setTextColor(Color.parseColor("#D0D0D0"));
            insurance_tv_add.setEnabled(false);
        }
        insurance_tv_add.setVisibility(View.GONE);
    }

	private void initData () {
		getArguments();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vehicle_insurance_tv_add://添加车险信息
            Intent intent = new Intent(activity, CarInsuranceAddActivity.class);
			intent.putExtra("InsuranceField", (Serializable)activity.insuranceField);
			intent.putExtra("CustomerPersonInfoId", activity.customerPersonInfoId);
			intent.putExtra("CreditApplicationId", activity.creditApplicationId);
			intent.putExtra("CreditMortgageCarId",activity.creditMortgageCarId);
			intent.putExtra("IsCustomer", activity.isCustomer);
			// Type 0 marks an add; no position is sent, so the result comes back with position -1
			// and updateView prepends the record.
			intent.putExtra("type", 0);
            startActivityForResult(intent, RESULT_ADD);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not examined; only a null data intent skips the merge.
		if ((requestCode == RESULT_ADD || requestCode == RESULT_EDIT) && data != null) {
			CarInsurance cd = (CarInsurance) data.getSerializableExtra("InsuranceInfo");
			int position = data.getIntExtra("position", -1);
			updateView(cd, position);
            isShowMessage = false;
            // After every merge the form is revalidated; only a passing check activates the host's
            // tab at index 2 and calls onTabChanged.
            if (checkForm()) {
                activity.isActivation[2] = true;
                activity.onTabChanged(null);
            }
        }
	}

	private void initDatas(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i ++) {
			// Each element is taken as a JSON string and mapped by Gson onto CarInsurance.
			String jsonString = JSONUtil.getString(jsonArray, i);
			CarInsurance carInsurance = GsonUtils.jsonToBean(jsonString, CarInsurance.class);
			list.add(carInsurance);
		}
		adapter.notifyDataSetChanged();

	}

	//添加车险信息更新view
	public void updateView(CarInsurance carInsurance,int postion) {
        // A non-negative position replaces that slot, a negative one prepends. For example, with
        // [A, B], (C, 1) gives [A, C] and (C, -1) gives [C, A, B].
        if (postion >= 0) {
            list.remove(postion);
            list.add(postion, carInsurance);
        } else {
            list.add(0, carInsurance);
        }
		adapter.notifyDataSetChanged();
		// Leaves any empty-state view that was shown before the first record was added.
		transitionLayout.showContent();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, CarInsuranceAddActivity.class);
		intent.putExtra("InsuranceField", (Serializable)activity.insuranceField);
		intent.putExtra("CustomerPersonInfoId", activity.customerPersonInfoId);
		intent.putExtra("CreditApplicationId", activity.creditApplicationId);
		intent.putExtra("CreditMortgageCarId",activity.creditMortgageCarId);
		intent.putExtra("IsCustomer", activity.isCustomer);
		intent.putExtra("InsuranceInfo",list.get(position));
		intent.putExtra("type", 1);//编辑
		intent.putExtra("position", position);
		// The intent is built either way, but the editor opens only when the application is
		// editable.
		if (activity.isCanEdit) {
			startActivityForResult(intent, RESULT_EDIT);
		}
	}

	//点击编辑
	public void editInsuranceInfo(CarInsurance carInsurance,int postion) {
        // Unlike onItemClick, this opens the editor without checking isCanEdit.
        Intent intent = new Intent(activity, CarInsuranceAddActivity.class);
		intent.putExtra("InsuranceField", (Serializable)activity.insuranceField);
		intent.putExtra("CustomerPersonInfoId", activity.customerPersonInfoId);
		intent.putExtra("CreditApplicationId", activity.creditApplicationId);
		intent.putExtra("CreditMortgageCarId",activity.creditMortgageCarId);
		intent.putExtra("IsCustomer", activity.isCustomer);
		intent.putExtra("InsuranceInfo",carInsurance);
		intent.putExtra("type", 1);//编辑
		intent.putExtra("position", postion);
        startActivityForResult(intent, RESULT_EDIT);
	}

	//点击删除
	public void deleteInsuranceInfo(final CarInsurance carInsurance) {
		PromptManager.showProgressDialog(activity, null, "删除中");
		String uri =ConstantValues.uri.deleteCreditMortgageCarInsurance(activity.creditApplicationId, activity.creditMortgageCarId, carInsurance.CreditMortgageCarInsuranceId);
		// The POST has a null body; the record id travels in the URI built above.
		okHttp.post(uri, null,DO_DELETE_INSURANCE, new OkStringCallBack(this) {

			@Override
			public void onResponse(Object tag, Response response, String t) {
				// The progress dialog is closed before parsing, so a malformed body cannot leave
				// it open.
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject =new JSONObject(t);
					// Success is the boolean "Status" field; otherwise the server's "Message" text
					// is shown as a toast.
					if(jsonObject.getBoolean("Status")){
						//删除刷新adapter
                        list.remove(carInsurance);
						adapter.notifyDataSetChanged();
						// Deleting the last record switches back to the empty state, with the
						// message chosen by isCustomer.
						if(list.size()==0){
                            if (activity.isCustomer) {
                                transitionLayout.showEmpty("暂无抵押车产保险信息");
                            } else {
                                transitionLayout.showEmpty("该申请暂无抵押车产保险信息");
                            }

						}
						PromptManager.showToast(activity, "删除成功");
					}else{
						PromptManager.showToast(activity, jsonObject.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Object tag, IOException e) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(activity, activity.getResources().getString(R.string.fail_message));
			}
		});
	}

	//显示车险删除对话框
	public void showDeleteDialog(String text,final CarInsurance carInsurance) {
		PromptManager.showSureDialog(activity, text, "取消", "删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// The confirm button dismisses the dialog and then starts the delete request with
				// its own progress dialog.
				dialog.dismiss();
				dialog.dismiss();
				deleteInsuranceInfo(carInsurance);
			}
		});
	}

	//提交表单数据
	public IFormbody.Builder getFormData(IFormbody.Builder builder) {
		//车辆保险信息
		builder.add("CreditMortgageCarInsurances", null);
		return builder;
	}

	@Override
	public void onDestroy() {
		// Both in-flight requests are cancelled by tag before the fragment is torn down.
		okHttp.cancelTag(DO_GET_INSURANCE);
		okHttp.cancelTag(DO_DELETE_INSURANCE);
		super.onDestroy();
	}

	@Override
	public void reload() {
        // Mirrors the first load in onCreateView: the bottom bar is hidden until the response
        // handler shows it again.
        if (activity.isCanEdit) {
            showState = View.INVISIBLE;
            activity.bottom_ll_layout.setVisibility(View.INVISIBLE);
        }
        transitionLayout.showLoading();
        doGetInsurance();
    }

    public boolean checkForm () {
        boolean result = true;
        boolean isNeed = false;
        // If no template field is required, validation passes, even with an empty list.
        for (int i = 0; i < activity.insuranceField.size(); i++) {
            Template.Field field = activity.insuranceField.get(i);
            if (field.isFlagRequired()) {
                isNeed = true;
            }
        }

        if (isNeed) {
            if (list.size() > 0) {
                outFor:for (int i = 0; i < list.size(); i++) {
                    CarInsurance baseField = list.get(i);
                    for (int j = 0; j < activity.insuranceField.size(); j++) {
                        Template.Field field = activity.insuranceField.get(j);
                        try {
                            if (field.isFlagRequired()) {
                                // The template field name must match a field declared on
                                // CarInsurance itself. A reflection failure is printed and caught,
                                // so that field counts as filled.
                                Object object = baseField.getClass().getDeclaredField(field.getFieldName()).get(baseField);
                                // A null value, or one StringUtil.isEmpty rejects, fails the form.
                                // For example, with Company required, records {Company:"X"} and
                                // {Company:""} stop at the second one, returning false and setting
                                // isCheck.
                                if(object == null || StringUtil.isEmpty(object.toString())) {
                                    result = false;
                                }
                                if (!result) {
                                    isCheck = true;
                                    // The labelled break leaves both loops at the first missing
                                    // value, so later records are not checked.
                                    break outFor;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The rows are redrawn after isCheck may have changed.
                adapter.notifyDataSetChanged();
            } else {
                // Required fields with no records at all fail with a toast, and isCheck is left
                // unchanged.
                PromptManager.showToast(activity,"请添加车辆保险信息");
                result = false;
            }
        }
        return  result;
    }
}
