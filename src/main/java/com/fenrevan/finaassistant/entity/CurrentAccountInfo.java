/*
 * Profile of the current account: name, gender, ID card, contact details, and three flags for
 * services it has opened.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class CurrentAccountInfo implements Serializable {

	public String PersonName ;
	public String Gender ;
	public String IDCard ;
	public String Email ;
	public String PhoneNumber ;
	public boolean IsInExpertService ;// 是否开通融房通
	public boolean IsInRongCatService ;// 是否开通融猫通
	public boolean IsLoanSuccessfullyMode ;// 是否开通保成模式
}
