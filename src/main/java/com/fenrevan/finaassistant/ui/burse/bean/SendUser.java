/*
 * Holds a page of users, each with a selection flag.
 */
package com.fenrevan.finaassistant.ui.burse.bean;

import com.fenrevan.finaassistant.entity.Page;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class SendUser implements Serializable {
	public List<Data> Data;
	public Page Paging;

	public static class Data implements Serializable {
		public boolean choice=false;

		
		public String UserId;
		public String UserName;
		public String UserType;
		public String PersonName;
		
		/**
		 * Data is static, so it needs no SendUser. choice starts false from its initializer, this
		 * constructor then overwrites it, and UserId, UserName and UserType stay null.
		 */
		public Data(boolean choice, String personName) {
			super();
			this.choice = choice;
			PersonName = personName;
		}
	}
}
