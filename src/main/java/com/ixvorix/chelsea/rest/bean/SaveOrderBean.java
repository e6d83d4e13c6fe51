/*
 * Holds the outcome of saving an order: a success flag, the order's id, number, amount and type,
 * plus payment details kept beside the hasStripe, hasCfcRewards and hasFiserv flags. Each field
 * starts at a non-null default (false, 0, 0.0 or an empty string), so a reader of a partly filled
 * bean gets defaults rather than null. Every value is read and written only through plain getters
 * and setters that store exactly what they are given, with no validation or cross-field checks.
 */
package com.ixvorix.chelsea.rest.bean;

import com.ixvorix.chelsea.fragments.StripePaymentFragment;

public class SaveOrderBean {

    /**
     * Starts false, so a bean that is never filled in reads as a failed save.
     */
    private boolean success = false;
    /**
     * Stays 0 until setOrderId is called, so 0 cannot be told apart from an unset id.
     */
    private int orderId = 0;
    private String orderNumber = "";
    private double orderAmount = 0.0;
    /**
     * The three has* flags are independent booleans, and nothing here keeps them mutually
     * exclusive. Setting a flag to false does not clear the card or customer fields that sit
     * beside it.
     */
    private boolean hasStripe = false;
    private String stripeCustomer = "";
    private String card_brand = "";
    private String card_last4 = "";
    private String stripe_card_number_masked = "";
    private boolean hasCfcRewards = false;
    private String card_number = "";
    private String card_number_masked = "";
    /**
     * Held apart from orderAmount, and the setters enforce no relation between the two values.
     */
    private double points_to_pay = 0.0;
    private boolean hasFiserv = false;

    /**
     * Taken from the payment fragment's constant when the bean is built, so an order type that is
     * never set reads as a shopping order rather than 0. setOrderType accepts any int.
     */
    private int orderType = StripePaymentFragment.SHOPPING_ORDER;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public boolean isHasStripe() {
        return hasStripe;
    }

    public void setHasStripe(boolean hasStripe) {
        this.hasStripe = hasStripe;
    }

    public String getStripeCustomer() {
        return stripeCustomer;
    }

    public void setStripeCustomer(String stripeCustomer) {
        this.stripeCustomer = stripeCustomer;
    }

    public String getCard_brand() {
        return card_brand;
    }

    public void setCard_brand(String card_brand) {
        this.card_brand = card_brand;
    }

    public String getCard_last4() {
        return card_last4;
    }

    public void setCard_last4(String card_last4) {
        this.card_last4 = card_last4;
    }

    public String getStripe_card_number_masked() {
        return stripe_card_number_masked;
    }

    public void setStripe_card_number_masked(String stripe_card_number_masked) {
        this.stripe_card_number_masked = stripe_card_number_masked;
    }

    public boolean isHasCfcRewards() {
        return hasCfcRewards;
    }

    public void setHasCfcRewards(boolean hasCfcRewards) {
        this.hasCfcRewards = hasCfcRewards;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getCard_number_masked() {
        return card_number_masked;
    }

    public void setCard_number_masked(String card_number_masked) {
        this.card_number_masked = card_number_masked;
    }

    public double getPoints_to_pay() {
        return points_to_pay;
    }

    public void setPoints_to_pay(double points_to_pay) {
        this.points_to_pay = points_to_pay;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public boolean isHasFiserv() {
        return hasFiserv;
    }

    public void setHasFiserv(boolean hasFiserv) {
        this.hasFiserv = hasFiserv;
    }
}
