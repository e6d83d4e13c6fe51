/*
 * Immutable holder of a success flag, an error text and a SaveOrderBean, all three fixed by the
 * constructor and stored by reference.
 */
package com.ixvorix.chelsea.custom;

import com.ixvorix.chelsea.rest.bean.SaveOrderBean;

public class SaveOrderData {

    private final boolean result;
    private final String error;
    private final SaveOrderBean order;

    public SaveOrderData(boolean result, String error, SaveOrderBean order) {
        this.result = result;
        this.error = error;
        this.order = order;
    }

    public boolean isResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
