/*
 * Shows a list of mortgageable items, either housing or cars depending on the incoming
 * FundProductType extra, and lets the user add, edit or delete them. onCreate reads the intent
 * extras, builds the views and issues a GET whose JSON array fills one of two lists shared with
 * CanMortgageAdapter; the shared okStringCallBack routes each response by its request tag. Add and
 * edit open CanMortgageHouseActivity or CanMortgageCarActivity for a result, and cur_position
 * records which row the returned item replaces, with -1 meaning insert at the top. Deletion is
 * confirmed through a dialog and posted to the server; on success the row is removed and matching
 * local photo records are cleared on a background thread.
 */
package com.fenrevan.finaassistant.ui.archives.mortgage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.UploadPhoto;
import com.fenrevan.finaassistant.ui.archives.mortgage.adpater.CanMortgageAdapter;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageCar;
import com.fenrevan.finaassistant.ui.archives.mortgage.bean.MortgageHousing;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.IButton;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;

import io.dcloud.common.util.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可抵押车辆|可抵押房产
 */
public class CanMortgageActivity extends BaseActivity implements View.OnClickListener, TransitionLayout.ReloadListener, AdapterView.OnItemClickListener {
	private ImageView back;
	private TextView title;
	private IButton bt_add;
	private TransitionLayout transitionLayout;
	private ListView listview;
	private CanMortgageAdapter adapter;
	private String customerPersonInfoId;
	private String creditApplicationId;
	/**
	 * 4为房产，其他为车辆
	 */
	private int fundProductType;
	/**
	 * 背景界面是客户还是申请
	 */
	private boolean isCustomer;
	/**
	 * 审批状态
	 */
	private int approveStatus;
	/**
	 * 由于房车的javabean 不同,分开
	 */
	private List<MortgageCar> listCar = new ArrayList<>();
	private List<MortgageHousing> listHousing = new ArrayList<>();
	/**
	 * Request codes for startActivityForResult; onActivityResult handles both the same way, and
	 * the difference between add and edit is carried by cur_position.
	 */
	private static final int RESULT_ADD = 0;
	public static final int RESULT_EDIT = 1;
	private RelativeLayout rl_bottom;
	/**
	 * Tags passed with each okHttp call; the callback compares the tag against these to tell which
	 * request answered, and onDestroy cancels by them.
	 */
	private static String GET_INFO = "CanMortgageActivity.getCreditMortgageInfo";
	private static String DO_DELETE = "CanMortgageActivity.deleteCreditMortgageInfo";
	public boolean isCanEdit =true;
	private String ProductName;
	private OkStringCallBack okStringCallBack = new OkStringCallBack(this) {
		
		@Override
		public void onResponse(Object tag, Response response,String t) {
			try {
				// The GET body is parsed as a JSON array; a body that is not an array throws
				// JSONException and lands in the reload branch of the catch below.
				if(tag.equals(GET_INFO)){
					JSONArray jsonArray = new JSONArray(t);
					(rl_bottom).setVisibility(View.VISIBLE);
					// The bottom bar starts visible and is hidden only when items exist and the
					// screen was opened for an application, so it stays shown in customer mode or
					// when the list is empty.
					if (jsonArray.length() > 0) {
						updateView(jsonArray);
						if (!isCustomer) {
							(rl_bottom).setVisibility(View.INVISIBLE);
						}
						transitionLayout.showContent();
					} else if (fundProductType == 4) {
						transitionLayout.showEmpty("暂无可抵押房产信息");
					} else {
						transitionLayout.showEmpty("暂无可抵押车辆信息");
					}
				}else if(tag.equals(DO_DELETE)){
					PromptManager.closeProgressDialog();
					JSONObject jsonObject = new JSONObject(t);
					// Deletion counts as done only when the Status field is true; otherwise the
					// server's Message is shown and the list is left untouched.
					if (jsonObject.getBoolean("Status")) {
						if (fundProductType == 4) {
							// cur_position was set by showDeleteDialog; removing by object removes
							// the first element equal to the one at that index.
							listHousing.remove(listHousing.get(cur_position));
							adapter.notifyDataSetChanged();
							if (listHousing.size() == 0) {
								transitionLayout.showEmpty("暂无可抵押房产信息");
							}
						} else {
							listCar.remove(listCar.get(cur_position));
							adapter.notifyDataSetChanged();
							if (listCar.size() == 0) {
								transitionLayout.showEmpty("暂无可抵押车辆信息");
							}
						}
						PromptManager.showToast(CanMortgageActivity.this, "删除成功");
						// Runs after the row is gone; deletePhoto reads deleteId, which
						// deleteMortgageInfo set before posting.
						deletePhoto();
					} else {
						PromptManager.showToast(CanMortgageActivity.this, jsonObject.getString("Message"));
					}
				}
			} catch (JSONException e) {
			e.printStackTrace();
			// Only the load request switches to the reload view on a parse failure; a malformed
			// delete reply needs nothing more because its progress dialog was closed before
			// parsing.
			if(tag.equals(GET_INFO)){
				(rl_bottom).setVisibility(View.GONE);
				transitionLayout.showReload();
			}
		}
			
		}
		
		@Override
		public void onFailure(Object tag, IOException e) {
			// A failed load hides the bottom bar and offers reload, which comes back through
			// reload(); a failed delete only closes the dialog and shows the generic failure
			// string.
			if(tag.equals(GET_INFO)){
				(rl_bottom).setVisibility(View.GONE);
				transitionLayout.showReload();
			}else if(tag.equals(DO_DELETE)){
				PromptManager.closeProgressDialog();
				PromptManager.showToast(CanMortgageActivity.this, getString(R.string.fail_message));
			}
		}
	};
	
