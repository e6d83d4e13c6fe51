/*
 * Builds a Product from a Gson object for cross-sale use, reading id, name, price and image, plus
 * image_url when that key is present. Errors are logged and leave the remaining fields as the
 * Product constructor set them.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonObject;

public class CrossSaleProduct extends Product {

    public CrossSaleProduct() {

    }

    public CrossSaleProduct(JsonObject product) {
        super();
        try {
            setId(Integer.parseInt(product.get("id").getAsString()));
            setName(product.get("name").getAsString());
            setPrice(product.get("price").getAsDouble());
            setImage(product.get("image").getAsString());

            if(product.has("image_url") && product.get("image_url").getAsString() != null) {
                setImageUrl(product.get("image_url").getAsString());
            }

        } catch (Exception e) {
            Log.e("SCChelsea", "CrossSaleProduct: " + e.getMessage());
        }
    }
}
