package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class StadiumBlockSale {

    private static final String TAG = "SCChelsea";

    // Stores the block id
    private int blockId = 0;

    // Stores the venue id
    private int venueId = 0;

    // Stores if the block has delivery
    private boolean delivery = false;

    // Stores the products
    private ArrayList<Integer> products = new ArrayList<>();

    public StadiumBlockSale() {
    }

    // Constructor to use when receiving response from WS
    public StadiumBlockSale(JsonObject jBlockSale) {
        try {
            setBlockId(jBlockSale.get("block_id").getAsInt());
            setVenueId(jBlockSale.get("venue_id").getAsInt());
            if (jBlockSale.has("delivery")) {
                setDelivery("1".equals(jBlockSale.get("delivery").getAsString()));
            }
            if (jBlockSale.has("products")) {
                //Get products array
                JsonArray productsAux = jBlockSale.getAsJsonArray("products");
                for (int i = 0; i < productsAux.size(); i++) {
                    products.add(productsAux.get(i).getAsInt());
                }
            }
        } catch (NumberFormatException ne) {
            Log.e(TAG, "StadiumBlockSale: " + ne.getMessage());
        }
    }

    /**
     * @return the blockId
     */
    public int getBlockId() {
        return blockId;
    }

    /**
     * @param blockId the blockId to set
     */
    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    /**
     * @return the venueId
     */
    public int getVenueId() {
        return venueId;
    }

    /**
     * @param venueId the venueId to set
     */
    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    /**
     * @return the delivery
     */
    public boolean isDelivery() {
        return delivery;
    }

    /**
     * @param delivery the delivery to set
     */
    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    /**
     * @return the products
     */
    public ArrayList<Integer> getProducts() {
        return products;
    }

    /**
     * @param products the products to set
     */
    public void setProducts(ArrayList<Integer> products) {
        this.products = products;
    }
}
