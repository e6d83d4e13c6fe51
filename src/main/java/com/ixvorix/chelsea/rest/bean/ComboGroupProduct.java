/*
 * Reads one combo-group product from JSON. id and name are required; description, image and
 * image_url are optional. Any parse failure is logged, not thrown, so fields set before the
 * failure keep their values and the rest keep their defaults.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonObject;

public class ComboGroupProduct {
    private final static String TAG = "SCChelsea";

    private int id = 0;
    private String name = null;
    private String description = null;
    private String image = null;
    private String imageUrl = null;

    public ComboGroupProduct(JsonObject product) {
        try {
            // id is read as a string and then parsed, so 7 and "7" both give 7. A missing id or a
            // value like "7a" throws, which leaves every field at its default.
            id = Integer.parseInt(product.get("id").getAsString());
            name = product.get("name").getAsString();
            // An absent key and a JSON null both leave description null.
            if (product.has("description") && !product.get("description").isJsonNull()) {
                description = product.get("description").getAsString();
            }
            if (product.has("image") && !product.get("image").isJsonNull()) {
                image = product.get("image").getAsString();
            }
            if (product.has("image_url") && !product.get("image_url").isJsonNull()) {
                imageUrl = product.get("image_url").getAsString();
            }
        } catch (Exception e) {
            Log.e(TAG, "ComboGroupProduct: " + e.getMessage());
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
