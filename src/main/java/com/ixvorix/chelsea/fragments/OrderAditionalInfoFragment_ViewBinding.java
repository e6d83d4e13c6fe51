/*
 * Connects an order-details fragment to the views in its inflated layout, so the fragment can use
 * its phone, note and seat-number inputs, its pay and cancel buttons and its pickup-time list by
 * field. The constructor fills every field from the layout in one pass, and unbind() later drops
 * all those references. unbind() may run only once per binding.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvorix.chelsea.R;

public class OrderAditionalInfoFragment_ViewBinding implements Unbinder {
  /**
   * Keeps the fragment so unbind() can clear its fields. Null means the bindings have already been
   * cleared.
   */
  private OrderAditionalInfoFragment target;

  /**
   * Searches source for each id. Each lookup fails at once if the id is missing or the view has
   * another type, and the quoted field name appears in that error.
   */
  public OrderAditionalInfoFragment_ViewBinding(OrderAditionalInfoFragment target, View source) {
    this.target = target;

    target.cvPhone = Utils.findRequiredViewAsType(source, R.id.cvPhone, "field 'cvPhone'", CardView.class);
    target.phoneWrapper = Utils.findRequiredViewAsType(source, R.id.phoneWrapper, "field 'phoneWrapper'", TextInputLayout.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", TextInputEditText.class);
    target.cvNote = Utils.findRequiredViewAsType(source, R.id.cvNote, "field 'cvNote'", CardView.class);
    target.noteWrapper = Utils.findRequiredViewAsType(source, R.id.noteWrapper, "field 'noteWrapper'", TextInputLayout.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.etNote, "field 'etNote'", TextInputEditText.class);
    target.cvSeatNumber = Utils.findRequiredViewAsType(source, R.id.cvSeatNumber, "field 'cvSeatNumber'", CardView.class);
    target.seatNumberWrapper = Utils.findRequiredViewAsType(source, R.id.seatNumberWrapper, "field 'seatNumberWrapper'", TextInputLayout.class);
    target.etSeatNumber = Utils.findRequiredViewAsType(source, R.id.etSeatNumber, "field 'etSeatNumber'", TextInputEditText.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btnPay, "field 'btnPay'", Button.class);
    // The field name differs from the layout id, so renaming either one must keep this pairing.
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancelOrder, "field 'btnCancel'", Button.class);
    target.tvPreKoPickupTimeTitle = Utils.findRequiredViewAsType(source, R.id.tvPreKoPickupTimeTitle, "field 'tvPreKoPickupTimeTitle'", TextView.class);
    target.cvPreKoPickupTime = Utils.findRequiredViewAsType(source, R.id.cvPreKoPickupTime, "field 'cvPreKoPickupTime'", CardView.class);
    target.rvPreKoPickupTime = Utils.findRequiredViewAsType(source, R.id.rvPreKoPickupTime, "field 'rvPreKoPickupTime'", RecyclerView.class);
    target.pbPreKOPickupTime = Utils.findRequiredViewAsType(source, R.id.pbPreKOPickupTime, "field 'pbPreKOPickupTime'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    OrderAditionalInfoFragment target = this.target;
    // A second unbind() throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the old view tree be released if the fragment outlives its view.
    // The fields stay null until a new binding is made.
    target.cvPhone = null;
    target.phoneWrapper = null;
    target.etPhone = null;
    target.cvNote = null;
    target.noteWrapper = null;
    target.etNote = null;
    target.cvSeatNumber = null;
    target.seatNumberWrapper = null;
    target.etSeatNumber = null;
    target.btnPay = null;
    target.btnCancel = null;
    target.tvPreKoPickupTimeTitle = null;
    target.cvPreKoPickupTime = null;
    target.rvPreKoPickupTime = null;
    target.pbPreKOPickupTime = null;
  }
}
