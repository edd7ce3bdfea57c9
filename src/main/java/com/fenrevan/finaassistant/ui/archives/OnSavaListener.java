/*
 * Declares one callback, onSavaClick, taking no arguments and returning nothing.
 */
package com.fenrevan.finaassistant.ui.archives;

public interface OnSavaListener {
	public void onSavaClick();
}
