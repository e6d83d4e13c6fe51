/*
 * Holds one line of an order: product, quantity, price, currency and its place in a combo. The
 * JSON constructor fills these fields from a server item object and turns its two 0/1 flags into
 * booleans. The rest of the class is plain accessors.
 */
package com.ixvorix.chelsea.bean;

import android.util.Log;

import com.google.gson.JsonObject;

public class CartItem {

	private static final String TAG = "SCChelsea";
	
	private int orderId = 0;
	private int productId = 0;
	private String productName = null;
	private int qty = 0;
	private double price = 0.0D;
	/**
	 * Defaults to pounds; the JSON constructor never sets it, so it changes only through
	 * setCurrency.
	 */
	private String currency = "£";
	private boolean comboItem = false;
	private int parentItemId = 0;
	private boolean relatedItem = false;
	
	public CartItem() {}
	
	public CartItem(JsonObject jobj, int orderId) {
		// The setters run in sequence inside one try. A missing or wrongly typed key, such as no
		// "combo", is logged and stops parsing there. Fields parsed before it keep their values,
		// and that field and every later one keep their defaults.
		try {
			this.setOrderId(orderId);
			this.setProductId(jobj.get("id").getAsInt());
			this.setProductName(jobj.get("name").getAsString());
			this.setQty(jobj.get("qty").getAsInt());
			this.setPrice(jobj.get("price").getAsDouble());
			// Only exactly 1 counts as true; 0, 2 or any other number gives false.
			this.setComboItem(jobj.get("combo").getAsInt() == 1);
			this.setParentItemId(jobj.get("parent_id").getAsInt());
			this.setRelatedItem(jobj.get("related_item").getAsInt() == 1);
		} catch (Exception e) {
			Log.e(TAG, "CartItem: " + e.getMessage());
		}
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
    
    public boolean isComboItem() {
        return comboItem;
    }

    public void setComboItem(boolean comboItem) {
        this.comboItem = comboItem;
    }

    public int getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(int parentItemId) {
        this.parentItemId = parentItemId;
    }

    public boolean isRelatedItem() {
        return relatedItem;
    }

    public void setRelatedItem(boolean relatedItem) {
        this.relatedItem = relatedItem;
	}
}
