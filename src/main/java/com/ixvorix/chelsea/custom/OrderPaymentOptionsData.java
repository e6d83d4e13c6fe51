/*
 * Immutable pair of a success flag and an error text, both fixed at construction and read through
 * getters.
 */
package com.ixvorix.chelsea.custom;

public class OrderPaymentOptionsData {

    private final boolean result;
    private final String error;

    public OrderPaymentOptionsData(boolean result, String error) {
        this.result = result;
        this.error = error;
    }

    public boolean isResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
