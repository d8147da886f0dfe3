/*
 * Holds one email address string from a user's entry, and it may be null.
 */
package com.ralnoro.hyperic.security.sasserver.pojo;

public class EmailAddress {

	private String value;

	public EmailAddress(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
