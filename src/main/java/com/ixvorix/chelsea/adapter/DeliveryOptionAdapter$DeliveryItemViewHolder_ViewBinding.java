/*
 * Binds a delivery-option row into DeliveryItemViewHolder: the container RelativeLayout and the
 * delivery label TextView are looked up by id in the source view, and each must exist with that
 * type. unbind drops the target and then nulls both fields, so the holder no longer references the
 * views, and calling unbind a second time throws.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class DeliveryOptionAdapter$DeliveryItemViewHolder_ViewBinding implements Unbinder {
  private DeliveryOptionAdapter.DeliveryItemViewHolder target;

  public DeliveryOptionAdapter$DeliveryItemViewHolder_ViewBinding(DeliveryOptionAdapter.DeliveryItemViewHolder target,
      View source) {
    this.target = target;

    target.rlDeliveryItem = Utils.findRequiredViewAsType(source, R.id.rlDeliveryItem, "field 'rlDeliveryItem'", RelativeLayout.class);
    target.tvDelivery = Utils.findRequiredViewAsType(source, R.id.tvDelivery, "field 'tvDelivery'", TextView.class);
  }

  @Override
  public void unbind() {
    DeliveryOptionAdapter.DeliveryItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlDeliveryItem = null;
    target.tvDelivery = null;
  }
}
