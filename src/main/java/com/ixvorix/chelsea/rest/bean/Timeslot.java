/*
 * Builds a timeslot from JSON with a required id and optional message and ttl. An optional key
 * that is absent or JSON null keeps its default. A parse error is logged, and fields set before it
 * keep their values.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonObject;

public class Timeslot {
    private final static String TAG = "SCChelsea";

    private int id = 0;
    // Banner text; "" or "null" = none
    private String message = "";
    // Minutes until pre-ordering closes; < 0 = no countdown
    private int ttl = -1;

    public Timeslot(JsonObject timeslot) {
        try {
            // getAsInt accepts both 12 and "12". A missing id throws here, which leaves all three
            // fields at their defaults.
            id = timeslot.get("id").getAsInt();
            if (timeslot.has("message") && !timeslot.get("message").isJsonNull()) {
                message = timeslot.get("message").getAsString();
            }
            if (timeslot.has("ttl") && !timeslot.get("ttl").isJsonNull()) {
                ttl = timeslot.get("ttl").getAsInt();
            }
        } catch (Exception e) {
            Log.e(TAG, "Timeslot: " + e.getMessage());
        }
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getTtl() {
        return ttl;
    }
}
