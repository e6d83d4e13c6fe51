/*
 * Immutable result holding a success flag, an error text and an int balance, all fixed at
 * construction and read through getters.
 */
package com.ixvorix.chelsea.custom;

public class TeamCardBalanceData {

    private final boolean result;
    private final String error;
    private final int balance;

    public TeamCardBalanceData(boolean result, String error, int balance) {
        this.result = result;
        this.error = error;
        this.balance = balance;
    }

    public boolean isResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public int getBalance() {
        return balance;
    }
}
