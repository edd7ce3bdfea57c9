/*
 * Mutable holder that pairs one form field's name, key and required flag with its EditText and
 * entered text.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import android.widget.EditText;

public class BorrowText {

	public boolean isMust;
	public String name;
	public EditText textView;
	public String key;
	public String content;
	public boolean isfail;
	public String before;
}
