package com.ui.visual.apply.bean;

import java.io.Serializable;

/**
 * 车辆照片的model
 * 
 */
public class CarPhoto implements Serializable {

    // 照片归档ID
    public String CreditApplicationAttachmentId;
    // 征信申请ID
    public String CreditApplicationId;
    // 附件模板ID(为空时则参考附件类别来处理此附件)
    public String AttachmentType;
    // 附件类别
    public String AttachmentClass;
    // 附件创建/上传人
    public String UploadPerson;
    // 附件原文件名
    public String RawFileName;
    // 附件地址（相对地址,不带域名）
    public String FileUrl;
    // 附件文件名
    public String FileName;
    // 附件在传递过程中的MD5验证值（该字段如附件的二进制字节流为OSS文件内容则不需要传）
    public String PhotoMd5Hash;
    // 附件二进制字节流,使用Base64转码(该字段如附件的二进制字节流为WebServer产生的本地文件则不需要传)
    public String PhotoBytes;
    // 照片经度
    public String PhotoLongitude;
    // 照片纬度
    public String PhotoLatitude;
    // 地点
    public String PhotoAddress;
    // 精确度(单位米)
    public String PhotoRadius;
    // 照片GPS拍照时间(时间格式统一为北京时间时间戳,(0时区))
    public String PhotoTime;

    // 存放图片类型
    public int imageType;
    // 是否选择
    public boolean isSelect;


    /**
     * 新增图片时图片类型
     */
    public static final int SERVICEPHOTO = 1;//服务器图片

    /**
     * 新增图片时图片类型
     */
    public static final int LOCALPHOTO = 2;//本地图片

}
