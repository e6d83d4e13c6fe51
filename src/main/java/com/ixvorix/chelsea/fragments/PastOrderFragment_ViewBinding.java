/*
 * Binds four view fields of PastOrderFragment to views looked up by id in the given root view, and
 * clears them again on unbind. The constructor must run before the fragment touches those fields.
 * Unbind works only once, because it nulls its stored target and a second call throws.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.ixvorix.chelsea.R;

public class PastOrderFragment_ViewBinding implements Unbinder {
  private PastOrderFragment target;

  public PastOrderFragment_ViewBinding(PastOrderFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source view or the view is not
    // of the given class; the quoted field name is used in that error message.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.past_orders_swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.rvOrders = Utils.findRequiredViewAsType(source, R.id.rvPastOrders, "field 'rvOrders'", RecyclerView.class);
    target.btnBrowse = Utils.findRequiredViewAsType(source, R.id.btnPOMenuBrowse, "field 'btnBrowse'", MaterialButton.class);
    target.clEmpty = Utils.findRequiredViewAsType(source, R.id.clNoOrders, "field 'clEmpty'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    PastOrderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.rvOrders = null;
    target.btnBrowse = null;
    target.clEmpty = null;
  }
}
