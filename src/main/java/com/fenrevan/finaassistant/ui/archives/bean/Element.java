package com.fenrevan.finaassistant.ui.archives.bean;

import java.util.List;

/**
 * One row of an archive form: key is the bean field name, keyName the label shown, value the
 * current (edited) text and rawValue the text it was loaded with, so a change can be told by
 * comparing the two. Address rows hold their province/city/county ids as three child elements.
 */
public class Element {
	private String key;
	private String keyName;
	private String value;
	private String rawValue;
	/** Set from the configuration template; rows whose fieldName stays empty are dropped. */
	private String fieldName;
	private boolean flagRequired;
	private List<Element> childEle;

	public Element() {
	}

	public Element(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public Element(String key, String keyName, String value) {
		this.key = key;
		this.keyName = keyName;
		this.value = value;
	}

	public Element(String key, String keyName, String value, String rawValue) {
		this.key = key;
		this.keyName = keyName;
		this.value = value;
		this.rawValue = rawValue;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isFlagRequired() {
		return flagRequired;
	}

	public void setFlagRequired(boolean flagRequired) {
		this.flagRequired = flagRequired;
	}

	public List<Element> getChildEle() {
		return childEle;
	}

	public void setChildEle(List<Element> childEle) {
		this.childEle = childEle;
	}
}
