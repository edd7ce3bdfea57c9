/*
 * Shows the co-owners of one property record in a list loaded from the server with the id from the
 * intent, and lets the user add, edit and delete them. Adds and edits open ArchivesInfoActivity
 * with REQUEST_ADD, and the returned Ower is merged into datas in onActivityResult. Deletes are
 * confirmed in a dialog and then posted. Both network calls share okCallback, which tells them
 * apart by their string tag. curOwer links each request to its outcome: null means an add,
 * otherwise it is the row being edited or deleted.
 */
package com.fenrevan.finaassistant.ui.archives;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.archives.adapter.HouseOwerAdapter;
import com.fenrevan.finaassistant.ui.archives.bean.HouseOwer;
import com.fenrevan.finaassistant.ui.archives.bean.Ower;
import com.fenrevan.finaassistant.ui.archives.bean.SavaResult;
import com.fenrevan.finaassistant.utils.DensityUtil;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.jinduoduo100.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 档案-》资产负债-》房产
 */
public class ArchivesAssetsHouseSociusActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private ListView listView;
	private View empty;
	private View emptyRefresh;
	private TextView emptyText;
	private View loading;

	public TextView save;

	/**
	 * Backing list for the adapter; it is changed in place and then notifyDataSetChanged is called
	 * so the ListView redraws.
	 */
	private List<Ower> datas = new ArrayList<Ower>();
	private HouseOwerAdapter adapter;
	private String id;
	private boolean isCustomer;
	private String customerPersonInfoId;

	public static final int REQUEST_ADD = 21;

	private static final String GETDATA = "ArchivesAssetsHouseSociusActivity.GetData";
	public static final String DELETE = "ArchivesAssetsHouseSociusActivity.Delete";

	/**
	 * Handles both requests; tag is the string passed to okHttp.get or okHttp.post, so the
	 * branches compare it with equals.
	 */
	private OkStringCallBack okCallback = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String t) {
			if (tag.equals(GETDATA)) {
				HouseOwer owers = GsonUtils.jsonToBean(t, HouseOwer.class);
				// A null or empty Result shows the empty layout with its refresh control hidden;
				// otherwise the rows are appended to whatever datas already holds.
				if (owers.Result != null && owers.Result.size() > 0) {
					datas.addAll(owers.Result);
					adapter.notifyDataSetChanged();
				} else {
					empty.setVisibility(View.VISIBLE);
					emptyText.setText("暂无房产共有人信息");
					emptyRefresh.setVisibility(View.GONE);
				}
				loading.setVisibility(View.GONE);
			} else if (tag.equals(DELETE)) {
				PromptManager.closeProgressDialog();
				SavaResult result = GsonUtils.jsonToBean(t, SavaResult.class);
				if (result.Status) {
					PromptManager.showToast(ArchivesAssetsHouseSociusActivity.this, "删除成功");
					// Removes the object that deleteOwerInfo stored in curOwer; once the last row
					// is gone the empty layout is shown, as after an empty load.
					datas.remove(curOwer);
					adapter.notifyDataSetChanged();
					if (datas.size() == 0) {
						empty.setVisibility(View.VISIBLE);
						emptyText.setText("暂无房产共有人信息");
						emptyRefresh.setVisibility(View.GONE);
					}
				} else {
					PromptManager.showKownDialog(ArchivesAssetsHouseSociusActivity.this, result.Message, "我知道了");
				}
			}
		}

		@Override
		public void onFailure(Object tag, IOException e) {
			// A failed load shows the empty layout without touching the refresh control, so the
			// user can press it to reload through onClick.
			if (tag.equals(GETDATA)) {
				empty.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
			} else if (tag.equals(DELETE)) {
				PromptManager.closeProgressDialog();
				PromptManager.showToast(ArchivesAssetsHouseSociusActivity.this, R.string.fail_message);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_archives_assets_housesocius);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Cancels both pending requests by tag so that no callback updates the views of a
		// destroyed activity.
		okHttp.cancelTag(ArchivesAssetsHouseSociusActivity.GETDATA);
		okHttp.cancelTag(ArchivesAssetsHouseSociusActivity.DELETE);
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.generic_icon_back_click);
		back.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 11));
		save = (TextView) findViewById(R.id.tv_top_right);
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) save.getLayoutParams();
		layoutparams.width = DensityUtil.dip2px(this, 68);
		// -1 is MATCH_PARENT, so the button fills the title bar's height while its width is fixed
		// at 68 dp.
		layoutparams.height = -1;
		save.setLayoutParams(layoutparams);
		save.setVisibility(View.VISIBLE);
		save.setText("添加");

		title = (TextView) findViewById(R.id.top_title);
		title.setText("房产共有人信息");
		loading = findViewById(R.id.view_loading);
		empty = findViewById(R.id.layout_prompt_empty2);
		emptyRefresh = findViewById(R.id.tv_prompt_empty_refresh);
		emptyText = (TextView) findViewById(R.id.tv_prompt_empty_text2);

		listView = (ListView) findViewById(R.id.listview);
	}

	private void initData() {
		// id goes into both the load and delete URIs, and showEditActivity compares it with
		// CustomerPersonInfoId.
		id = getIntent().getStringExtra("id");
		isCustomer = getIntent().getBooleanExtra("isCustomer", false);
		customerPersonInfoId = getIntent().getStringExtra("CustomerPersonInfoId");

		adapter = new HouseOwerAdapter(this, datas);
		listView.setAdapter(adapter);
		getHouseOwerInfo();
	}

	private void getHouseOwerInfo() {
		okHttp.get(ConstantValues.uri.getHouseOwerInfo(id, isCustomer), GETDATA, okCallback);
	}

	private void initListener() {
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		emptyRefresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Swaps the empty layout for the loading view before reloading; the response appends to
		// datas.
		case R.id.tv_prompt_empty_refresh:
			empty.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			getHouseOwerInfo();
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_top_right:
			showEditActivity(null, "添加房产共有人信息");
			break;

		default:
			break;
		}
	}

	private Ower curOwer;

	public void showEditActivity(Ower ower, String title) {
		curOwer = ower;
		Intent intent = new Intent(this, ArchivesInfoActivity.class);
		// CreditApplicationId is sent only when id differs from CustomerPersonInfoId; when they
		// match, the edit screen gets just the person id.
		if (!id.equals(customerPersonInfoId)) {
			intent.putExtra("CreditApplicationId", id);
		}
		intent.putExtra("data", ower);
		intent.putExtra("title", title);
		intent.putExtra("ArchivesFlag", 18);
		intent.putExtra("CustomerPersonInfoId", customerPersonInfoId);
		startActivityForResult(intent, REQUEST_ADD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_ADD || resultCode != RESULT_OK)
			return;

		// An add appends the returned object. An edit copies only OwerName and HoldPercent onto
		// the existing row, so its other fields, such as CreditHousingOwerInfoId, which the delete
		// request uses, stay as loaded.
		Ower ower = (Ower) data.getSerializableExtra("data");
		if (curOwer == null) {
			datas.add(ower);
		} else {
			curOwer.OwerName = ower.OwerName;
			curOwer.HoldPercent = ower.HoldPercent;
		}
		adapter.notifyDataSetChanged();
		// Hidden because datas now holds at least one row.
		empty.setVisibility(View.GONE);
	}

	public void deleteOwerInfo(final Ower ower) {
		PromptManager.showSureDialog(this, "您确定删除该共有人信息", "取消", "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Stored so the DELETE response knows which row to remove. The request body is
				// null and both ids travel in the URI.
				curOwer = ower;
				PromptManager.showProgressDialog(ArchivesAssetsHouseSociusActivity.this, null, "删除中");
				okHttp.post(ConstantValues.uri.getDeleteOwer(id, ower.CreditHousingOwerInfoId), null, DELETE, okCallback);
			}
		});
	}
}
