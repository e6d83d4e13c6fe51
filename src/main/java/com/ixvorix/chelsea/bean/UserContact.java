/*
 * Mutable holder for a contact ID and an email address, both null until set.
 */
package com.ixvorix.chelsea.bean;

public class UserContact {

	private String contactID = null;
	private String emailAddress = null;

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
