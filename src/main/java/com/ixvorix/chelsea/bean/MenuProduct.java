/*
 * Mutable menu item with an id, a name, a description, an image URL, a price and an oldPrice, each
 * with a plain getter and setter and no checks. Being Serializable lets it travel inside
 * MenuProductsData when that is serialized.
 */
package com.ixvorix.chelsea.bean;

import java.io.Serializable;

public class MenuProduct implements Serializable {

	private int id = 0;
	private String name = null;
	private String description = null;
	private String imageUrl = null;
	/**
	 * Both prices are doubles that stay 0.0 until set.
	 */
	private double price = 0.0D;
	private double oldPrice = 0.0D;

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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}
}
