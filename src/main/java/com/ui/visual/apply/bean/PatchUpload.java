/*
 * Upload payload for a file sent against a re-upload notice, tying the application, attachment and
 * notice ids to the file's name, URL, uploader, hash, bytes, and the photo's location and time.
 */
package com.ui.visual.apply.bean;

import java.io.Serializable;

public class PatchUpload implements Serializable {

	
	public String CreditApplicationId;
	
	public String CreditApplicationAttachmentId;

	public String CreditApplicationAttachmentReattachNoticeId;

	/**
	 * An int here, while CarPhoto keeps AttachmentType as a String.
	 */
	public int AttachmentType;

	public String AttachmentClass;

	public String FileName;// 带路径

	public String FileUrl;// 存OSS,不带路径
	// yyyy-MM-dd HH:mm:ss
	public String UploadTime;

	public String UploadPerson;// 当前用户的性名

	public String RawFileName;// 附件原文件名称

	public String PhotoMd5Hash;

	public String PhotoLongitude;// 照片经度

	public String PhotoLatitude;// 照片纬度

	public String PhotoAddress;// 地点

	public String PhotoRadius;// 精确度(单位米)

	public String PhotoTime;// yyyy-MM-dd HH:mm:ss

	public String PhotoBytes;

	public boolean IsAppUpload;
	
}
