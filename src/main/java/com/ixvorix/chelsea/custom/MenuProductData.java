package com.ixvorix.chelsea.custom;

public class MenuProductData {

    // type: 1 added, 2 removed, 3 show info, 4 maximum items reached, 5 maximum per item reached
    private final int productId;
    private final int type;

    public MenuProductData(int productId, int type) {
        this.productId = productId;
        this.type = type;
    }

    public int getProductId() {
        return productId;
    }

    public int getType() {
        return type;
    }
}
