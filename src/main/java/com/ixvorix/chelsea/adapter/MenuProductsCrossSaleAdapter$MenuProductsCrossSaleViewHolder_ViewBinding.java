/*
 * Looks up seven view fields of a cross-sale menu product view holder by id in a given root view,
 * then clears them again on unbind. The constructor fills the holder's fields, and unbind may run
 * only once after it.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class MenuProductsCrossSaleAdapter$MenuProductsCrossSaleViewHolder_ViewBinding implements Unbinder {
  private MenuProductsCrossSaleAdapter.MenuProductsCrossSaleViewHolder target;

  public MenuProductsCrossSaleAdapter$MenuProductsCrossSaleViewHolder_ViewBinding(
      MenuProductsCrossSaleAdapter.MenuProductsCrossSaleViewHolder target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from source or the view is not of the given class,
    // and the quoted field name appears in that error.
    target.ivProduct = Utils.findRequiredViewAsType(source, R.id.ivProduct, "field 'ivProduct'", ImageView.class);
    target.tvProductName = Utils.findRequiredViewAsType(source, R.id.tvProductName, "field 'tvProductName'", TextView.class);
    target.ivProductInfo = Utils.findRequiredViewAsType(source, R.id.ivProductInfo, "field 'ivProductInfo'", ImageView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    // This field's name differs from its id (ivRemoveProduct), so renaming either one means
    // updating this line.
    target.ivProductRemove = Utils.findRequiredViewAsType(source, R.id.ivRemoveProduct, "field 'ivProductRemove'", ImageView.class);
    target.tvProductCount = Utils.findRequiredViewAsType(source, R.id.tvProductCount, "field 'tvProductCount'", TextView.class);
    target.clItem = Utils.findRequiredViewAsType(source, R.id.clItem, "field 'clItem'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MenuProductsCrossSaleAdapter.MenuProductsCrossSaleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call hit the exception above.
    this.target = null;

    target.ivProduct = null;
    target.tvProductName = null;
    target.ivProductInfo = null;
    target.tvPrice = null;
    target.ivProductRemove = null;
    target.tvProductCount = null;
    target.clItem = null;
  }
}
