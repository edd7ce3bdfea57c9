/*
 * Holds a status flag, code, message and a Result pairing a wallet total with a lucky-money id.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BursePark implements Serializable {
	public boolean Status;
	public String StatusCode;
	public String Message;
	public Result Result;

	@SuppressWarnings("serial")
	public class Result implements Serializable {
		public double TotalWalletAmount;
		public String PersonLuckyMoneyId;
	}
}
