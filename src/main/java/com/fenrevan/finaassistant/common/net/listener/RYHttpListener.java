/*
 * Callback for a login carrying devMac, or a permission-refused message.
 */
package com.fenrevan.finaassistant.common.net.listener;

public interface RYHttpListener {
	void onLogin(String devMac);

	void noPermission(String msg);
}
