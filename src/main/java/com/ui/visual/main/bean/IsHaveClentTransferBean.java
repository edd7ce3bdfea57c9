/*
 * Serializable response wrapper whose Result carries a credit count and a list of applications,
 * each with an application id, an agent person name and an agent company name; here StatusCode is
 * a String.
 */
package com.ui.visual.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IsHaveClentTransferBean implements Serializable{
	public IsHaveClentTransferInfo Result;
	public boolean Status;
	public String StatusCode;
	public String Message;

	public class IsHaveClentTransferInfo implements Serializable{
		public int CreditCount;
		public ArrayList<IsHaveClentTransferItemInfo> Applications;
	}

	public class IsHaveClentTransferItemInfo implements Serializable{
		public String ApplicationId;
		public String AgentPersonName;
		public String AgentCompanyName;
	}
}
