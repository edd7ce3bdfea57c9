package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * Completion of a customer's archive. CompleteRate is a fraction (0.5 = 50%).
 */
public class RelateInfo implements Serializable {
	public double CompleteRate;

	/**
	 * Completion of one company archive section (TableName is the section's table).
	 */
	public static class RelateCompanyItem implements Serializable {
		public String TableName;
		public double CompleteRate;
		public int CountRequiredTotal;
		public int CountFieldCompleted;
	}
}
