/*
 * Immutable event value with one mapLoaded flag, set once at construction.
 */
package com.ixvorix.chelsea.custom;

public class MapData {

    private final boolean mapLoaded;

    public MapData(boolean mapLoaded) {
        this.mapLoaded = mapLoaded;
    }

    public boolean isMapLoaded() {
        return mapLoaded;
    }
}
