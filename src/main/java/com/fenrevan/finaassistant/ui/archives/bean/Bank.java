package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * A bank of the server's bank list.
 */
public class Bank {
	public String BankId;
	public String BankName;
}
