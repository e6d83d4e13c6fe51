/*
 * Binds a full product row in the cart. The super constructor fills the name and quantity fields,
 * then this one finds the unit-price and total TextViews, each of which must be present in the row
 * view.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class CartItemsAdapter$CartItemViewHolder_ViewBinding extends CartItemsAdapter$CartItemHolder_ViewBinding {
  private CartItemsAdapter.CartItemViewHolder target;

  public CartItemsAdapter$CartItemViewHolder_ViewBinding(CartItemsAdapter.CartItemViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.price = Utils.findRequiredViewAsType(source, R.id.tvPrPrice, "field 'price'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.tvPrTotal, "field 'total'", TextView.class);
  }

  @Override
  public void unbind() {
    CartItemsAdapter.CartItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This class keeps its own target reference separate from the base binding's, so each level
    // checks for a repeated unbind on its own.
    this.target = null;

    target.price = null;
    target.total = null;

    // Base fields are cleared after this class's own, the reverse of the constructor order.
    super.unbind();
  }
}
