/*
 * Carries a status flag, code, message and a Result of type ResultData, and declares three more
 * inner types describing a referral fee record, a bank card validation and a deposit payment.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import java.io.Serializable;

/**
 * @ClassName: DrawalDetail
 * @Description:打款详情entity
 *
 */
@SuppressWarnings("serial")
public class DrawalDetail implements Serializable {

	public String Message;
	public boolean Status;
	public ResultData Result;
	public String StatusCode;

	/**
	 * ResultData declares no fields, so a Result instance holds nothing beyond its reference to
	 * the enclosing DrawalDetail.
	 */
	@SuppressWarnings("serial")
	public class ResultData implements Serializable {

	}

	@SuppressWarnings("serial")
	public class Referral implements Serializable {

		public String CustomerPersonFeeCollectionId;
		public String CustomerPersonInfoId;
		public String PersonName;
		public int ServiceType;
		public int ClientType;
		public int Period;
		public boolean IsFree;
		public String Memo;
		public double Cost;
		public String CreateTime;
		public String CreateUserId;

	}

	@SuppressWarnings("serial")
	public class Validate implements Serializable {

		public String ValidationToolBankCardId;
		public int ValidateType;
		public String CreateUserId;
		public String PersonName;
		public String BankCardNo;
		public String MobileNo;
		public String ValidateTime;
		public int ValidateResult;
		public String ValidateMemo;
		public String VoiceAuthUrl;
		public double Cost;
		public String CreateTime;

	}

	@SuppressWarnings("serial")
	public class Pay implements Serializable {

		public String DepositNote;
		public String DepositOrderId;
		/**
		 * Deposit_NO keeps an underscore, unlike the other field names, and DepositStatus is a
		 * String while DepositType is an int.
		 */
		public String Deposit_NO;
		public int DepositType;
		public String DepositUserId;
		public String DepositStatus;
		public String PaymentProviderTradeNo;
		public String PaymentProviderTradeTime;
		public String CreateTime;

	}
}
