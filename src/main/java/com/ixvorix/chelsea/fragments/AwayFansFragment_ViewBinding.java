/*
 * Connects an AwayFansFragment's view fields to views in a layout and later disconnects them. The
 * constructor finds each view by resource id under the source view and stores it in the matching
 * field of the target. unbind clears those same fields and drops the target reference. unbind
 * works only once per binding; a second call throws.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvorix.chelsea.R;

public class AwayFansFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null value means the bindings are already
   * cleared.
   */
  private AwayFansFragment target;

  @UiThread
  public AwayFansFragment_ViewBinding(AwayFansFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing under source or the view is not the given
    // class; the quoted field name is used in that error message.
    target.tvAwayFansMessage = Utils.findRequiredViewAsType(source, R.id.tvAwayFansMessage, "field 'tvAwayFansMessage'", TextView.class);
    target.tilSeatAddSeasonTicketSeat = Utils.findRequiredViewAsType(source, R.id.tilSeatAddSeasonTicketSeat, "field 'tilSeatAddSeasonTicketSeat'", TextInputLayout.class);
    target.etSeatAddSeasonTicketSeat = Utils.findRequiredViewAsType(source, R.id.etSeatAddSeasonTicketSeat, "field 'etSeatAddSeasonTicketSeat'", EditText.class);
    target.btnCancelAddSeasonTicketSeat = Utils.findRequiredViewAsType(source, R.id.btnCancelAddSeasonTicketSeat, "field 'btnCancelAddSeasonTicketSeat'", MaterialButton.class);
    target.btnSetSeatAddSeasonTicketSeat = Utils.findRequiredViewAsType(source, R.id.btnSetSeatAddSeasonTicketSeat, "field 'btnSetSeatAddSeasonTicketSeat'", MaterialButton.class);
    target.rlAddSeasonTicketSeatButtons = Utils.findRequiredViewAsType(source, R.id.rlAddSeasonTicketSeatButtons, "field 'rlAddSeasonTicketSeatButtons'", RelativeLayout.class);
    target.rlAddMatchTicketSeatButtons = Utils.findRequiredViewAsType(source, R.id.rlAddMatchTicketSeatButtons, "field 'rlAddMatchTicketSeatButtons'", RelativeLayout.class);
    target.btnSetSeat = Utils.findRequiredViewAsType(source, R.id.btnSetSeat, "field 'btnSetSeat'", MaterialButton.class);
    target.rvSection = Utils.findRequiredViewAsType(source, R.id.rvSection, "field 'rvSection'", RecyclerView.class);
    target.rvRow = Utils.findRequiredViewAsType(source, R.id.rvRow, "field 'rvRow'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AwayFansFragment target = this.target;
    // A repeated unbind call fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer references the fragment.
    this.target = null;

    // Nulling each field lets the views be released while the fragment object stays alive.
    target.tvAwayFansMessage = null;
    target.tilSeatAddSeasonTicketSeat = null;
    target.etSeatAddSeasonTicketSeat = null;
    target.btnCancelAddSeasonTicketSeat = null;
    target.btnSetSeatAddSeasonTicketSeat = null;
    target.rlAddSeasonTicketSeatButtons = null;
    target.rlAddMatchTicketSeatButtons = null;
    target.btnSetSeat = null;
    target.rvSection = null;
    target.rvRow = null;
  }
}
