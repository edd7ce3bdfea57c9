/*
 * Paged list of re-upload notices: each PatchItem names the notice and the attachment and
 * application it concerns, its state and type codes, who created and handled it and when, plus the
 * original file's URL and name.
 */
package com.ui.visual.apply.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

public class Patch implements Serializable{

	public List<PatchItem> Data;
	public Page Paging;

	public class PatchItem implements Serializable {
		//返回对象属性说明
		public String CreditApplicationAttachmentReattachNoticeId;
		public String CreditApplicationAttachmentId;
		public String CreditApplicationId;
		public String AttachmentClass;
		public int ReattachState;//补录状态：1未补录 2已补录 3已撤销
		public int ReattachType;//补录类型：1企业质检任务 2分控发起补录 3CRM系统主动发起补录
		public String Comment;//补录内容
		public String CreateUserId;//创建人Id
		public String CreatePersonName;//补录内容描述人
		public String CreateDateTime;//创建补录时间
		public String OperateUserId;//操作人Id
		public String OperatePersonName;//操作人姓名
		public String OperateDateTime;//操作时间
		public String OriginalFileUrl;
		public String OriginalRawFileName;//原文件名
	}
}
