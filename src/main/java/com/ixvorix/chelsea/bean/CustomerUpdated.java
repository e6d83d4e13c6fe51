/*
 * Carries the outcome of a customer profile update: a success flag, an error message, the
 * resulting ProfileBean and the customer id. All are final, set once by the constructor.
 */
package com.ixvorix.chelsea.bean;

import com.ixvorix.chelsea.db.bean.ProfileBean;

public class CustomerUpdated {

	private final boolean updated;
	private final String error;
	private final ProfileBean profile;
	private final String customerId;

	public CustomerUpdated(boolean updated, String error, ProfileBean profile, String customerId) {
		this.updated = updated;
		this.error = error;
		this.profile = profile;
		this.customerId = customerId;
	}

	public boolean isUpdated() {
		return this.updated;
	}

	public String getError() {
		return this.error;
	}

	public ProfileBean getProfile() {
		return this.profile;
	}

	public String getCustomerId() {
		return this.customerId;
	}

}
