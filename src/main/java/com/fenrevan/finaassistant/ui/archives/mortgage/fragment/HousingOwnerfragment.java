/*
 * Shows the co-owners of one mortgageable house, as a list filled from the server, and lets the
 * user add, edit, delete and validate them for the host CanMortgageHouseActivity. initView first
 * reads the host's field configuration into have[], and onCreateView then decides whether to fetch
 * at all. One callback handles both the list fetch and deletes, told apart by request tag, and
 * keeps lists, totalProportion and the empty/content view in step. The fragment reads and writes
 * the host's state: isPreview, isCustomer, rl_bottom, and activation[2] through setButtonColor.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.mortgage.CanMortgageHouseActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.HousingOwnerAddActivity;
import com.fenrevan.finaassistant.ui.archives.mortgage.adpater.AddMortgageHouseOwnerAdapter;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.CanMortgageHouserOwner;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class HousingOwnerfragment extends BaseFragment implements
		TransitionLayout.ReloadListener {
	/**
	 * Request tags route responses in the shared callback and let onDestroy cancel pending calls.
	 */
	private static final String GET_DATA = "HousingOwnerfragment.Get_Data";
	private static final String DELETE = "HousingOwnerfragment.Delete";
	private CanMortgageHouseActivity activity;
	private View rootView;
	// 数据View
	private ListView lv_owner;
	private TransitionLayout transitionLayout;
	private AddMortgageHouseOwnerAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place and then
	 * notified, never replaced.
	 */
	public ArrayList<CanMortgageHouserOwner> lists = new ArrayList<CanMortgageHouserOwner>();//共有人信息列表
	private TextView housing_owner_tv_add;// 底部添加按钮
	public boolean[] have = new boolean[4];//have[0]、have[2]：是否配置了【共有人姓名】、【产权占比】属性；have[1]、have[3]：对应属性是否必填。在initView中根据listFieldOwn计算
	/**
	 * Built from the owners' proportion strings on each fetch, lowered on delete, and passed to
	 * the add/edit screen.
	 */
	public double totalProportion = 0;//所有共有人占比之和
	/**
	 * Set by EditHousingOwner and DeleteHousingOwner; the DELETE response removes whatever it
	 * holds at that moment.
	 */
	private CanMortgageHouserOwner curInfo;//当前操作的共有人信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a CanMortgageHouseActivity, or this cast throws ClassCastException.
		activity = (CanMortgageHouseActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		// Cancelling both tags keeps callbacks from touching views after the fragment is gone.
		okHttp.cancelTag(GET_DATA);
		okHttp.cancelTag(DELETE);
		super.onDestroy();
	}

	/**
	 * fragment隐藏和可见是调用
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// The bottom bar stays hidden before the view exists, while the empty message shows,
			// and in preview.
			if (transitionLayout != null && transitionLayout.getEmptyReload().getVisibility()!=View.VISIBLE && !activity.isPreview) {
				activity.rl_bottom.setVisibility(View.VISIBLE);
			}else {
				activity.rl_bottom.setVisibility(View.GONE);
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built, configured and fetched only once and reused afterwards. A view may
		// have one parent only, so it is detached from its old parent before being returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_housing_owner, container,
					false);
			// 初始化控件
			initView();
			//如果既没有维护【共有人】又没有维护【产权占比】属性，则不展示【共有人】相关信息，同时恢复下一步按钮背景
			if(have[0] || have[2]){
				getMortgageHousing();
			}else{
				housing_owner_tv_add.setVisibility(View.GONE);
				transitionLayout.showEmpty("该申请无需可抵押房产共有人信息");
				// With neither co-owner field configured, this step counts as done without any
				// data.
				activity.activation[2] = true;
				activity.setButtonColor();
			}
			if(activity.isPreview) housing_owner_tv_add.setVisibility(View.GONE);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		// 初始化链接数据View
		lv_owner = (ListView) rootView
				.findViewById(R.id.housing_owner_lv_owner);
		transitionLayout = (TransitionLayout) rootView
				.findViewById(R.id.transitionLayout);
		adapter = new AddMortgageHouseOwnerAdapter(activity, lists, this);
		lv_owner.setAdapter(adapter);
		// 初始化底部添加按钮
		housing_owner_tv_add = (TextView) rootView
				.findViewById(R.id.housing_owner_tv_add);
		// 设置背景色及重新加载监听
		transitionLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#f0f3f5"));
		transitionLayout.setReloadListener(this);
		housing_owner_tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditHousingOwner(null);
			}
		});
		//判断共有人【产权占比】,【共有人姓名】这两个属性是否有，是否必填（共有人是否有、进行检验）
		if (activity.listFieldOwn != null && activity.listFieldOwn.size() > 0) {
			for (int i = 0; i < activity.listFieldOwn.size(); i++) {
				String FieldName = activity.listFieldOwn.get(i).getFieldName();
				if ("GuarantManPersonName".equals(FieldName)) {
					have[0] = true;
					if (activity.listFieldOwn.get(i).isFlagRequired()) {
						have[1] = true;
					}
				}
				if ("ProportionGuarantManOwned".equals(FieldName)) {
					have[2] = true;
					if (activity.listFieldOwn.get(i).isFlagRequired()) {
						have[3] = true;
					}
				}
			}
		}
		//客户档案条件过滤
		if (activity.isCustomer || have[0]) {
			have[0] = true;
		} else {
			have[0] = false;
		}
		if (activity.isCustomer || have[2]) {
			have[2] = true;
		} else {
			have[2] = false;
		}
	}

	// 请求网络，拿数据
	private void getMortgageHousing() {
		// The add button is hidden while loading; the response shows it again unless in preview.
		housing_owner_tv_add.setVisibility(View.GONE);
		okHttp.get(ConstantValues.uri.getMortgageHousingOwner(activity.house.CreditMortgageHousingInfoId),
				GET_DATA, callBack);
	}

	/**
	 * 请求网络拿数据后的反馈
	 */
	private OkStringCallBack callBack = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String result) {
			// Runs for every successful response, deletes included.
			if(!activity.isPreview) activity.rl_bottom.setVisibility(View.VISIBLE);
			if (tag.equals(GET_DATA)) {
				try {
					JSONArray array = new JSONArray(result);
					// The constructor never returns null. Bad JSON throws and is caught below, so
					// the old list and total stay as they were.
					if (array != null) {
						lists.clear();
						totalProportion = 0;
						for (int i = 0; i < array.length(); i++) {
							CanMortgageHouserOwner data = GsonUtils.jsonToBean(array.get(i).toString(),
									CanMortgageHouserOwner.class);
							// An empty proportion counts as 0, so "30", "" and "45" sum to 75. A
							// non-numeric string throws NumberFormatException, which is not caught
							// here.
							totalProportion += (StringUtil.isEmpty(data.ProportionGuarantManOwned) ? 0
									: Double.parseDouble(data.ProportionGuarantManOwned));// 所有共有人的占比相加
							lists.add(data);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(activity.isPreview){
					housing_owner_tv_add.setVisibility(View.GONE);
				}else{
					housing_owner_tv_add.setVisibility(View.VISIBLE);
				}
				if (lists != null && lists.size() != 0) {
					transitionLayout.showContent();
				} else {
					if(activity.isCustomer){
						transitionLayout.showEmpty("暂无可抵押房产共有人信息");
					}else{
						transitionLayout.showEmpty("该申请暂无可抵押房产共有人信息");
					}
				}

				//如果共有人信息列表有数据且验证通过，或者既没有维护【共有人】又没有维护【产权占比】属性，则恢复下一步按钮背景
				if (lists != null && lists.size() > 0 && checkMust(false)) { 
					activity.activation[2] = true;// 取消按钮背景
					activity.setButtonColor();
				} else if(!have[0] && !have[2]){
					activity.activation[2] = true;// 取消按钮背景
					activity.setButtonColor();
				}
			} else if (tag.equals(DELETE)) {
				PromptManager.closeProgressDialog();
				// Example: a total of 100 and a deleted owner at "40" leave 60, with no refetch.
				totalProportion -= (StringUtil
						.isEmpty(curInfo.ProportionGuarantManOwned) ? 0
						: Double.parseDouble(curInfo.ProportionGuarantManOwned));// 删除当前这条数据，更新所有共有人的占比相加
				// ArrayList.remove(Object) drops the first element equal to curInfo.
				lists.remove(curInfo);
				if (lists != null && lists.size() != 0) {
					transitionLayout.showContent();
				} else {
					if(activity.isCustomer){
						transitionLayout.showEmpty("暂无可抵押房产共有人信息");
					}else{
						transitionLayout.showEmpty("该申请暂无可抵押房产共有人信息");
					}
				}
				adapter.notifyDataSetChanged();
			}
			// The loading overlay is hidden after either tag.
			transitionLayout.getLoading().setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			if (tag.equals(GET_DATA)) {// 获取数据列表失败回调
				// With nothing loaded, show the reload view and hide the bottom bar. With data
				// already shown, keep it, show the add button again, and toast only if this
				// fragment is visible.
				if (lists == null || lists.size() == 0) {
					lv_owner.setVisibility(View.GONE);
					transitionLayout.showReload();
					activity.rl_bottom.setVisibility(View.GONE); 
				} else {
					transitionLayout.showContent();
					if(!activity.isPreview) housing_owner_tv_add.setVisibility(View.VISIBLE);
					if (!HousingOwnerfragment.this.isHidden()) {
						PromptManager.showToast(activity, R.string.fail_message);
					}
				}

			} else if (tag.equals(DELETE)) {
				PromptManager.closeProgressDialog();
				if (!HousingOwnerfragment.this.isHidden()) {
					PromptManager.showToast(activity, "刪除失败");
				}
			}
			transitionLayout.getLoading().setVisibility(View.GONE);
		}
	};

	/**
	 * //如果transitionLayout重新加载按钮点击
	 */
	@Override
	public void reload() {
		// The list is made visible again because a failed first fetch hid it.
		transitionLayout.showLoading();
		lv_owner.setVisibility(View.VISIBLE);
		getMortgageHousing();
	}

	/**
	 * 触发编辑可抵押房产共有人信息按钮
	 * @param info
	 */
	public void EditHousingOwner(CanMortgageHouserOwner info) {
		curInfo = info;
		Intent intent = new Intent(activity, HousingOwnerAddActivity.class);
		intent.putExtra("have", have);
		intent.putExtra("CreditApplicationId", activity.CreditApplicationId);
		intent.putExtra("CustomerPersonInfoId", activity.CustomerPersonInfoId);
		intent.putExtra("isCustomer", activity.isCustomer);
		// Adding passes the full sum. Editing passes the other owners' sum, so editing an owner at
		// 40 out of 100 passes 60.
		if(info == null){
			intent.putExtra("totalProportion", totalProportion);//点击添加按钮，totalProportion为所有共有人的占比相加
		}else{
			double d = StringUtil.isEmpty(info.ProportionGuarantManOwned) ? 0 : Double.parseDouble(info.ProportionGuarantManOwned);
			intent.putExtra("totalProportion", totalProportion-d);//点击编辑，totalProportion应该为其他共有人的占比相加
		}
		intent.putExtra("CreditMortgageHousingInfoId",activity.house.CreditMortgageHousingInfoId);
		intent.putExtra("CanMortgageHouserOwner", info);
		// Request code 300 is what onActivityResult checks for.
		startActivityForResult(intent, 300);
	}

	/**
	 * 触发删除可抵押房产共有人信息按钮
	 * @param info
	 */
	public void DeleteHousingOwner(final CanMortgageHouserOwner info) {
		curInfo = info;
		// curInfo is set before the user chooses, so Cancel leaves it pointing at this owner.
		PromptManager.showSureDialog(activity, "是否删除抵押房产共有人信息",
				"取消", "删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PromptManager.showProgressDialog(activity, null,
								"刪除中...");
						// The id comes from the final parameter, not curInfo; the response handler
						// then uses curInfo.
						okHttp.post(ConstantValues.uri.deleteMortgageHousingOwner(info.CreditMortgageHousingGuarantManInfoId), null, DELETE,
								callBack);
					}
				});
	}

	/**
	 * 共有人编辑/添加页面返回时请求网络数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any saved add or edit refetches the whole list, which also rebuilds totalProportion.
		if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
			reload();
		}
	}
	public boolean check = false;
	public boolean canToast = true;//同一次检验中只弹出一次错误提示
	/**
	 * 检验共有人信息是否配置了必填项，以及是否填写
	 * @param isToast   是否弹出错误提示
	 * @return 是否填写通过
	 */
	public boolean checkMust(boolean isToast) {
		// Walks the owners and stops at the first one missing a required name (have[1]) or
		// proportion (have[3]). Only that first failure can toast, and only when isToast is set
		// and not in preview. An empty list fails if either field is required. Example: have[1]
		// set and the second owner's name empty gives the toast "请填写共有人姓名" and returns false.
		boolean flag = true;
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				CanMortgageHouserOwner owner = lists.get(i);
				if (have[1] && StringUtil.isEmpty(owner.GuarantManPersonName)) {
					if(!activity.isPreview && flag && canToast && isToast){
						PromptManager.showToast(activity, "请填写共有人姓名");
						canToast = false;
					}
					flag = false;
				}
				if (have[3] && StringUtil.isEmpty(owner.ProportionGuarantManOwned)) {
					if(!activity.isPreview && flag && canToast && isToast){
						PromptManager.showToast(activity, "请填写共有人产权占比");
						canToast = false;
					}
					flag = false;
				}
				if (!flag) {
					break;
				}
			}
		} else if (have[1] || have[3]) {// 有必填的lable
			flag = false;
		}
		// Resetting here lets the next check show its own toast.
		canToast = true;
		if (adapter != null) {
			// The adapter gets this fragment, so it is refreshed after every check.
			adapter.notifyDataSetChanged();
		}
		return flag;
	}

}
