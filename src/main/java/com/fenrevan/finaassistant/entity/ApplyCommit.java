/*
 * Response to submitting an application for approval: the Status, Message and StatusCode envelope,
 * with an int Result code.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class ApplyCommit implements Serializable{
	public boolean Status ;
	public int Result ;// -9: 没有维护合作银行 -2：申请单不存在，-1：申请单已经被提交过，0：失败，1：恭喜您，【产品名称】已成功提交到基金公司
	public String Message ;
	public String StatusCode ;
	
	public class OperateResult implements Serializable{	
		public int ApproveStatus ;//申请单最新的审批状态，
	}
}
