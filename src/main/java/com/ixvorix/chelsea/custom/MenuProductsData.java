/*
 * Serializable wrapper that keeps the given MenuProduct list by reference, so later edits to that
 * list show through getItems.
 */
package com.ixvorix.chelsea.custom;

import com.ixvorix.chelsea.bean.MenuProduct;

import java.io.Serializable;
import java.util.List;

public class MenuProductsData implements Serializable {

    private final List<MenuProduct> items;

    public MenuProductsData(List<MenuProduct> items) {
        this.items = items;
    }

    public List<MenuProduct> getItems() {
        return items;
    }
}
