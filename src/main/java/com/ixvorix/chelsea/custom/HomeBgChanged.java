/*
 * Immutable event value with one changed flag, set once at construction.
 */
package com.ixvorix.chelsea.custom;

public class HomeBgChanged {

    private final boolean changed;

    public HomeBgChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }
}
