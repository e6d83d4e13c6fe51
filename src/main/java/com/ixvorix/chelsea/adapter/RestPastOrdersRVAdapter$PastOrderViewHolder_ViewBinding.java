/*
 * Wires a past-order row: the constructor finds eleven views in the row and stores them in the
 * holder's fields, nine as TextView and two as ImageView. unbind nulls the same eleven fields
 * along with the target, so both lists must change together when a field is added or removed.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class RestPastOrdersRVAdapter$PastOrderViewHolder_ViewBinding implements Unbinder {
  private RestPastOrdersRVAdapter.PastOrderViewHolder target;

  @UiThread
  public RestPastOrdersRVAdapter$PastOrderViewHolder_ViewBinding(
      RestPastOrdersRVAdapter.PastOrderViewHolder target, View source) {
    this.target = target;

    // Ids and field names need not match; for example tvOrderTotal fills amount and
    // tvPickupDelivery fills delivery, and the quoted string only labels the error.
    target.orderNumber = Utils.findRequiredViewAsType(source, R.id.tvOrderNumber, "field 'orderNumber'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.tvOrderTotal, "field 'amount'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.tvOrderDate, "field 'date'", TextView.class);
    target.section = Utils.findRequiredViewAsType(source, R.id.tvSectionName, "field 'section'", TextView.class);
    target.venue = Utils.findRequiredViewAsType(source, R.id.tvVenueName, "field 'venue'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.tvOrderStatus, "field 'status'", TextView.class);
    // qr and email are looked up as ImageView, so the layout must hold image views under ivQRCode
    // and ivOEmail or the lookup throws.
    target.qr = Utils.findRequiredViewAsType(source, R.id.ivQRCode, "field 'qr'", ImageView.class);
    target.delivery = Utils.findRequiredViewAsType(source, R.id.tvPickupDelivery, "field 'delivery'", TextView.class);
    target.deliveryType = Utils.findRequiredViewAsType(source, R.id.tvDeliveryType, "field 'deliveryType'", TextView.class);
    target.tvPickupTime = Utils.findRequiredViewAsType(source, R.id.tvPickupTime, "field 'tvPickupTime'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.ivOEmail, "field 'email'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local first lets the field be cleared before the holder's views, so a later
    // call hits the null check.
    RestPastOrdersRVAdapter.PastOrderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field leaves the holder with no reference to the row's views.
    target.orderNumber = null;
    target.amount = null;
    target.date = null;
    target.section = null;
    target.venue = null;
    target.status = null;
    target.qr = null;
    target.delivery = null;
    target.deliveryType = null;
    target.tvPickupTime = null;
    target.email = null;
  }
}
