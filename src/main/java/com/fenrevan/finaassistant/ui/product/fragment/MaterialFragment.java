/*
 * Shows a three-cell grid of material categories for a product and opens MaterialActivity for the
 * tapped category, passing the product's attachment data. The attachments are requested as soon as
 * the view is built; a tap stores its position in cur_position, and the activity opens at once if
 * data is loaded, or else from the response callback when the data arrives. The hosting activity
 * must be a ProductDetailActivity, because onCreate casts it to that type.
 */
package com.fenrevan.finaassistant.ui.product.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenrevan.finaassistant.ConstantValues;
import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.common.net.callback.OkStringCallBack;
import com.fenrevan.finaassistant.ui.product.MaterialActivity;
import com.fenrevan.finaassistant.ui.product.adapter.MaterialFragmentAdapter;
import com.fenrevan.finaassistant.utils.GsonUtils;
import com.fenrevan.finaassistant.utils.PromptManager;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.ProductDetailActivity;
import com.ui.visual.apply.bean.AttachmentResult;

import java.io.IOException;

import okhttp3.Response;

public class MaterialFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Request tag used both to match responses and to cancel the request in onDestroy.
	 */
	private static final String GET_MATERIAL = "MaterialFragment.getMaterial";
	private MyGridView myGridView;
	private ProductDetailActivity activity;
	private MaterialFragmentAdapter adapter;
	/**
	 * The adapter receives name and image together; a tapped position indexes name to get the
	 * title passed to MaterialActivity.
	 */
	private String name[] = { "必填项", "分组必填项", "补充项" };
	private int image[] = { R.drawable.ic_material_must, R.drawable.ic_material_optional,
			R.drawable.ic_material_supplement };
	private String ProductId;
	private AttachmentResult attachmentResult = new AttachmentResult();
	/**
	 * -1 means no tap is waiting; any other value is the grid position to open once data is ready.
	 */
	private int cur_position = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ProductDetailActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myGridView = (MyGridView) inflater.inflate(R.layout.fg_product_material, null);
		// Arguments are read before getMaterial so that ProductId is set when the request URL is
		// built.
		initParamer();
		initView();
		getMaterial();
		return myGridView;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		adapter = new MaterialFragmentAdapter(getActivity(), name, image);
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(this);
	}

	/**
	 * 初始化传递参数
	 */
	private void initParamer() {
		ProductId = getArguments().getString("ProductId");
	}

	/**
	 * 获取申请材料数据
	 */
	private void getMaterial() {
		okHttp.get(ConstantValues.uri.PRODUCTATTACHMENT + ProductId, GET_MATERIAL, okStringCallBack);
	}

	/**
	 * 请求回调
	 */
	private OkStringCallBack okStringCallBack = new OkStringCallBack(this) {

		@Override
		public void onResponse(Object tag, Response response, String result) {
			if (tag.equals(GET_MATERIAL)) {
				// The parsed response replaces the cached result, and the activity then opens if a
				// tap is waiting.
				attachmentResult = GsonUtils.jsonToBean(result, AttachmentResult.class);
				openMaterialActivity();
			}
		}

		@Override
		public void onFailure(Object tag, IOException exception) {
			if (tag.equals(GET_MATERIAL)) {
				PromptManager.showToast(getActivity(), R.string.fail_message);
			}
		}
	};

	/**
	 * 打开材料activity
	 */
	private void openMaterialActivity() {
		if (cur_position != -1) {
			Intent intent = new Intent(getActivity(), MaterialActivity.class);
			intent.putExtra("Type", cur_position);
			intent.putExtra("Title", name[cur_position]);
			intent.putExtra("ProductId", ProductId);
			intent.putExtra("attachmentResult", attachmentResult);
			startActivity(intent);
		}
		// Cleared in both cases so a later response does not open the activity again without a new
		// tap.
		cur_position = -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		cur_position = position;
		// With no usable data yet, the tap stays recorded in cur_position and a new request is
		// sent; its response then opens the activity.
		if (attachmentResult == null || attachmentResult.getResult() == null) {
			getMaterial();
		} else {
			openMaterialActivity();
		}
	}

	@Override
	public void onDestroy() {
		okHttp.cancelTag(GET_MATERIAL);
		super.onDestroy();
	}
}
