/*
 * Binds the product-name and quantity TextViews of a cart row into a CartItemHolder by id, and
 * clears them again on unbind. The other cart-row bindings extend this class: they call this
 * constructor first and this unbind last.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class CartItemsAdapter$CartItemHolder_ViewBinding implements Unbinder {
  private CartItemsAdapter.CartItemHolder target;

  public CartItemsAdapter$CartItemHolder_ViewBinding(CartItemsAdapter.CartItemHolder target,
      View source) {
    this.target = target;

    target.productName = Utils.findRequiredViewAsType(source, R.id.tvProductName, "field 'productName'", TextView.class);
    target.qty = Utils.findRequiredViewAsType(source, R.id.tvPrQty, "field 'qty'", TextView.class);
  }

  @Override
  public void unbind() {
    CartItemsAdapter.CartItemHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productName = null;
    target.qty = null;
  }
}
