/*
 * Looks up the two views of a pickup-time row inside the given view and stores them in the
 * holder's fields, then clears those fields on unbind. The binding has to exist before the holder
 * reads its views, and unbind works only once.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class PreKOPickupTimesAdapter$PreKOPickupTimesViewHolder_ViewBinding implements Unbinder {
  private PreKOPickupTimesAdapter.PreKOPickupTimesViewHolder target;

  @UiThread
  public PreKOPickupTimesAdapter$PreKOPickupTimesViewHolder_ViewBinding(
      PreKOPickupTimesAdapter.PreKOPickupTimesViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from source or the view
    // has another type, so a layout mismatch shows up on construction.
    target.rlDeliveryItem = Utils.findRequiredViewAsType(source, R.id.rlDeliveryItem, "field 'rlDeliveryItem'", RelativeLayout.class);
    target.tvDelivery = Utils.findRequiredViewAsType(source, R.id.tvDelivery, "field 'tvDelivery'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreKOPickupTimesAdapter.PreKOPickupTimesViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding is released just once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlDeliveryItem = null;
    target.tvDelivery = null;
  }
}
