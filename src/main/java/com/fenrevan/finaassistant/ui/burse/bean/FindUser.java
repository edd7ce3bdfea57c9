/*
 * Wraps a status flag, code and message around one SendUser.Data, the same type SendUser lists in
 * pages.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import java.io.Serializable;

/**
 * @ClassName: FindUser
 * @Description:检索用户entity
 *
 */
@SuppressWarnings("serial")
public class FindUser implements Serializable {
	public boolean Status;
	public String StatusCode;
	public String Message;
	public SendUser.Data Result;
}
