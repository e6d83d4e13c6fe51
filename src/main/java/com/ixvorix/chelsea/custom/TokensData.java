/*
 * Event value built in one of two shapes: a load notice with only loaded set, or an add or remove
 * notice with a product id and a RelativeLayout. Fields that the chosen constructor leaves out
 * keep their defaults, so new TokensData(true) reports add and remove false, productId 0 and view
 * null.
 */
package com.ixvorix.chelsea.custom;

import android.widget.RelativeLayout;

public class TokensData {

    private boolean loaded = false;
    private boolean add = false;
    private boolean remove = false;
    private int productId = 0;
    private RelativeLayout view = null;

    public TokensData(boolean loaded) {
        this.loaded = loaded;
    }

    public TokensData(boolean add, boolean remove, int productId, RelativeLayout view) {
        this.add = add;
        this.remove = remove;
        this.productId = productId;
        this.view = view;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isAdd() {
        return add;
    }

    public boolean isRemove() {
        return remove;
    }

    public int getProductId() {
        return productId;
    }

    public RelativeLayout getView() {
        return view;
    }
}
