/*
 * Shows the optional supplementary materials that already have files or uploads. When the host
 * allows adding, a leading null entry acts as the add tile. Tapping a real entry hands it to the
 * activity as mAttachment, while tapping the add tile opens ApplyMaterialSelectedActivity with the
 * full NotRequired list and the shown list. Entries are numbered by ColorIndex in display order.
 * onActivityResult continues that numbering for newly picked items, reloads entries for request
 * 12, and drops the entry matching activity.mAttachment for request 13.
 */
package com.ui.visual.apply.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrevan.finaassistant.base.BaseFragment;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.widget.MyGridView;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.activity.ApplyMaterialNewActivity;
import com.ui.visual.apply.activity.ApplyMaterialSelectedActivity;
import com.ui.visual.apply.adapter.ApplyMaterialSupplementAdapter;
import com.ui.visual.apply.bean.AttachmentResult.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplyMaterialSupplementFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View rootView;
	private TransitionLayout transitionLayout;
	private ApplyMaterialNewActivity activity;
	private MyGridView apply_aterial_required_gv_list;
	private ApplyMaterialSupplementAdapter adapter;
	
	private List<Attachment> attachments = new ArrayList<Attachment>();
		
	private TextView apply_aterial_required_tv_tip;
	/**
	 * Request code for the picker. The host's startActivityForResult is called with it, so the
	 * result lands in the host activity's onActivityResult.
	 */
	public static int CODE_SUPPLEMENT = 100;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof ApplyMaterialNewActivity) {
			activity = (ApplyMaterialNewActivity) getActivity();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_apply_material_required, container,
					false);
			initView();
			initListener();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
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
		apply_aterial_required_tv_tip.setText("可以补充的材料，可以选择上传多个项目");
		if(activity.attachmentResult.getResult()!=null){
			// a null entry acts as the "add" item
			if(activity.CanAddAttach && activity.attachmentResult.getResult().NotRequired.size()>0){
				attachments.add(null);
			}
			// ColorIndex counts only the kept entries. For example, NotRequired X (no files, no
			// uploads), Y (2 files) and Z (1 upload) give null, then Y with 0, then Z with 1.
			int index = 0;
			for (int j = 0; j < activity.attachmentResult.getResult().NotRequired.size(); j++) {
				Attachment attachment  = activity.attachmentResult.getResult().NotRequired.get(j);
				if(attachment.FileCount>0 || attachment.UploadCount>0){
					attachment.ColorIndex = index;
					index++;
					attachments.add(attachment);
				}
			}
		}
		adapter = new ApplyMaterialSupplementAdapter(activity, attachments);
		apply_aterial_required_gv_list.setAdapter(adapter);
		apply_aterial_required_gv_list.setOnItemClickListener(this);
		
		transitionLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#F5F5F5"));
		transitionLayout.showContent();
		// With the add tile present the list is never empty here, so the empty view shows only
		// when adding is off and no entry has files or uploads.
		if(attachments.size()==0){
			transitionLayout.showEmpty("暂无材料");
		}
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == CODE_SUPPLEMENT){
				if(data!=null){
					List<Attachment> items =  (List<Attachment>) data.getSerializableExtra("result");
					int index = 0;
					// Numbering continues after the last entry: with [null, Y(0), Z(1)], new items
					// get 2, 3 and so on. A list of size 0 or 1, such as one holding only the add
					// tile, restarts at 0.
					if(attachments.size()>1){
						index = attachments.get(attachments.size()-1).ColorIndex+1;
					}
					for (Attachment attachment : items) {
						attachment.ColorIndex = index;
						attachments.add(attachment);
						index++;
					}
					adapter.notifyDataSetChanged();
					// items must be non-empty here. Its first item becomes mAttachment, and the
					// activity's onActivityResult is called with request 11 and the same data.
					activity.mAttachment = items.get(0);
					activity.onActivityResult(11, Activity.RESULT_OK, data);
				}
			}else if(requestCode == 12){
				refreshView();
			}else if(requestCode == 13){
				// Request 13 removes the first non-null entry whose ConfigId equals
				// activity.mAttachment's. The loop stops after one removal, so the shifted indexes
				// are never read.
				for (int i = 0; i < attachments.size(); i++) {
					Attachment attachment = attachments.get(i);
					if(attachment!=null && StringUtil.isSame(activity.mAttachment.ConfigId, attachment.ConfigId)){
						attachments.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Attachment attachment = attachments.get(position);
		// The null add tile opens the picker, and the shown list goes along as haveAttachments
		// with the null entry included.
		if(attachment !=null){
			activity.mAttachment = attachment;
			activity.onItemClick();
		}else{
			Intent intent = new Intent(getActivity(), ApplyMaterialSelectedActivity.class);
	        intent.putExtra("attachments", (Serializable)activity.attachmentResult.getResult().NotRequired);
	        intent.putExtra("haveAttachments", (Serializable)attachments);
	        intent.putExtra("type", 3);
	        intent.putExtra("title", "补充项");
	        activity.startActivityForResult(intent, CODE_SUPPLEMENT);
		}
	}
	
	/** 更新图片 */
	public void refreshView() {
		if (activity.attachmentResult.getResult() != null && activity.attachmentResult.getResult().NotRequired != null) {
			// Each non-null entry is replaced at the same index by the NotRequired object with its
			// ConfigId, which takes over the old ColorIndex so the entry keeps its colour. Null
			// entries are skipped, so the add tile keeps its place.
			for (int i = 0; i < attachments.size(); i++) {
				Attachment attachment = attachments.get(i);
				if(attachment !=null){
					for (int j = 0; j < activity.attachmentResult.getResult().NotRequired.size(); j++) {
						if(StringUtil.isSame(attachment.ConfigId, activity.attachmentResult.getResult().NotRequired.get(j).ConfigId)){
							activity.attachmentResult.getResult().NotRequired.get(j).ColorIndex = attachment.ColorIndex;
							attachments.remove(i);
							attachments.add(i, activity.attachmentResult.getResult().NotRequired.get(j));
						}
					}
				}
			}
			// showContent runs first, so the empty view is shown only when the list ends up empty.
			transitionLayout.showContent();
			if(attachments.size()==0){
				transitionLayout.showEmpty("暂无材料");
			}
			adapter.notifyDataSetChanged();
		}
	}

	

}
