/*
 * Lists the materials for one product, choosing the list from the "Type" intent extra. Type 0
 * takes the Must attachments. Type 1 takes every choose-one group, or, when a MustChooseOne extra
 * is given, that group's attachments. Any other value takes NotRequired. initParamer picks the
 * list and flags example templates, then initView hands the lists and type to MaterialAdapter and
 * shows the empty note when the chosen list is empty.
 */
package com.fenrevan.finaassistant.ui.product;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.product.adapter.MaterialAdapter;
import com.fenrevan.finaassistant.ui.product.bean.Materials;
import com.fenrevan.finaassistant.utils.StringUtil;
import com.fenrevan.finaassistant.utils.ToolBarUtil;
import com.fenrevan.finaassistant.widget.TransitionLayout;
import com.fenrevan.jinduoduo100.R;
import com.ui.visual.apply.bean.AttachmentResult;

import java.util.ArrayList;
import java.util.List;

public class MaterialActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String GET = "MaterialFragment.Get";
	private static final String GET1 = "MaterialFragment.Get1";

	private ToolBarUtil toolBarUtil;
	private ListView lv;
	
	public String productId;//产品ID
	public AttachmentResult attachmentResult;
	/**
	 * Set only when a single choose-one group was passed in; its presence switches type 1 from
	 * showing groups to showing that group's attachments.
	 */
	public AttachmentResult.MustChooseOne mustChooseOne;

	private List<Materials.Material> datas = new ArrayList<Materials.Material>();
	private MaterialAdapter adapter;
	private TransitionLayout transitionLayout;
	private int type;// 0-必备，1-可选一，2-其他。
	private String title;

	private List<AttachmentResult.Attachment> attachments = new ArrayList<AttachmentResult.Attachment>();
	private List<AttachmentResult.MustChooseOne> mustChooseOnes = new ArrayList<AttachmentResult.MustChooseOne>();

	private boolean isDataListOk = false;
	private boolean isAttachmentOk = false;

	private boolean isDataLoading = false;
	private boolean isAttachmentLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_product_material);
		initParamer();
		initView(); 

	}

	private void initParamer() {

		productId = getIntent().getStringExtra("ProductId");
		title = getIntent().getStringExtra("Title");
		type = getIntent().getIntExtra("Type", 0);

		// attachmentResult is read for every type except type 1 with a MustChooseOne extra, so
		// callers must pass it in all other cases.
		attachmentResult = (AttachmentResult) getIntent().getSerializableExtra("attachmentResult");
		mustChooseOne = (AttachmentResult.MustChooseOne) getIntent().getSerializableExtra("MustChooseOne");

		if(type==0){//必备
			attachments = attachmentResult.getResult().Must;
		} else if(type == 1){//可选一
			if(mustChooseOne == null){
				mustChooseOnes = attachmentResult.getResult().MustChooseOne;
			}else{
				// The group list is cleared so the adapter shows attachments instead of groups.
				mustChooseOnes = null;
				attachments = mustChooseOne.ClassType;
			}
		} else {//其他
			attachments = attachmentResult.getResult().NotRequired;
		}
		// Runs before initView, so the flags are set before the adapter is created.
		updateTemplate();
	}
	
	private void initView() {
		toolBarUtil = new ToolBarUtil(this);
		toolBarUtil.setToolBar(title,this);

		transitionLayout = (TransitionLayout) findViewById(R.id.transitionLayout);

		transitionLayout.showContent();
		lv = (ListView) findViewById(R.id.lv_product_material);
		lv.setFocusable(false);
		adapter = new MaterialAdapter(this, attachments,mustChooseOnes, type);
		lv.setAdapter(adapter);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		lv.setDivider(dw);
		lv.setDividerHeight(1);

		String emptyNote = "暂无产品材料";
		// In group mode the group list decides whether the screen is empty; in every other mode
		// the attachment list does.
		if (type == 1 && mustChooseOne == null) {
			if (mustChooseOnes.size() == 0) {
				transitionLayout.showEmpty(emptyNote);
			}
		} else {
			if (mustChooseOne != null) {
				emptyNote = "暂无产品材料";
			}
			if (attachments.size() == 0) {
				transitionLayout.showEmpty(emptyNote);
			}
		}


	}

	@Override
	public void onClick(View v) {
		// Every click routed here closes the screen.
		finish();
	}

	
		@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * 根据附件模板标记需要显示示例的附件
	 */
	private void updateTemplate(){
		// An attachment is flagged when one of its templates has an AttachmentClass equal to the
		// attachment's DisplayName and a FileType of 1. For example, attachment "A" with a
		// matching FileType 1 template gets isShowText true, while a matching FileType 2 template
		// leaves it false.
		if(attachments!=null&&attachments.size()>0){
			for(int i=0;i<attachments.size();i++){
				List<AttachmentResult.Template> template = attachments.get(i).AttachTemplate;
				for(int j=0;j<template.size();j++){
					if(template.get(j)!=null){
						if(StringUtil.isSame(template.get(j).AttachmentClass,attachments.get(i).DisplayName)){
							if( template.get(j).FileType == 1){
							attachments.get(i).isShowText = true;
							}
						}
					}
				}
			}
			
		}
	}

}
