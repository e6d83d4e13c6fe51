/*
 * ButterKnife Unbinder for StripePaymentFragment. It finds three TextViews by id and stores them
 * as tvOrderNumber, tvOrderAmount and tvStatus, and unbind sets all three back to null.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class StripePaymentFragment_ViewBinding implements Unbinder {
  private StripePaymentFragment target;

  public StripePaymentFragment_ViewBinding(StripePaymentFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when its id is missing from the layout or is not a
    // TextView.
    target.tvOrderNumber = Utils.findRequiredViewAsType(source, R.id.tvPaymentOrderNumber, "field 'tvOrderNumber'", TextView.class);
    target.tvOrderAmount = Utils.findRequiredViewAsType(source, R.id.tvPaymentOrderAmount, "field 'tvOrderAmount'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvPaymentStatus, "field 'tvStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    StripePaymentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind fails at the check above.
    this.target = null;

    target.tvOrderNumber = null;
    target.tvOrderAmount = null;
    target.tvStatus = null;
  }
}
