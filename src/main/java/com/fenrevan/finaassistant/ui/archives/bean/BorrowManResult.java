package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * Reply of a co-borrower/guarantor save; Result is the saved person as the server holds it.
 */
public class BorrowManResult {
	public boolean Status;
	public String Message;
	public PersonalBorrowMan Result;
}
