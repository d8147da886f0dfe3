/*
 * Holds one phone number string from a user's entry, and it may be null.
 */
package com.ralnoro.hyperic.security.sasserver.pojo;

public class PhoneNumber {

	private String value;

	public PhoneNumber(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
