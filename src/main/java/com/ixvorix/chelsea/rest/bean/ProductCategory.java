/*
 * Builds a product category from a Gson object, taking its name from the "Description" key and its
 * image from "imageUrl". Each entry of an optional products array becomes a Product. Any parse
 * error is logged and stops filling at that point.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ProductCategory {
    private final static String TAG = "SCChelsea";

    private int id = 0;
    private String name = null;
    private String image = null;
    private ArrayList<Product> products = new ArrayList<Product>();

    public ProductCategory() {

    }

    public ProductCategory(JsonObject category) {
        try {
            // The id must be a numeric string or a number; otherwise parseInt throws and name,
            // image and products are all left at their defaults.
            setId(Integer.parseInt(category.get("id").getAsString()));
            setName(category.get("Description").getAsString());
            setImage(category.get("imageUrl").getAsString());
            if(category.has("products")) {
                JsonArray productsArray = category.getAsJsonArray("products");
                for(int i=0; i<productsArray.size(); i++) {
                    // Each array element must be a JSON object; a non-object throws, keeping only
                    // the products added before it.
                    getProducts().add(new Product(productsArray.get(i).getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ProductCategory: " + e.getMessage());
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }
}
