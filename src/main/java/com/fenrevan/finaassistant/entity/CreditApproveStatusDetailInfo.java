/*
 * One step in an application's approval history: status and its display name, time, record type,
 * note, and the company and people involved.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

public class CreditApproveStatusDetailInfo implements Serializable {

	public String DisplayName ;
	public String ApproveStatus ;
	public String ApproveTime ;
	public int ApproveRecordType ;
	public String Note ;
	public String CompanyName ;
	public String PersonName ;
	public String UserName ;
	public String ApproveStatusName ;
}
