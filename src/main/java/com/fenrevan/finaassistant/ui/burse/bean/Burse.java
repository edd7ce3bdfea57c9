/*
 * Holds a status flag, status code, message and a Result with wallet fields, read through getters;
 * nothing here assigns the private fields, so they stay false, null or 0.0 unless filled
 * reflectively or by deserialization.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import java.io.Serializable;

/**
 * @ClassName: Burse
 * @Description:钱包entity
 *
 */
@SuppressWarnings("serial")
public class Burse implements Serializable {
	private boolean Status;
	private String StatusCode;
	private String Message;
	private Result Result;

	public boolean isStatus() {
		return Status;
	}

	public String getStatusCode() {
		return StatusCode;
	}

	public String getMessage() {
		return Message;
	}

	public Result getResult() {
		return Result;
	}

	/**
	 * Result is an inner class, so it is bound to an enclosing Burse, and serializing a Result
	 * also writes that Burse.
	 */
	@SuppressWarnings("serial")
	public class Result implements Serializable {
		private String PersonWalletId;
		private String UserId;
		private double TotalWalletAmount;
		private String WalletType;

		public double getTotalWalletAmount() {
			return TotalWalletAmount;
		}

		public String getWalletType() {
			return WalletType;
		}

		public String getPersonWalletId() {
			return PersonWalletId;
		}

		@Override
		public String toString() {
			return "Result [PersonWalletId=" + PersonWalletId + ", UserId="
					+ UserId + ", TotalWalletAmount=" + TotalWalletAmount
					+ ", WalletType=" + WalletType + "]";
		}
	}
}
