/*
 * Lists the required materials from the host activity's attachment result in a grid and hands a
 * tapped item to the activity as mAttachment before calling its onItemClick. The view is built
 * once on first inflation and then reused. Request code 12 reaches refreshView, which refills the
 * list from the activity's Must list and switches between the content view and the empty view.
 */
package com.ui.visual.apply.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyMaterialNewActivity;
import com.ui.visual.apply.adapter.ApplyMaterialRequiredAdapter;
import com.ui.visual.apply.bean.AttachmentResult.Attachment;

import java.util.ArrayList;
import java.util.List;

public class ApplyMaterialRequiredFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View rootView;
	private TransitionLayout transitionLayout;
	private ApplyMaterialNewActivity activity;
	private MyGridView apply_aterial_required_gv_list;
	private ApplyMaterialRequiredAdapter adapter;
	
	private List<Attachment> attachments = new ArrayList<Attachment>();
	
	private TextView apply_aterial_required_tv_tip;


		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof  ApplyMaterialNewActivity) {
			// initView and onItemClick read activity, so this fragment needs this host.
			activity = (ApplyMaterialNewActivity) getActivity();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Building happens only on the first call; later calls return the cached view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_apply_material_required, container,
					false);
			initView();
			initListener();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// The cached view may still sit in a previous container, and adding a View that already
		// has a parent throws IllegalStateException.
		if (parent != null) {// 判断有没有parent，如果有就移除
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(){
		transitionLayout = (TransitionLayout) rootView.findViewById(R.id.transitionLayout);
		apply_aterial_required_gv_list = (MyGridView) rootView.findViewById(R.id.apply_aterial_required_gv_list);
		apply_aterial_required_tv_tip = (TextView) rootView.findViewById(R.id.apply_aterial_required_tv_tip);
		apply_aterial_required_tv_tip.setText("必需上传的材料项目");
		transitionLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#F5F5F5"));
		transitionLayout.showContent();
		if(activity.attachmentResult.getResult()!=null && activity.attachmentResult.getResult().Must!=null){
			// attachments now refers to the activity's Must list itself rather than the field's
			// initial empty list. If Result or Must is null, the grid starts empty while still
			// showing content.
			attachments = activity.attachmentResult.getResult().Must;
			if(activity.attachmentResult.getResult().Must.size()==0){
				transitionLayout.showEmpty("暂无材料");
			}
		}
		// The adapter is created after the assignment above, so it wraps whichever list
		// attachments ends up naming.
		adapter = new ApplyMaterialRequiredAdapter(activity, attachments);
		apply_aterial_required_gv_list.setAdapter(adapter);
	}
	
	private void initListener(){
		apply_aterial_required_gv_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes attachments because that is the list given to the adapter.
		Attachment attachment = attachments.get(position);
		activity.mAttachment = attachment;
		activity.onItemClick();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12 refreshes whatever the result code is.
		if(requestCode == 12){
			refreshView();
		}
	}

	/** 更新图片 */
	public void refreshView() {
		if (activity.attachmentResult.getResult() != null && activity.attachmentResult.getResult().Must != null) {
			attachments.clear();
			attachments.addAll(activity.attachmentResult.getResult().Must);
			// The empty check runs after the refill, so the shown state follows the list's size.
			if(attachments.size()==0){
				transitionLayout.showEmpty("暂无材料");
			}else{
				transitionLayout.showContent();
			}
			adapter.notifyDataSetChanged();
		}
	}

	
}
