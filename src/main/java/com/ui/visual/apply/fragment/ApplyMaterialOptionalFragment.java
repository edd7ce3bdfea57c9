/*
 * Shows the 'must choose one' material groups from the host activity's attachment result in a grid
 * and lets the user pick or open the chosen file of each group. When the host allows adding
 * attachments, each group is placed three times in a row in mustChooseOne, and only the middle
 * copy reacts to taps. Otherwise the grid switches to a second adapter over attachments, which
 * holds the chosen attachment of each group. A pick made elsewhere returns through
 * onActivityResult, which writes the new ChosenConfigId into the group and passes the previously
 * chosen attachment to the activity's deleteMaterial; request code 12 rebuilds the lists through
 * refreshView.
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
import com.ui.visual.apply.adapter.ApplyMaterialOptionalAdapter;
import com.ui.visual.apply.adapter.ApplyMaterialRequiredAdapter;
import com.ui.visual.apply.bean.AttachmentResult.Attachment;
import com.ui.visual.apply.bean.AttachmentResult.MustChooseOne;

import java.util.ArrayList;
import java.util.List;

public class ApplyMaterialOptionalFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View rootView;
	private TransitionLayout transitionLayout;
	private ApplyMaterialNewActivity activity;
	private MyGridView apply_aterial_required_gv_list;
	private ApplyMaterialOptionalAdapter adapter;
	private ApplyMaterialRequiredAdapter adapter1;
	
	/**
	 * Backing list of adapter. In add mode it holds each group as three references to the same
	 * object, so a change made through one copy shows in all three.
	 */
	private List<MustChooseOne> mustChooseOne = new ArrayList<MustChooseOne>();
	/**
	 * Chosen attachment per group, shown through adapter1 when adding is not allowed; only
	 * setChosenAttachments fills it.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
		
	private TextView apply_aterial_required_tv_tip;
	/**
	 * Request code that onActivityResult matches for a finished pick.
	 */
	public static int CODE_OPTIONAL = 100;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof  ApplyMaterialNewActivity) {
			// initView, the click handler and the result handler all read activity, so this
			// fragment needs this host; with another host the field stays null.
			activity = (ApplyMaterialNewActivity) getActivity();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused when the fragment's view is recreated, so initView and
		// initListener run only the first time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fg_apply_material_required, container,
					false);
			initView();
			initListener();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A View can have only one parent, and a new container throws IllegalStateException when
		// it adds a view still attached to an old one.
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
		apply_aterial_required_tv_tip.setText("需要上传的材料，每类需选择一项上传");
		transitionLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#F5F5F5"));
		transitionLayout.showContent();
		// The grid first gets the group adapter; setChosenAttachments below may replace it with
		// adapter1.
		adapter = new ApplyMaterialOptionalAdapter(activity, mustChooseOne);
		apply_aterial_required_gv_list.setAdapter(adapter);
		if(activity.attachmentResult.getResult()!=null && activity.attachmentResult.getResult().MustChooseOne!=null){
			if(activity.attachmentResult.getResult().MustChooseOne.size()==0){
				transitionLayout.showEmpty("暂无材料");
			}else{
				// In add mode each group is added three times: groups A and B give A, A, A, B, B,
				// B, and onItemClick answers only positions 1 and 4.
				if(activity.CanAddAttach){
					for (int i = 0; i < activity.attachmentResult.getResult().MustChooseOne.size(); i++) {
						MustChooseOne chooseOne = activity.attachmentResult.getResult().MustChooseOne.get(i);
						mustChooseOne.add(chooseOne);
						if(activity.CanAddAttach){
							mustChooseOne.add(chooseOne);	
							mustChooseOne.add(chooseOne);	
						}
					}
				}else{
					setChosenAttachments();
					// The empty view appears when no group has a ClassType entry matching its
					// ChosenConfigId.
					if(attachments.size()==0){
						transitionLayout.showEmpty("暂无材料");
					}
				}
			}
		}
	}
	
	/**
	 * Collects, per group, the first ClassType entry whose ConfigId matches ChosenConfigId. A
	 * group with no match adds nothing, so positions in attachments need not line up with group
	 * positions.
	 */
	private void setChosenAttachments(){
		attachments.clear();
		for (int i = 0; i < activity.attachmentResult.getResult().MustChooseOne.size(); i++) {
			MustChooseOne chooseOne = activity.attachmentResult.getResult().MustChooseOne.get(i);
			for (int j = 0; j < chooseOne.ClassType.size(); j++) {
				if(StringUtil.isSame(chooseOne.ChosenConfigId , chooseOne.ClassType.get(j).ConfigId)){
					attachments.add(chooseOne.ClassType.get(j));
					break;
				}
			}
		}
		// The first call swaps the grid to adapter1; later calls only refresh it, because
		// attachments is refilled in place.
		if(adapter1 == null){
			adapter1 = new ApplyMaterialRequiredAdapter(activity, attachments);
			apply_aterial_required_gv_list.setAdapter(adapter1);
		}else{
			adapter1.notifyDataSetChanged();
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
			if(requestCode == CODE_OPTIONAL){
				if(data!=null){
					// The first pass finds the attachment chosen before the pick in the group
					// that holds the picked ConfigId. It must run before the second pass
					// overwrites ChosenConfigId, and it stays null when nothing was chosen.
					Attachment attachment = null;
					String ConfigId = data.getStringExtra("ConfigId");
					for (int i = 0; i < mustChooseOne.size(); i++) {
						boolean picked = false;
						for (Attachment a : mustChooseOne.get(i).ClassType) {
							picked |= StringUtil.isSame(ConfigId, a.ConfigId);
						}
						// The loop runs only for picked groups. In add mode each group is visited
						// three times but yields the same attachment, and if several groups hold
						// the ConfigId, the last match wins.
						for (int j = 0; picked && j < mustChooseOne.get(i).ClassType.size(); j++) {
							if(StringUtil.isNotEmpty(mustChooseOne.get(i).ChosenConfigId) && StringUtil.isSame(mustChooseOne.get(i).ChosenConfigId, mustChooseOne.get(i).ClassType.get(j).ConfigId)){
								attachment = mustChooseOne.get(i).ClassType.get(j);
							}
						}
					}
					// Every group containing the returned ConfigId gets it as ChosenConfigId;
					// because the three copies are one object, a single assignment covers all of
					// them.
					for (int i = 0; i < mustChooseOne.size(); i++) {
						for (int j = 0; j < mustChooseOne.get(i).ClassType.size(); j++) {
							if(StringUtil.isSame(ConfigId, mustChooseOne.get(i).ClassType.get(j).ConfigId)){
								mustChooseOne.get(i).ChosenConfigId = ConfigId;
							}
						}
					}
					// The host's result becomes RESULT_OK and the grid redraws the new choice.
					// Then the previous attachment goes to deleteMaterial with false as its second
					// argument.
					activity.setResult(Activity.RESULT_OK);
					adapter.notifyDataSetChanged();
					activity.deleteMaterial(attachment, false);
				}
			}else if(requestCode == 12){
				refreshView();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(activity.CanAddAttach){
			// Only the middle copy of each triple reacts. For example, position 4 gives 4 % 3 == 1
			// and reads index 4, which is the same object as the second group.
			if(position%3 == 1){
				MustChooseOne chooseOne = mustChooseOne.get(position);
				// A group with no chosen entry ignores the tap. Otherwise the chosen attachment
				// becomes activity.mAttachment before activity.onItemClick runs.
				if(StringUtil.isNotEmpty(chooseOne.ChosenConfigId)){
					for (Attachment attachment : chooseOne.ClassType) {
						if(StringUtil.isSame(chooseOne.ChosenConfigId, attachment.ConfigId)){
							activity.mAttachment = attachment;
							activity.onItemClick();
							break;
						}
					}
				}
			}
		}else{
			// Without add mode the grid shows attachments, so the position indexes that list
			// directly.
			Attachment attachment = attachments.get(position);
			activity.mAttachment = attachment;
			activity.onItemClick();
		}
	}
	
	/** 更新图片 */
	public void refreshView() {
		if (activity.attachmentResult.getResult() != null && activity.attachmentResult.getResult().MustChooseOne != null) {
			// The list is cleared and refilled in place, with the same tripling as in initView.
			mustChooseOne.clear();
			for (int i = 0; i < activity.attachmentResult.getResult().MustChooseOne.size(); i++) {
				MustChooseOne chooseOne = activity.attachmentResult.getResult().MustChooseOne.get(i);
				mustChooseOne.add(chooseOne);
				if(activity.CanAddAttach){
					mustChooseOne.add(chooseOne);	
					mustChooseOne.add(chooseOne);	
				}
			}
			if(!activity.CanAddAttach){
				setChosenAttachments();
			}
			// The empty view shows when there are no groups, or, without add mode, when no group
			// has a matching chosen entry. For example, two groups with no ChosenConfigId leave
			// attachments empty and show the empty view.
			if(mustChooseOne.size()==0 || (!activity.CanAddAttach && attachments.size()==0)){
				transitionLayout.showEmpty("暂无材料");
			}else{
				transitionLayout.showContent();
			}
			adapter.notifyDataSetChanged();
		}
	}	
}
