/*
 * Serializable response wrapper whose Result carries a customer person id plus living and work
 * province and city strings, next to status, code and message.
 */
package com.ui.visual.main.bean;

import java.io.Serializable;

public class IsHaveAdressBean implements Serializable{
	public IsHaveAdressInfo Result;
	public boolean Status;
	public String StatusCode;
	public String Message;

	public class IsHaveAdressInfo implements Serializable{
		public String CustomerPersonInfoId;
		public String LivingProvince;
		public String LivingCity;
		public String WorkProvince;
		public String WorkCity;

	}
}
