/*
 * Fills four view fields of a ProductCrossSaleFragment from the inflated layout at construction
 * and nulls them in unbind. The target field ties the two steps together: it is set when bound and
 * cleared on the first unbind, which lets the fragment drop view references once its views are
 * destroyed.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.ixvorix.chelsea.R;

public class ProductCrossSaleFragment_ViewBinding implements Unbinder {
  private ProductCrossSaleFragment target;

  public ProductCrossSaleFragment_ViewBinding(ProductCrossSaleFragment target, View source) {
    this.target = target;

    // The lookup throws, naming the field, if the id is absent or the view's type does not match.
    target.rvMain = Utils.findRequiredViewAsType(source, R.id.rvCrossGroup, "field 'rvMain'", RecyclerView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCrossCancel, "field 'btnCancel'", MaterialButton.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btnCrossConfirm, "field 'btnConfirm'", MaterialButton.class);
    target.tvCrossName = Utils.findRequiredViewAsType(source, R.id.tvCrossName, "field 'tvCrossName'", TextView.class);
  }

  @Override
  public void unbind() {
    ProductCrossSaleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so any later unbind call hits the check above and
    // throws.
    this.target = null;

    target.rvMain = null;
    target.btnCancel = null;
    target.btnConfirm = null;
    target.tvCrossName = null;
  }
}
