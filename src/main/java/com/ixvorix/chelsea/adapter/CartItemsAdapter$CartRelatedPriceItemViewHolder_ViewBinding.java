/*
 * Binds a related-item row that shows a price. The base binding supplies the name and quantity
 * fields, and this one adds only the total TextView, because that row layout has no unit-price
 * view.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class CartItemsAdapter$CartRelatedPriceItemViewHolder_ViewBinding extends CartItemsAdapter$CartItemHolder_ViewBinding {
  private CartItemsAdapter.CartRelatedPriceItemViewHolder target;

  public CartItemsAdapter$CartRelatedPriceItemViewHolder_ViewBinding(CartItemsAdapter.CartRelatedPriceItemViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.total = Utils.findRequiredViewAsType(source, R.id.tvPrTotal, "field 'total'", TextView.class);
  }

  @Override
  public void unbind() {
    CartItemsAdapter.CartRelatedPriceItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.total = null;

    // Clears the base name and quantity fields after the total, and the base binding makes its own
    // repeated-unbind check.
    super.unbind();
  }
}
