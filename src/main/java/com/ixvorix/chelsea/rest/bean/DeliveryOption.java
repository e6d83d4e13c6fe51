/*
 * Holds one delivery option parsed from a JSON object: its id, description, delivery and
 * collection flags, a map from product id to discount price, and a list of integer timeslots. The
 * JSON constructor fills the fields in order through the setters; any parse error is logged and
 * stops parsing, leaving the remaining fields at their defaults.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DeliveryOption {
    private final static String TAG = "SCChelsea";

    private int id = 0;
    private String desc = "";
    private boolean delivery = false;
    /**
     * These defaults apply to the no-arg constructor and to any field not reached when parsing
     * fails; collection starts true.
     */
    private boolean collection = true;
    /**
     * Keyed by product id; the value is the discount price, or 0.00 when there is none.
     */
    private SparseArray<Double> products = new SparseArray<Double>();
    private ArrayList<Integer> timeslots = new ArrayList<Integer>();

    public DeliveryOption() {

    }

    /**
     * "id", "desc", "delivery" and "collection" are read without a has() check; a missing one
     * throws, which is caught, so products and timeslots stay empty.
     */
    public DeliveryOption(JsonObject deliveryOption) {
        try {
            setId(deliveryOption.get("id").getAsInt());
            setDesc(deliveryOption.get("desc").getAsString());
            // Only the integer 1 counts as true; 0, 2 or any other value gives false.
            setDelivery((deliveryOption.get("delivery").getAsInt() == 1) ? true : false);
            setCollection((deliveryOption.get("collection").getAsInt() == 1) ? true : false);

            if(deliveryOption.has("products")) {
                JsonArray itemArray = deliveryOption.getAsJsonArray("products");
                for(int i=0; i<itemArray.size(); i++) {
                    JsonObject jProduct = (JsonObject)itemArray.get(i);
                    // A missing key, JSON null and the string "null" in any case are treated alike
                    // and store 0.00; e.g. {"id":7,"discount_price":"2.50"} stores 7→2.5, while
                    // {"id":7,"discount_price":"NULL"} stores 7→0.0.
                    if(jProduct.has("discount_price") && !jProduct.get("discount_price").isJsonNull() && !"null".equalsIgnoreCase(jProduct.get("discount_price").getAsString())) {
                        // SparseArray.put replaces an existing key, so a repeated product id keeps
                        // its last price.
                        getProducts().put(jProduct.get("id").getAsInt(), jProduct.get("discount_price").getAsDouble());
                    } else {
                        getProducts().put(jProduct.get("id").getAsInt(), 0.00);
                    }
                }
            }

            if(deliveryOption.has("timeslots")) {
                JsonArray timeslots = deliveryOption.getAsJsonArray("timeslots");
                for(int i=0; i<timeslots.size(); i++) {
                    // Appended in array order; duplicates are kept.
                    this.timeslots.add(timeslots.get(i).getAsInt());
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "DeliveryOption: " + e.getMessage());
        }
    }

    @Override
    public String toString(){
        return this.desc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public SparseArray<Double> getProducts() {
        return products;
    }

    public void setProducts(SparseArray<Double> products) {
        this.products = products;
    }

    public ArrayList<Integer> getTimeslots() {
        return timeslots;
    }

    public void setTimeslots(ArrayList<Integer> timeslots) {
        this.timeslots = timeslots;
    }
}
