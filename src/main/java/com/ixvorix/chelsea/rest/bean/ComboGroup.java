/*
 * Builds a combo group from a Gson object: an id, a name, a quantity and the list of
 * ComboGroupProduct entries it offers. Parsing failures are logged and leave the object partly
 * filled rather than thrown.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ComboGroup {
    private final static String TAG = "SCChelsea";

    private int id = 0;
    private String name = null;
    private int quantity = 0;
    private ArrayList<ComboGroupProduct> products = new ArrayList<ComboGroupProduct>();

    public ComboGroup() {

    }

    public ComboGroup(JsonObject comboGroup) {
        try {
            // The id is read as a string and then parsed, so both "12" and 12 in the JSON give 12.
            // A non-numeric value throws and stops all later fields from being read.
            setId(Integer.parseInt(comboGroup.get("id").getAsString()));
            setName(comboGroup.get("name").getAsString());
            setQuantity(comboGroup.get("qty").getAsInt());

            if(comboGroup.has("products")) {
                JsonArray itemArray = comboGroup.getAsJsonArray("products");
                for(int i=0; i<itemArray.size(); i++) {
                    // Products are appended to the list created with the field, so if a failure
                    // happens partway through, the items already parsed stay in the list.
                    getProducts().add(new ComboGroupProduct(itemArray.get(i).getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ComboGroup: " + e.getMessage());
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public ArrayList<ComboGroupProduct> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ComboGroupProduct> products) {
        this.products = products;
    }
}
