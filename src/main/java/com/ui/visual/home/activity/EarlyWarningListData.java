/*
 * Plain Serializable record that Gson fills, field by field, from one element of the warning list
 * reply; Score starts at 0.0.
 */
package com.ui.visual.home.activity;

import java.io.Serializable;

public class EarlyWarningListData implements Serializable {

    public String BlacksDetailsId;//预警详情Id
    public String CustomerPersonInfoId;//客户Id
    public String HitResultItem;//预警分类
    public String HitTargetName;//预警对象
    public String HitResultDesc;//预警级别描述
    public int HitResult;//预警级别
    public int HitTargetType;//预警对象类型
    public String LastUpdateTime;//上次更新时间
    public String EndDateTime;//解除预警时间
    public String BlacksCode;//预警编码
    public double Score = 0.0;
}
