/*
 * Holds a venue's name, location, logo URL and picture URL as strings that start empty. The
 * no-argument constructor leaves them empty. The JSON constructor requires name and fills the
 * others only when their key is present and not JSON null.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonObject;

public class Venue {
    private final static String TAG = "SCChelsea";

    private String name = "";
    // Where the venue is (e.g. its block / concourse)
    private String location = "";
    // Logo URL
    private String logo = "";
    // Picture URL, shown instead of the logo when present
    private String img = "";

    public Venue() {

    }

    public Venue(JsonObject venue) {
        try {
            // A missing name throws here and is logged, so location, logo and img stay empty even
            // when the JSON has them.
            name = venue.get("name").getAsString();
            if (venue.has("location") && !venue.get("location").isJsonNull()) {
                location = venue.get("location").getAsString();
            }
            if (venue.has("logo") && !venue.get("logo").isJsonNull()) {
                logo = venue.get("logo").getAsString();
            }
            if (venue.has("img") && !venue.get("img").isJsonNull()) {
                img = venue.get("img").getAsString();
            }
        } catch (Exception e) {
            Log.e(TAG, "Venue: " + e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getLogo() {
        return logo;
    }

    public String getImg() {
        return img;
    }
}
