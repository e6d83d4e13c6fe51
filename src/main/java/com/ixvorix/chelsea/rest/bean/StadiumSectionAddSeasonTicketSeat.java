package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class StadiumSectionAddSeasonTicketSeat {

    private static final String TAG = "SCChelsea";

    // Stores the section id
    private int id = 0;

    // Stores the section name
    private String name = null;

    // Stores the section rows list
    private ArrayList<StadiumRowAddSeasonTicketSeat> rows = null;

    public StadiumSectionAddSeasonTicketSeat() {
        super();
    }

    // Constructor to use when receiving response from WS
    public StadiumSectionAddSeasonTicketSeat(JsonObject jSection) {
        // Errors are only logged, so fields read before the failure stay set and later ones keep
        // their defaults.
        try {
            // The id is parsed from its string form; a non-numeric value throws here and is caught
            // below.
            setId(Integer.parseInt(jSection.get("id").getAsString()));
            setName(jSection.get("name").getAsString());
            if (jSection.has("rows")) {
                //Get rows array
                JsonArray jRows = jSection.getAsJsonArray("rows");

                // If the "rows" key is absent, rows stays null rather than becoming an empty list.
                rows = new ArrayList<StadiumRowAddSeasonTicketSeat>();
                for (int i = 0; i < jRows.size(); i++) {
                    rows.add(new StadiumRowAddSeasonTicketSeat((JsonObject) jRows.get(i)));
                }
            }
        } catch (Exception ne) {
            Log.e(TAG, "StadiumSection: " + ne.getMessage());
        }
    }

    /**
     * @return the name
     */
    @Override
    public String toString() {
        // Returns null if name was never set.
        return name;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the rows
     */
    public ArrayList<StadiumRowAddSeasonTicketSeat> getRows() {
        return rows;
    }

    /**
     * @param rows the rows to set
     */
    public void setRows(ArrayList<StadiumRowAddSeasonTicketSeat> rows) {
        this.rows = rows;
    }

}
