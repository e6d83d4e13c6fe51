/*
 * Models one menu product built from a JSON object: core fields, flags, token count, combo groups,
 * cross-sell products and settings, and tags. Parsing runs top to bottom inside a single try, so
 * the first missing or mistyped required key aborts it, keeping values already set and defaults
 * for the rest; the error is only logged. Nested arrays become ComboGroup and CrossSaleProduct
 * objects by passing each element's JSON object to their constructors.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Product {
    private final static String TAG = "SCChelsea";

    private int id = 0;
    private String name = null;
    private double price = 0.00;
    private int prepTime = 0;
    private String image = null;
    private String imageUrl = null;
    private String description = null;
    /**
     * Fixed value: no setter exists and the JSON is never read for it.
     */
    private String currency = "£";
    private boolean alcohol = false;
    private int tokenCount = 0;
    private boolean comboProduct = false;
    private ArrayList<ComboGroup> comboProducts = new ArrayList<ComboGroup>();
    private ArrayList<CrossSaleProduct> crossSaleProducts = new ArrayList<CrossSaleProduct>();
    private ArrayList<String> tags = new ArrayList<String>();
    private String crossSaleTitle = "";
    private String crossSaleQuestion = "";
    /**
     * Both limits stay -1 when cross_sell_setup or the matching key is absent.
     */
    private int crossSaleMaxItems = -1;
    private int crossSaleMaxPerItem = -1;

    public Product() {

    }

    /**
     * "id", "Product_Name", "price", "prep_time", "product_Image", "combo" and "alcohol" are read
     * without a has() check, so each must be present and non-null or parsing stops at that key.
     */
    public Product(JsonObject product) {
        try {
            // Read as a string and then parsed, so both 42 and "42" yield 42; a non-numeric value
            // such as "a1" throws NumberFormatException and leaves every field at its default.
            setId(Integer.parseInt(product.get("id").getAsString()));
            setName(product.get("Product_Name").getAsString());
            setPrice(product.get("price").getAsDouble());
            setPrepTime(product.get("prep_time").getAsInt());
            setImage(product.get("product_Image").getAsString());

            // Optional: an absent key or JSON null leaves description, and below imageUrl, as
            // null.
            if(product.has("description") && !product.get("description").isJsonNull()) {
                setDescription(product.get("description").getAsString());
            }

            if(product.has("image_url") && !product.get("image_url").isJsonNull()) {
                setImageUrl(product.get("image_url").getAsString());
            }

            // Only the integer 1 means true, for both combo and alcohol.
            setComboProduct((product.get("combo").getAsInt() == 1) ? true : false);
            setAlcohol((product.get("alcohol").getAsInt() == 1) ? true : false);

            // A missing key keeps tokenCount at 0; a present JSON null throws and ends parsing.
            if(product.has("token_count")) {
                setTokenCount(product.get("token_count").getAsInt());
            }

            // Each element must be an object; groups are added in array order.
            if(product.has("combo_data")) {
                JsonArray comboData = product.getAsJsonArray("combo_data");
                for(int i=0; i<comboData.size(); i++) {
                    getComboProducts().add(new ComboGroup(comboData.get(i).getAsJsonObject()));
                }
            }

            // The size check needs the value to be an array: a JSON null here throws, which skips
            // the cross-sell setup and tags; an empty array adds nothing.
            if(product.has("cross_sell_products") && product.get("cross_sell_products").getAsJsonArray().size() > 0) {
                JsonArray crossSaleProducts = product.getAsJsonArray("cross_sell_products");
                for(int i=0; i<crossSaleProducts.size(); i++) {
                    getCrossSaleProducts().add(new CrossSaleProduct(crossSaleProducts.get(i).getAsJsonObject()));
                }
            }

            // Each setup key is optional on its own; e.g. {"title":"Add a drink","max_items":2}
            // sets the title and max items to 2, leaving the question "" and max per item -1.
            if(product.has("cross_sell_setup") && !product.get("cross_sell_setup").isJsonNull()) {
                JsonObject crossSellSetup = product.getAsJsonObject("cross_sell_setup");
                if(crossSellSetup.has("title")) {
                    setCrossSaleTitle(crossSellSetup.get("title").getAsString());
                }

                if(crossSellSetup.has("question")) {
                    setCrossSaleQuestion(crossSellSetup.get("question").getAsString());
                }

                if(crossSellSetup.has("max_items")) {
                    setCrossSaleMaxItems(crossSellSetup.get("max_items").getAsInt());
                }

                if(crossSellSetup.has("max_per_item")) {
                    setCrossSaleMaxPerItem(crossSellSetup.get("max_per_item").getAsInt());
                }
            }

            // Tags are read last, so any earlier parse failure leaves this list empty.
            if(product.has("tags")) {
                JsonArray tagsArray = product.getAsJsonArray("tags");
                for(int i=0; i<tagsArray.size(); i++) {
                    this.tags.add(tagsArray.get(i).getAsString());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Product: " + e.getMessage());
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPrepTime() {
        return prepTime;
    }

    public void setPrepTime(int prepTime) {
        this.prepTime = prepTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isComboProduct() {
        return comboProduct;
    }

    public void setComboProduct(boolean comboProduct) {
        this.comboProduct = comboProduct;
    }

    /**
     * Getters return the live lists, so a caller that modifies one changes this product.
     */
    public ArrayList<ComboGroup> getComboProducts() {
        return comboProducts;
    }

    public void setComboProducts(ArrayList<ComboGroup> comboProducts) {
        this.comboProducts = comboProducts;
    }

    public ArrayList<CrossSaleProduct> getCrossSaleProducts() {
        return crossSaleProducts;
    }

    public void setCrossSaleProducts(ArrayList<CrossSaleProduct> crossSaleProducts) {
        this.crossSaleProducts = crossSaleProducts;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public void setAlcohol(boolean alcohol) {
        this.alcohol = alcohol;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getTokenCount() {
        return tokenCount;
    }

    public void setTokenCount(int tokenCount) {
        this.tokenCount = tokenCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCrossSaleTitle() {
        return crossSaleTitle;
    }

    public void setCrossSaleTitle(String crossSaleTitle) {
        this.crossSaleTitle = crossSaleTitle;
    }

    public String getCrossSaleQuestion() {
        return crossSaleQuestion;
    }

    public void setCrossSaleQuestion(String crossSaleQuestion) {
        this.crossSaleQuestion = crossSaleQuestion;
    }

    public int getCrossSaleMaxItems() {
        return crossSaleMaxItems;
    }

    public void setCrossSaleMaxItems(int crossSaleMaxItems) {
        this.crossSaleMaxItems = crossSaleMaxItems;
    }

    public int getCrossSaleMaxPerItem() {
        return crossSaleMaxPerItem;
    }

    public void setCrossSaleMaxPerItem(int crossSaleMaxPerItem) {
        this.crossSaleMaxPerItem = crossSaleMaxPerItem;
    }
}
