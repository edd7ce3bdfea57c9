package com.fenrevan.finaassistant.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the robot's "complete the basic info" form. The rows come from R.array.RobotCondition,
 * one item per row, with fields separated by '|':
 *
 * <pre>
 * id|tableName|key|keyName|editType|unit|child1,child2,child3
 * </pre>
 *
 * id: the number the server lists in EvaluateResult.ResultContent.InputIds when the item is missing;
 * tableName: the section of EvaluateResult.FormData that holds the field (e.g. CreditPersonInfo);
 * key: the field name in that section; keyName: the label shown, by which RobotFormPresenter picks
 * the editor; editType: 0 = chosen from a picker or dialog, 1 = typed (checked by RegularCheck);
 * unit: text shown after the value, may be empty; children (may be left out): for an address row the
 * province, city and county field names that get the picked ids, for the industry row the field that
 * gets the industry id. Example: "3|CreditLivingInfo|HomeAddressProvince|申请人居住地址|0||
 * HomeAddressProvince,HomeAddressCity,HomeAddressDistrictCounty" (written on one line).
 */
public class RobotForm {
	private int id;
	private String tableName;
	private String key;
	private String keyName;
	private int editType;
	private String unit;
	private List<Addr> child = new ArrayList<Addr>();
	private String value;
	private String rowValue;

	public static List<RobotForm> getForms(String[] rows) {
		List<RobotForm> forms = new ArrayList<RobotForm>();
		for (String row : rows) {
			String[] cells = row.split("\\|", -1);
			RobotForm form = new RobotForm();
			form.id = Integer.parseInt(cells[0].trim());
			form.tableName = cells[1].trim();
			form.key = cells[2].trim();
			form.keyName = cells[3].trim();
			form.editType = Integer.parseInt(cells[4].trim());
			form.unit = cells.length > 5 ? cells[5].trim() : "";
			if (cells.length > 6) {
				for (String name : cells[6].split(",")) {
					if (name.trim().length() > 0) {
						form.child.add(new Addr(name.trim()));
					}
				}
			}
			forms.add(form);
		}
		return forms;
	}

	public int getId() {
		return id;
	}

	public String getTableName() {
		return tableName;
	}

	public String getKey() {
		return key;
	}

	public String getKeyName() {
		return keyName;
	}

	public int getEditType() {
		return editType;
	}

	public String getUnit() {
		return unit;
	}

	public List<Addr> getChild() {
		return child;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The value the row was built with, to tell whether it has been edited. */
	public String getRowValue() {
		return rowValue;
	}

	public void setRowValue(String rowValue) {
		this.rowValue = rowValue;
	}

	/**
	 * A field that a picker row fills with an id: name is the field, id the picked value.
	 */
	public static class Addr {
		private String name;
		private String id;

		public Addr(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
