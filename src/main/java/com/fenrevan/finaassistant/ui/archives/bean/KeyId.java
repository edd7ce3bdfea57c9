package com.fenrevan.finaassistant.ui.archives.bean;

/**
 * A name and its id, as listed by the address picker.
 */
public class KeyId {
	private String key;
	private String id;

	public KeyId(String key, String id) {
		this.key = key;
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public String getId() {
		return id;
	}
}
