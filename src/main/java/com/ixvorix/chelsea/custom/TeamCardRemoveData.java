/*
 * Immutable result holding a single success flag set at construction.
 */
package com.ixvorix.chelsea.custom;

public class TeamCardRemoveData {

    private final boolean result;

    public TeamCardRemoveData(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
