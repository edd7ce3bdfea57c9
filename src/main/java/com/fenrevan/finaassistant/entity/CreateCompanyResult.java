package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * Reply of creating a company: StatusCode "OK" on success, Data then holds the new company.
 */
public class CreateCompanyResult implements Serializable {

	private String StatusCode;
	private String Message;
	private CompanyData Data;

	public String getStatusCode() {
		return StatusCode;
	}

	public String getMessage() {
		return Message;
	}

	public CompanyData getData() {
		return Data;
	}

	public static class CompanyData implements Serializable {
		private String CustomerCompanyInfoId;
		private String CompanyName;

		public String getCustomerCompanyInfoId() {
			return CustomerCompanyInfoId;
		}

		public String getCompanyName() {
			return CompanyName;
		}
	}
}
