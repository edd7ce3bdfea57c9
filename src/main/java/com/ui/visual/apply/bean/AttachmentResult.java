/*
 * Response listing the attachments an application needs: Result splits them into required,
 * optional and must-choose-one groups, each group holding Attachment entries that may carry
 * Template files. Fields are private with getters only, so values come from deserialization.
 */
package com.ui.visual.apply.bean;

import java.io.Serializable;
import java.util.List;

public class AttachmentResult implements Serializable {
	private boolean Status;
	private String StatusCode;
	private String Message;
	private Result Result;

	public boolean isStatus() {
		return Status;
	}

	public String getStatusCode() {
		return StatusCode;
	}

	public String getMessage() {
		return Message;
	}

	public Result getResult() {
		return Result;
	}

	/**
	 * Attachment is an inner class, so each call creates a new empty one bound to this result.
	 */
	public AttachmentResult.Attachment getAttachment() {
		return new Attachment();
	}

	public class Result implements Serializable {
		public List<Attachment> Must;// 附件列表
		public List<Attachment> NotRequired;// 非必须
		public List<MustChooseOne> MustChooseOne;// 必选其一
	}

	public class MustChooseOne implements Serializable {
		public String GroupId;// 组Id
		public String GroupName; // 组名称
		public String ChosenConfigId;// 已选中的必选其一类别
		public List<Attachment> ClassType;// 附件列表
		public int Itemselected = -1;// 选中的项 -1未选中0第一项1第二项
	}

	public class Attachment implements Serializable {
		public String ConfigId;// 附件ID
		public String ConfigFundproductAttachmentGroupId;// 产品必选其一的分组ID
		public boolean IsMust;// 是否必选
		public String AttachmentType;// 附件类型
		public String DisplayName;// 显示名称
		public String DisplayDescription;// 描述信息
		public String ExampleUrl;// 示样图地址
		public List<Template> AttachTemplate;// 附件模板列表

		public int FileCount;// 总张数
		public int UploadCount;// 上传张数
		public boolean CanAdd;// 是否显示添加图片按钮
		public boolean IsSelected;// 是否选中

		public boolean isShowText = false;// 是否显示图片描述

		public int ColorIndex = -1;// 颜色索引
	}

	public class Template implements Serializable {
		public String FundProductApplicationAttachTemplateId;// 附件模板ID
		public String FundProductId;// 申请产品ID
		public String FileName;// 附件原文件名称
		public String FileUrl;// 附件地址
		public String AttachmentClass;// 附件分类名称
		public int FileType; // 图片文件类型 5 图片 ； 6 pdf文件； 7 office 文件
		public String Note;
		/**
		 * Local choice state, false until the client sets it.
		 */
		public boolean isSelect = false;// 是否选中

		public String UploadTime;// 上传时间
		public String UploadPerson;// 上传人

		// 获取附件地址的后缀（含"."），无后缀时返回空串
		public String getType() {
			String type = "";
			if (FileUrl != null && FileUrl.length() > 0) {
				// lastIndexOf scans the whole URL, so "a/b.pdf" gives ".pdf" and "a/b." gives ".".
				int index = FileUrl.lastIndexOf(".");
				if (index >= 0) {
					type = FileUrl.substring(index, FileUrl.length());
				}
			}
			return type;
		}

	}

}
