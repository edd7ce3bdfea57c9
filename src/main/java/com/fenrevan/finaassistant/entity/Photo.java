/*
 * Serializable holder for one image, with public fields set directly by callers; isSelect and
 * isPressLong start false. imageType is a plain int, so nothing here restricts it to the constants
 * 1, 2 and 3.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * 图片实体类
 *
 */
public class Photo implements Serializable {
    // 声明常量
    public static final int LOCALPHOTO = 1;
    public static final int SERVICEPHOTO = 2;
    public static final int ERRORPHOTO = 3;

    public String photoName;
    public String PhotoAddress;
    //图片的id
    public String id;
    //图片类型
    public int imageType;
    //上传时间
    public String phtotoTime;
    //是否选中
    public boolean isSelect = false;

    public String RawURL;
    public String ThumbnailURL;
    public String UploadPerson;


    //是否长按
    public boolean isPressLong = false;
    // 经度
    public String longitude;
    // 纬度
    public String latitude;
    public String PhotoBytes;
}
