/*
 * Exposes a status code, message and one Data through getters only; no code here assigns the
 * private fields, so they stay null or 0.0 unless filled reflectively.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LMResult implements Serializable{
	private Data Data;
	private String Message;
	private String StatusCode;

	public String getStatusCode() {
		return StatusCode;
	}

	public String getMessage() {
		return Message;
	}

	public Data getData() {
		return Data;
	}

	/**
	 * Data is an inner class, so each one is tied to the LMResult that holds it.
	 */
	public class Data implements Serializable {
		private String PersonLuckyMoneyId;
		private double SnatchedMoney;
		private double Bonus;
		private double SharedMoney;

		public String getPersonLuckyMoneyId() {
			return PersonLuckyMoneyId;
		}

		public double getSnatchedMoney() {
			return SnatchedMoney;
		}

		public double getBonus() {
			return Bonus;
		}

		public double getSharedMoney() {
			return SharedMoney;
		}

	}
}
