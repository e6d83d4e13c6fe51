/*
 * Pulls the header TextView out of the row view into the past-order header holder in the
 * constructor, and unbind nulls that field and this binding's target, which can happen only once.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class RestPastOrdersRVAdapter$PastOrderHeaderViewHolder_ViewBinding implements Unbinder {
  private RestPastOrdersRVAdapter.PastOrderHeaderViewHolder target;

  @UiThread
  public RestPastOrdersRVAdapter$PastOrderHeaderViewHolder_ViewBinding(
      RestPastOrdersRVAdapter.PastOrderHeaderViewHolder target, View source) {
    this.target = target;

    // The id tvOrderHeader and the field orderHeader differ; the quoted name is only the label
    // used in the error if the lookup fails.
    target.orderHeader = Utils.findRequiredViewAsType(source, R.id.tvOrderHeader, "field 'orderHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RestPastOrdersRVAdapter.PastOrderHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderHeader = null;
  }
}
