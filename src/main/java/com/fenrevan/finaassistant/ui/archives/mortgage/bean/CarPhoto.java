package com.fenrevan.finaassistant.ui.archives.mortgage.bean;

public class CarPhoto {

	 public String AttachmentType;//资料分类类型
	 public String AttachmentClass;//资料类型
	 public String FileUrl;//FileUrl
	 public String PhotoBytes;//照片二进制
	 public String RawFileName;//下载网路图片生成文件名
	 public String CreditApplicationId;//申请编号
	 public String CustomerPersonInfoId;//客户编号
	 public String FileName;//文件名
	 public String CreditApplicationAttachmentId;//申请附件Id
	 public String PhotoLongitude;//拍照时经度
	 public String PhotoLatitude;//拍照时纬度
	 public String PhotoAddress;//拍照时地址
	 public String PhotoTime;//拍照时间
	 public String UploadPerson;//提交人
	 public String PhotoRadius;//误差半径
	 public String PhotoMd5Hash;//图片MD5Hash值
	 public boolean isSelect;
	 
	 
	 /**
	  * Values for imageType. Nothing enforces them, and a new instance starts at 0, which is
	  * neither.
	  */
	 public static final int SERVICEPHOTO = 1;
	 public static final int LOCALPHOTO = 2;
	 
	 public int imageType;
}
