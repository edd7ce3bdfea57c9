/*
 * Pairs a text field with a clear button. The button empties the field, and after each edit the
 * button is shown only while the field is focused and not empty.
 */
package com.fenrevan.finaassistant.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * 输入框的清空按钮：输入框有焦点且有内容时显示，点击清空内容
 */
public class EditTextUtil implements TextWatcher {
	private final EditText editText;
	private final ImageButton clearButton;

	/**
	 * The constructor wires only the button. Visibility updates run only once this object has been
	 * added to the field as a TextWatcher.
	 */
	public EditTextUtil(EditText editText, ImageButton clearButton) {
		this.editText = editText;
		this.clearButton = clearButton;
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged on an attached watcher, which then
				// hides the button.
				EditTextUtil.this.editText.setText("");
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// GONE means the hidden button takes no room in the layout.
		clearButton.setVisibility(editText.hasFocus() && s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
