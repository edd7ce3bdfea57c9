/*
 * Province record with its name fields, a Type code and its list of Cities, each city tied back by
 * ProvinceId.
 */
package com.ui.visual.apply.bean;

import java.io.Serializable;
import java.util.List;

public class Scopes implements Serializable {
	public class Cities implements Serializable {
		public String CityId;
		public String CName;
		public String EnName;
		public String ProvinceId;
	}
	
	public String ProvinceId;
	public String CName;
	public String EnName;
	// 1代表市，2代表区
	public int Type;
	public List<Cities> Cities;
}
