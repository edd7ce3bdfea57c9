package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * Result of checking whether an application is ready: one flag per part.
 */
public class InfoCheck implements Serializable {

	public static class InfoCheckResult implements Serializable {
		public CheckItems InfoCheckResult;
	}

	public static class CheckItems implements Serializable {
		public boolean RelProduct;// 签约信息
		public boolean CustomerInfo;// 客户信息
		public boolean CreditApplication;// 申请信息
		public boolean Attachment;// 材料/照片
	}
}
