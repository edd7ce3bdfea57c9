/*
 * Holds a status flag, code, message and the Result of a draw-cash comment; unlike the other
 * wrappers here, that field is named result in lower case.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SendRemark implements Serializable {
	public String StatusCode;
	public String Message;
	public boolean Status;
	public Result result;

	@SuppressWarnings("serial")
	public class Result implements Serializable {
		public String PersonDrawCashCommentId;
		public String PersonDrawCashApplicationId;
		public String UserId;
		public String CreateTime;
		public String Comment;
	}
}
