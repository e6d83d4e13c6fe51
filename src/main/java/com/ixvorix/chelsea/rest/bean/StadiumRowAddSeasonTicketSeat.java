package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonObject;

public class StadiumRowAddSeasonTicketSeat {

    private static final String TAG = "SCChelsea";

    // Stores the row id
    private int id = 0;

    // Stores the row name
    private String name = null;

    // Constructor to use when receiving response from WS
    public StadiumRowAddSeasonTicketSeat(JsonObject jRow) {
        try {
            id = Integer.parseInt(jRow.get("id").getAsString());
            name = jRow.get("name").getAsString();
        } catch (Exception ne) {
            Log.e(TAG, "StadiumRow: " + ne.getMessage());
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
