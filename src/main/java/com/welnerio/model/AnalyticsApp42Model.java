/*
 * A plain mutable holder of one key and one value, both null until set, with no checks on what is
 * stored.
 */
package com.welnerio.model;

/**
 * One property (key and value) of an App42 analytics event.
 */
public class AnalyticsApp42Model {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
