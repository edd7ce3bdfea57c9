package com.ui.visual.apply.bean;

import java.io.Serializable;

/**
 * 是否有抵押物 是否需要抵押物（车、房）
 */
public class HaveMortgageResult implements Serializable {
	//是否有房
	public boolean createNeedMortgageHouse;
	//是否有车
	public boolean createNeedMortgageCar;



	//是否有公司
	public boolean createNeedCompany;
	
}
