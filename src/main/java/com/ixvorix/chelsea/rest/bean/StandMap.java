/*
 * A name with its VenueMap list; getVenues returns the field itself, which is empty by default.
 */
package com.ixvorix.chelsea.rest.bean;

import java.util.ArrayList;

public class StandMap {

    private String name = "";
    private ArrayList<VenueMap> venues = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<VenueMap> getVenues() {
        return venues;
    }
}
