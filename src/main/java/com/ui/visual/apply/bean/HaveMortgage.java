/*
 * Response envelope whose Result holds the house, car and company flags.
 */
package com.ui.visual.apply.bean;

import java.io.Serializable;

public class HaveMortgage implements Serializable {

	public boolean Status;
	public String StatusCode;
	public String Message;
	public HaveMortgageResult Result;
	
}
