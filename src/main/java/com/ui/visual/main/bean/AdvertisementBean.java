package com.ui.visual.main.bean;

import java.io.Serializable;

/**
 * Plain data holder with public fields and no defaults, so unset strings stay null.
 */
public class AdvertisementBean implements Serializable{
	public String AdName;// 广告显示的标题
	public int AdType;// 广告的类型
	public String HrefUrl;// 广告对应的URL
	public int OrderIndex;// 广告排列
	public String PicUrl;// 广告图片
	public int ShowPositionType;// 广告显示位置
}
