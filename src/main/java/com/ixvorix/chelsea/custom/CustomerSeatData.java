/*
 * Immutable holder for a success flag, an error text and a seat position given as section id and
 * name, row id and name, and seat number; every value is fixed at construction.
 */
package com.ixvorix.chelsea.custom;

public class CustomerSeatData {

    private final boolean result;
    private final String error;
    private final int seatSectionId;
    private final String seatSectionName;
    private final int seatRowId;
    private final String seatRowName;
    private final int seatNumber;

    /**
     * Arguments follow field order, and seatRowId and seatNumber are both int, so swapping them
     * compiles unnoticed.
     */
    public CustomerSeatData(boolean result, String error, int seatSectionId, String seatSectionName, int seatRowId, String seatRowName, int seatNumber) {
        this.result = result;
        this.error = error;
        this.seatSectionId = seatSectionId;
        this.seatSectionName = seatSectionName;
        this.seatRowId = seatRowId;
        this.seatRowName = seatRowName;
        this.seatNumber = seatNumber;
    }

    public boolean isResult() {
        return result;
    }

    public String getSeatSectionName() {
        return seatSectionName;
    }

    public String getSeatRowName() {
        return seatRowName;
    }

    public int getSeatNumber() {
        return seatNumber;
    }
}
