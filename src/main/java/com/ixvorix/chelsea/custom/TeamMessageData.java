/*
 * Immutable event carrying one message string set at construction.
 */
package com.ixvorix.chelsea.custom;

public class TeamMessageData {

    private final String message;

    public TeamMessageData(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
