/*
 * Carries the outcome of a customer login: a success flag, an error message, the contact details
 * and the customer id. The constructor sets them, and the class exposes only getters.
 */
package com.ixvorix.chelsea.bean;

public class CustomerLogin {

	private boolean logedIn;
	private String error;
	private UserContact contact;
	private String customerId;
	
	public CustomerLogin(boolean logedIn, String error, UserContact contact, String customerId) {
		this.logedIn = logedIn;
		this.error = error;
		this.contact = contact;
		this.customerId = customerId;
	}

	public boolean isLogedIn() {
		return logedIn;
	}

	public String getError() {
		return error;
	}

	public UserContact getContact() {
		return contact;
	}

	public String getCustomerId() {
		return customerId;
	}
	
}
