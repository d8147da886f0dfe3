/*
 * Carries one remote user as built by UserDetailServiceProvider. The constructor stores the arrays
 * and list it is given, and the getters return those same references, so any change made through
 * them shows in the User.
 */
package com.ralnoro.hyperic.security.sasserver.pojo;

import java.util.List;

/**
 * A user of the remote user service; a field it does not send stays null.
 */
public class User {

	private String id;
	private String name;
	private EmailAddress[] emailAddresses;
	private PhoneNumber[] phoneNumbers;
	/**
	 * Group names in the order the remote service sent them, or null when the reply had no groups.
	 */
	private List<String> groups;

	public User(String id, String name, EmailAddress[] emailAddresses,
			PhoneNumber[] phoneNumbers, List<String> groups) {
		this.id = id;
		this.name = name;
		this.emailAddresses = emailAddresses;
		this.phoneNumbers = phoneNumbers;
		this.groups = groups;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public EmailAddress[] getEmailAddresses() {
		return emailAddresses;
	}

	public PhoneNumber[] getPhoneNumbers() {
		return phoneNumbers;
	}

	public List<String> getGroups() {
		return groups;
	}
}
