/*
 * Serializable data holder with public fields for an approval status, two identifiers and two
 * boolean flags.
 */
package com.ui.visual.photooptimize.bean;

import java.io.Serializable;

/**
 * 首页上传标记位
 *
 */
public class HomeUploadDetailBean implements Serializable{
	public int ApproveStatus;
	public String CreditApplicationId;
	public String CustomerPersonInfoId;
	public boolean CanAddAttach;// 允许上传
	public boolean IsEnd;
}