	/**
	 * Id of the item whose delete request is in flight; set in deleteMortgageInfo and read by
	 * deletePhoto after a successful reply.
	 */
	private String deleteId = "";
	/**
	 * 根据id删除照片
	 */
	private void deletePhoto() {
		// The database query and file deletions run off the UI thread and post nothing back, so
		// the list update does not wait on them.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CreditDao dao = new CreditDao(CanMortgageActivity.this);
				String userId = Preferences.getString(CanMortgageActivity.this, "UserInfo", "USERID", "");
				// Photos are looked up by the application id (the customer id in customer mode)
				// and the user id from the UserInfo preferences, then kept only where MortgageId
				// matches deleteId; records with an empty MortgageId are skipped.
				List<UploadPhoto> queryGroupAttachemtList = dao.queryMaterial(creditApplicationId, userId);
				for (int i = 0; i < queryGroupAttachemtList.size(); i++) {
					UploadPhoto data = queryGroupAttachemtList.get(i);
					if(StringUtil.isNotEmpty(data.MortgageId)&&data.MortgageId.equals(deleteId)){
						File file = new File(data.getFilePath());
						// Both the database row and the file on disk are removed; the file is
						// deleted only if it still exists.
						dao.delete(data.getId());
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_can_mortgage);
		// initData must run first because initView picks the title and adapter by fundProductType,
		// and getdata needs creditApplicationId and isCustomer; getdata runs last since its
		// callback touches views bound in initView.
		initData();
		initView();
		getdata();
	}

	private void initData() {
		// A missing FundProductType defaults to 4, so the screen shows housing unless the caller
		// asks otherwise.
		fundProductType = getIntent().getIntExtra("FundProductType", 4);
		customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");
		creditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		ProductName = getIntent().getStringExtra("ProductName");
		approveStatus = getIntent().getIntExtra("ApproveStatus", -1);
		// With no CreditApplicationId the customer id is used in its place and the screen works in
		// customer mode; for example CustomerPersonInfoId "c1" with no application id gives
		// creditApplicationId "c1" and isCustomer true, and every URL is built from that id and
		// flag.
		if (StringUtil.isEmpty(creditApplicationId)) {
			creditApplicationId = customerPersonInfoId;
			isCustomer = true;
		} else {
			isCustomer = false;
		}
	}

	private void initView() {
		back = (ImageView)findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		title = findViewById(R.id.top_title);
		if (fundProductType == 4) {
			title.setText("可抵押房产");
		} else {
			title.setText("可抵押车辆");
		}
		bt_add = findViewById(R.id.can_mortgage_bt_add);
		transitionLayout = findViewById(R.id.transitionLayout);
		listview = findViewById(R.id.can_mortgage_lv);
		rl_bottom = findViewById(R.id.can_mortgage_rl_bottom);
		// The adapter receives the same list objects this activity mutates, so each change here is
		// followed by notifyDataSetChanged.
		adapter = new CanMortgageAdapter(this, fundProductType, listCar, listHousing);
		listview.setAdapter(adapter);
		back.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		transitionLayout.setReloadListener(this);
		bt_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加按钮
		case R.id.can_mortgage_bt_add:
			// -1 tells updateView to insert the returned item at the top instead of replacing a
			// row.
			cur_position = -1;
			if (fundProductType == 4) {
				Intent intent = new Intent(this, CanMortgageHouseActivity.class);
				
				intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
				intent.putExtra("CreditApplicationId", creditApplicationId);
				// The approval status is read again from the launching intent with default 101,
				// not from the approveStatus field, whose default is -1.
				intent.putExtra("ApproveStatus", getIntent().getIntExtra("ApproveStatus", 101));
				startActivityForResult(intent, RESULT_ADD);
			} else {
				Intent intent = new Intent(this, CanMortgageCarActivity.class);
				
				intent.putExtra("CustomerPersonInfoId",	customerPersonInfoId);
				intent.putExtra("CreditApplicationId", creditApplicationId);
				intent.putExtra("ApproveStatus", getIntent().getIntExtra("ApproveStatus", 101));
				startActivityForResult(intent, RESULT_ADD);
			}
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other code, or with a null data intent, change nothing.
		if (resultCode == RESULT_OK && (requestCode == RESULT_ADD ||requestCode == RESULT_EDIT)) {
			
			MortgageCar mortgageCar = null;
			MortgageHousing mortgageHousing = null;
			if (null != data)
			{
				if (fundProductType == 4) {
					// The two editors return the item under different extra keys: result for
					// housing, MortgageCarInfo for cars.
					mortgageHousing = (MortgageHousing) data.getSerializableExtra("result");
				} else {
					mortgageCar = (MortgageCar) data.getSerializableExtra("MortgageCarInfo");
				}
				updateView(mortgageCar,mortgageHousing);
			} 
		}
	}

	/**
	 * 添加或替换单个
	 */
	public void updateView(MortgageCar mortgageCar,MortgageHousing mortgageHousing) {
		if (fundProductType == 4) {
			// Editing replaces in place: removing then adding at the same index keeps row order,
			// so with cur_position 2 in a list of 5 the edited item goes back to index 2.
			if(cur_position>=0){
				listHousing.remove(cur_position);
				listHousing.add(cur_position, mortgageHousing);
			}else{
				// A new item goes to index 0 and forces the content view, since the list may have
				// been showing the empty state.
				listHousing.add(0, mortgageHousing);
				transitionLayout.showContent();
				if (!isCustomer) {
					(rl_bottom).setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if(cur_position>=0){
				listCar.remove(cur_position);
				listCar.add(cur_position, mortgageCar);
			}else{
				listCar.add(0, mortgageCar);
				transitionLayout.showContent();
				if (!isCustomer) {
					(rl_bottom).setVisibility(View.INVISIBLE);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 解析获取的数据
	 * @param jsonArray
	 */
	private void updateView(JSONArray jsonArray) {
			// Items are appended to whatever the list already holds; the list is not cleared here.
			for (int i = 0; i < jsonArray.length(); i++) {
				String jsonString = JSONUtil.getString(jsonArray, i);
				if (fundProductType == 4) {
					MortgageHousing mortgage = GsonUtils.jsonToBean(jsonString, MortgageHousing.class);
					listHousing.add(mortgage);
				} else {
					MortgageCar mortgage = GsonUtils.jsonToBean(jsonString, MortgageCar.class);
					listCar.add(mortgage);
				}
			}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 当前操作的列表位置，添加时为-1
	 */
	private int cur_position;
	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		cur_position = position;
		if (fundProductType == 4) {
			Intent intent = new Intent(this, CanMortgageHouseActivity.class);
			// The selected item is passed as an extra so the editor opens pre-filled; the copy it
			// returns replaces it at cur_position.
			intent.putExtra("mortgageInfo", listHousing.get(position));
			intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
			intent.putExtra("CreditApplicationId", creditApplicationId);
			intent.putExtra("ProductName", ProductName);
			intent.putExtra("ApproveStatus", getIntent().getIntExtra("ApproveStatus", 101));
			startActivityForResult(intent, RESULT_EDIT);
		} else {
			Intent intent = new Intent(this, CanMortgageCarActivity.class);
			MortgageCar mortgageInfo = listCar.get(position);
			intent.putExtra("mortgageInfo", mortgageInfo);
			intent.putExtra("ProductName", ProductName);
			intent.putExtra("CustomerPersonInfoId",
					customerPersonInfoId);
			intent.putExtra("CreditApplicationId", creditApplicationId);
			intent.putExtra("ApproveStatus", getIntent().getIntExtra("ApproveStatus", 101));
			startActivityForResult(intent, RESULT_EDIT);
		}

	}
	
	
	/**
	 * 删除
	 */
	public void deleteMortgageInfo(final MortgageCar mortgageCar, final MortgageHousing mortgageHousing) {
		PromptManager.showProgressDialog(this, null, "删除中");
		if(fundProductType==4){
			// The URL carries the item id, the application or customer id and the isCustomer flag;
			// the POST is sent with no body.
			String uri = ConstantValues.uri.deleteCreditMortgageHousingInfo(mortgageHousing.CreditMortgageHousingInfoId, creditApplicationId, isCustomer);
			deleteId = mortgageHousing.CreditMortgageHousingInfoId;
			okHttp.post(uri, null, DO_DELETE, okStringCallBack);
		} else {
			String uri = ConstantValues.uri.deleteCreditMortgageCar(creditApplicationId, mortgageCar.CreditMortgageCarId, isCustomer);
			deleteId = mortgageCar.CreditMortgageCarId;
			okHttp.post(uri, null, DO_DELETE, okStringCallBack);
		}
	}

	/**
	 * 删除操作提示
	 * 
	 * @param title
	 * @param mortgageCar
	 * @param mortgageHousing 
	 * @param position
	 */
	public void showDeleteDialog(String title, final MortgageCar mortgageCar, final MortgageHousing mortgageHousing,int position) {
		// Storing the position now lets the delete callback find the row later; cancelling the
		// dialog leaves cur_position changed but sends nothing.
		cur_position=position;
		PromptManager.showSureDialog(this, title, "取消", "删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteMortgageInfo(mortgageCar, mortgageHousing);
			}
		});
	}
	//获取数据
	private void getdata() {
		String uri;
		if (fundProductType == 4) {
			uri = ConstantValues.uri.getCreditMortgageHousingInfo(creditApplicationId,
					isCustomer);
		} else {
			uri = ConstantValues.uri.getCreditMortgageCar(creditApplicationId, isCustomer);
		}
		okHttp.get(uri, GET_INFO, okStringCallBack);
	}

	@Override
	protected void onDestroy() {
		// Pending requests under both tags are cancelled, since their callback works on this
		// activity's views and dialogs.
		okHttp.cancelTag(GET_INFO);
		okHttp.cancelTag(DO_DELETE);
		super.onDestroy();
	}

	@Override
	public void reload() {
		// Shows the loading state before re-issuing the same GET that onCreate uses.
		transitionLayout.showLoading();
		getdata();
	}

}
