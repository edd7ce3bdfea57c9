package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;

/**
 * A bank as listed and returned by SearchBankActivity; sortLetters is the upper-case first
 * letter of the name's pinyin ("#" when it is not a letter).
 */
public class SearchBack implements Serializable {
	public String BankId;
	public String BankName;
	public String sortLetters;
}
