/*
 * Serializable form template: a list of fields, each naming its table and field and whether the
 * field is required.
 */
package com.fenrevan.finaassistant.ui.archives.bean;

import java.io.Serializable;
import java.util.List;

public class Template implements Serializable{
	/**
	 * No initializer and no setter, so it stays null until filled by other means; getFields
	 * returns this same list.
	 */
	private List<Field> Fields;

	public List<Field> getFields() {
		return Fields;
	}
	/**
	 * Inner (non-static) class, so each Field is tied to an enclosing Template instance. toString
	 * prints only the field name and required flag, leaving out TableName.
	 */
	public class Field implements Serializable{
		private String TableName;
		private String FieldName;
		private boolean FlagRequired;
		@Override
		public String toString() {
			return "Field [FieldName=" + FieldName + ", FlagRequired="
					+ FlagRequired + "]";
		}
		public String getTableName() {
			return TableName;
		}
		public void setTableName(String tableName) {
			TableName = tableName;
		}
		public String getFieldName() {
			return FieldName;
		}
		public void setFieldName(String fieldName) {
			FieldName = fieldName;
		}
		public boolean isFlagRequired() {
			return FlagRequired;
		}
		public void setFlagRequired(boolean flagRequired) {
			FlagRequired = flagRequired;
		}
		
	}

}
