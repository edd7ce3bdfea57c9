/*
 * Shows a loan's signing information list by loading two server resources in parallel: basic sign
 * info and borrower photo attachments. Every base or borrow callback, on success or failure, posts
 * message 0 to mHandler. The handler counts finished requests in netRequest and updates the view
 * only once both have returned, choosing the empty/retry layout if either request failed. A
 * separate contract-attachment request made by getSignContract sets canTakePhoto and passes the
 * outcome to the adapter. onDestroy cancels all three request tags.
 */
package com.fenrevan.finaassistant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.adapter.SignInfoAdapter;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.db.CreditDao;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.entity.SignBasicInfo;
import com.fenrevan.finaassistant.entity.SignInfoContractPhotos;
import com.fenrevan.finaassistant.ui.archives.bean.ContractAttachment;
import com.fenrevan.finaassistant.ui.archives.bean.SignPhoto;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.LoadingUtil;
import com.fenrevan.finaassistant.utils.Preferences;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class SignInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String GET_BASE = "SignInfoActivity.GET_BASE";
	private static final String GET_BORROW = "SignInfoActivity.GET_BORROW";
	private ListView lists;
	public CreditDao creditDao;
	private SignInfoAdapter adapter;
	private LoadingUtil loadingUtil;
	private RelativeLayout loading;
	private RelativeLayout empty;
	private TextView refresh;
	private ImageView back;
	private TextView title;
	private static final String GET_SIGN = "SignInfoActivity.GET_SIGN";
	/**
	 * Counts base and borrow requests finished since getInfo last reset it; the view is updated
	 * once it reaches 2.
	 */
	private int netRequest;
	/**
	 * Set by either failed request; once both have returned it selects the empty layout instead of
	 * the list.
	 */
	private boolean flag;
	public ArrayList<ContractAttachment> contractAttachment;
	public SignBasicInfo.SignInfoBasic signInfoBasic;
	public String CreditApplicationId;
	public String userId;
	public String FundProductName;
	public int ApproveStatus;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the only one handled; counting it here keeps the counter and the view
			// update on the handler's thread.
			switch (msg.what) {
			case 0:
				netRequest++;
				setInfo();
				break;
			default:
				break;
			}
		}
	};

	private void setInfo() {
		// With only one request finished nothing changes; if the base request succeeds and the
		// borrow request fails, netRequest reaches 2 with flag true, so the empty layout is shown
		// and the adapter is not refreshed.
		if (netRequest >= 2) {
			if (flag) {
				loadingUtil.setListShown(true, false, loading, empty);
			} else {
				adapter.notifyDataSetChanged();
				loadingUtil.setListShown(true, false, loading, lists);
			}
		}
	}

	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag , Response response, String data) {
			if (tag.equals(GET_BASE)) {
				SignBasicInfo signBasic = GsonUtils.jsonToBean(data,
						SignBasicInfo.class);
				// Fields change only when Status is true, yet a false status still counts as a
				// finished request.
				if (signBasic.Status) {
					signInfoBasic = signBasic.Result;
				}
				mHandler.sendEmptyMessage(0);
			} else if (tag.equals(GET_BORROW)) {
				// 借款人
				SignPhoto signBorrow = GsonUtils.jsonToBean(data,
						SignPhoto.class);
				if (signBorrow.Status) {
					contractAttachment = signBorrow.Result;
				}
				mHandler.sendEmptyMessage(0);
			}else if(tag.equals(GET_SIGN)){
				PromptManager.closeProgressDialog();
				SignInfoContractPhotos signInfoPhoto = GsonUtils.jsonToBean(data, SignInfoContractPhotos.class);
				if(signInfoPhoto.Status){
					// Starts at 1 and drops to 0 when a returned contract's first type-2 group has
					// no attachments; the inner break stops at that first type-2 group.
					canTakePhoto = 1;
					List<SignInfoContractPhotos.SignContractPhoto> Result = signInfoPhoto.Result;
					for(SignInfoContractPhotos.SignContractPhoto signContractPhoto : Result){
						ArrayList<SignInfoContractPhotos.ContractAttachments> ContractAttachments = signContractPhoto.ContractAttachments;
						for(SignInfoContractPhotos.ContractAttachments contractAttachments : ContractAttachments){
							if(contractAttachments.AttachmentType == 2){
								//单方上传的合同
								List<SignInfoContractPhotos.Attachments> attachments = contractAttachments.Attachments;
								if(attachments == null || attachments.size() == 0){
									//不能上传签约合同单签版照片
									canTakePhoto = 0;
								}
								break;
							}
						}
					}
					if(canTakePhoto == -1){
						canTakePhoto = 0;
					}
					adapter.showMaterailAttachment(canTakePhoto == 1);
				}
			}
		}

		@Override
		public void onFailure(Object tag , IOException e) {
			// A failed base or borrow request still posts message 0, so netRequest can reach 2 and
			// the loading view ends.
			if (tag.equals(GET_BASE)) {
				flag = true;
				mHandler.sendEmptyMessage(0);
			} else if (tag.equals(GET_BORROW)) {
				flag = true;
				mHandler.sendEmptyMessage(0);
			}else if(tag.equals(GET_SIGN)){
				// The progress dialog closes on both paths; on failure only a toast appears and
				// canTakePhoto keeps its previous value.
				PromptManager.closeProgressDialog();
				PromptManager.showToast(SignInfoActivity.this, R.string.fail_message);
			}
		}
	};
	public int canTakePhoto = -1;// 是否可以拍照 0 不可以 1 可以 默认-1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_signinfo);
		// getData runs first so CreditApplicationId is set before getInfo builds the request URLs.
		getData();
		inittopbar();
		initView();
		getInfo();
	}

	private void getData() {
		userId = Preferences.getString(this, "UserInfo",
				"USERID", "");
		creditDao = new CreditDao(this);
		loadingUtil = new LoadingUtil(this);
		CreditApplicationId = getIntent().getStringExtra("CreditApplicationId");
		FundProductName = getIntent().getStringExtra("FundProductName");
		ApproveStatus = getIntent().getIntExtra("ApproveStatus", -10);
	}

	private void inittopbar() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 11));
		title = (TextView) findViewById(R.id.top_title);
		title.setText("借款签约信息");
		back.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		lists = (ListView) findViewById(R.id.lv_list);
		loading = (RelativeLayout) findViewById(R.id.view_loading);
		empty = (RelativeLayout) findViewById(R.id.layout_prompt_empty2);
		refresh = (TextView) findViewById(R.id.tv_prompt_empty_refresh);
		adapter = new SignInfoAdapter(this);
		lists.setAdapter(adapter);
		refresh.setOnClickListener(this);
	}

	private void getInfo() {
		// Resetting the counter and failure flag makes a retry from the empty layout wait for both
		// new responses.
		netRequest = 0;
		flag = false;
		getSignBaseInfo();
		getSignPhotoInfo();
	}

	private void getSignBaseInfo() {
		okHttp.get(ConstantValues.uri.getSignBaseInfoList(CreditApplicationId),
				GET_BASE, okCallback);
	}

	private void getSignPhotoInfo() {
		okHttp.get(ConstantValues.uri.getSignPhotoInfo(CreditApplicationId),
				GET_BORROW, okCallback);
	}
	
	public void getSignContract(){
		PromptManager.showProgressDialog(this, null, "加载中...");
		okHttp.get(ConstantValues.uri.getSignContractAttachemnt(CreditApplicationId), GET_SIGN, okCallback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_prompt_empty_refresh:
			// Shows the loading view in place of the empty layout while the retry runs.
			loadingUtil.setListShown(false, true, loading, empty);
			getInfo();
			break;
		case R.id.top_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels all three tags so no late callback posts to the handler or touches views after
		// destruction.
		okHttp.cancelTag(GET_BASE);
		okHttp.cancelTag(GET_BORROW);
		okHttp.cancelTag(GET_SIGN);
		super.onDestroy();
	}
}
