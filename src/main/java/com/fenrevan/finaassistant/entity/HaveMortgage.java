/*
 * Product creation requirements: the three flags that CreateApplicationInfo reads by hand from the
 * same Status and Result keys into its param.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class HaveMortgage implements Serializable {

	public String StatusCode ;
	public HaveMortgageResult Result ;
	public String Message ;
	public boolean Status ;
	
	public class HaveMortgageResult {	
		public boolean createNeedCompany ;
		public boolean createNeedMortgageCar ;
		public boolean createNeedMortgageHouse ;
	}
}
