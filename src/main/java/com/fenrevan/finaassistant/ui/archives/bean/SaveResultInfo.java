package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * Reply of a company archive save: Result carries the ids the server gave the saved record.
 */
public class SaveResultInfo {
	public boolean Status;
	public String Message;
	public Result Result;

	public static class Result {
		public String CustomerCompanyInfoId;
		public String CompanyName;
		public String CustomerCompanyMemberFeeId;
		public String CustomerCompanyQualificationsInfoId;
	}
}
