/*
 * Holds one notification setting: a customer id, a notification type and an on/off status, each
 * readable and writable through a getter and setter.
 */
package com.ixvorix.chelsea.db;

public class NotificationBean {

	private String customerId;
    private String notifType;
    private boolean status;
    
	/**
	 * The no-argument form starts with no customer id, an empty type and the status switched on.
	 */
	public NotificationBean() {
		super();
		this.customerId = null;
		this.notifType = "";
		this.status = true;
	}
	
	public NotificationBean(String customerId, String notifType, boolean status) {
		this.customerId = customerId;
		this.notifType = notifType;
		this.status = status;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getNotifType() {
		return notifType;
	}
	public void setNotifType(String notifType) {
		this.notifType = notifType;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
}
