/*
 * Immutable pair of independent flags, sent and validEmail; both are booleans, so swapping the
 * constructor arguments compiles unnoticed.
 */
package com.ixvorix.chelsea.custom;

public class OrderReceipt {

    private final boolean sent;
    private final boolean validEmail;

    public OrderReceipt(boolean sent, boolean validEmail) {
        this.sent = sent;
        this.validEmail = validEmail;
    }

    public boolean isSent() {
        return sent;
    }

    public boolean isValidEmail() {
        return validEmail;
    }
}
