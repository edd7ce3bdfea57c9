/*
 * Serializable holder for one selectable verification item, carrying its price, discount rate and
 * whether it is selected.
 */
package com.ui.visual.warning.bean;

import java.io.Serializable;

public class SelectSearchItemActivityBean implements Serializable {
    public String ValidationToolTypeId;
    public String name;
    public double money;
    public boolean isSelect;
    public int secondType;
    public double DiscountRate;//服务扣率
}
