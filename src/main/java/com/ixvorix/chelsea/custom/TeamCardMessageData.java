/*
 * Immutable result holding a success flag, an error text and a message string, all fixed at
 * construction and read through getters.
 */
package com.ixvorix.chelsea.custom;

public class TeamCardMessageData {

    private final boolean result;
    private final String error;
    private final String message;

    public TeamCardMessageData(boolean result, String error, String message) {
        this.result = result;
        this.error = error;
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
