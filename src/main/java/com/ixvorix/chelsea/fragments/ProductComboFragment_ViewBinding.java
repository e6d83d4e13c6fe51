/*
 * Copies four required views from an inflated layout into the fields of a ProductComboFragment
 * when constructed, then clears those fields on unbind so the fragment keeps no view references
 * after its views go away. The constructor and unbind share the target field, which unbind reads
 * once and then empties.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.ixvorix.chelsea.R;

public class ProductComboFragment_ViewBinding implements Unbinder {
  private ProductComboFragment target;

  public ProductComboFragment_ViewBinding(ProductComboFragment target, View source) {
    this.target = target;

    // The lookup throws if the layout lacks this id or the view has another type, so a mismatched
    // layout fails here rather than later.
    target.rvMain = Utils.findRequiredViewAsType(source, R.id.rvComboGroup, "field 'rvMain'", RecyclerView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnComboCancel, "field 'btnCancel'", MaterialButton.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btnComboConfirm, "field 'btnConfirm'", MaterialButton.class);
    target.tvComboName = Utils.findRequiredViewAsType(source, R.id.tvComboName, "field 'tvComboName'", TextView.class);
  }

  @Override
  public void unbind() {
    ProductComboFragment target = this.target;
    // Each binding can be unbound once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMain = null;
    target.btnCancel = null;
    target.btnConfirm = null;
    target.tvComboName = null;
  }
}
