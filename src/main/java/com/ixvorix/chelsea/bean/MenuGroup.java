/*
 * Mutable group of menu products with an id, a name and a quantity. getProducts returns the live
 * list, which starts empty, so callers add products to it directly.
 */
package com.ixvorix.chelsea.bean;

import java.util.ArrayList;
import java.util.List;

public class MenuGroup {

	private int id = 0;
	private String name = null;
	private int quantity = 0;
	private List<MenuProduct> products = new ArrayList<>();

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

	public List<MenuProduct> getProducts() {
		return products;
	}
}
