/*
 * Binds an EatDrinkFragment to its layout. The constructor looks up each required view under
 * source by id, checks its class and assigns it to the matching fragment field. unbind() sets
 * every one of those same fields back to null. No click listeners are attached, so this binding
 * holds no view references of its own, only the target fragment. The constructor must complete
 * before the fragment uses these fields, and unbind() may be called once per binding.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.ixvorix.chelsea.R;

public class EatDrinkFragment_ViewBinding implements Unbinder {
  /**
   * This is the binding's only state. unbind() nulls it so that a repeat call can be detected.
   */
  private EatDrinkFragment target;

  @UiThread
  public EatDrinkFragment_ViewBinding(EatDrinkFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType both locates and casts the view. A missing id or a view of another
    // class throws, which ends construction and leaves every later field unset.
    target.rvSection = Utils.findRequiredViewAsType(source, R.id.rvSection, "field 'rvSection'", RecyclerView.class);
    target.rvBlock = Utils.findRequiredViewAsType(source, R.id.rvBlock, "field 'rvBlock'", RecyclerView.class);
    target.btnLocation = Utils.findRequiredViewAsType(source, R.id.btnLocation, "field 'btnLocation'", MaterialButton.class);
    // The field name btnCancel differs from its layout id btnEatCancel, so renaming either one
    // must keep this pairing in step.
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnEatCancel, "field 'btnCancel'", MaterialButton.class);
    target.tvSeatInfoHeader = Utils.findRequiredViewAsType(source, R.id.tvSeatInfoHeader, "field 'tvSeatInfoHeader'", TextView.class);
    target.tvSeatInfo = Utils.findRequiredViewAsType(source, R.id.tvSeatInfo, "field 'tvSeatInfo'", TextView.class);
    target.tvVenueHeader = Utils.findRequiredViewAsType(source, R.id.tvVenueHeader, "field 'tvVenueHeader'", TextView.class);
    target.tvVenueInfo = Utils.findRequiredViewAsType(source, R.id.tvVenueInfo, "field 'tvVenueInfo'", TextView.class);
    target.tvVenueMessage = Utils.findRequiredViewAsType(source, R.id.tvVenueMessage, "field 'tvVenueMessage'", TextView.class);
    // Container layouts are bound the same way as widgets. Their ids are just as required, and a
    // layout without rlEatButtons fails here.
    target.rlEatButtons = Utils.findRequiredViewAsType(source, R.id.rlEatButtons, "field 'rlEatButtons'", RelativeLayout.class);
    target.btnEatRemoveMatchTicketSeat = Utils.findRequiredViewAsType(source, R.id.btnEatRemoveMatchTicketSeat, "field 'btnEatRemoveMatchTicketSeat'", MaterialButton.class);
    target.btnEatChangeSeasonTicketSeat = Utils.findRequiredViewAsType(source, R.id.btnEatChangeSeasonTicketSeat, "field 'btnEatChangeSeasonTicketSeat'", MaterialButton.class);
    target.btnEatEnterMatchTicketSeat = Utils.findRequiredViewAsType(source, R.id.btnEatEnterMatchTicketSeat, "field 'btnEatEnterMatchTicketSeat'", MaterialButton.class);
    target.llWithoutSectionModeButtons = Utils.findRequiredViewAsType(source, R.id.llWithoutSectionModeButtons, "field 'llWithoutSectionModeButtons'", LinearLayout.class);
    target.btnEatContinue = Utils.findRequiredViewAsType(source, R.id.btnEatContinue, "field 'btnEatContinue'", MaterialButton.class);
    target.btnEatChooseOtherVenues = Utils.findRequiredViewAsType(source, R.id.btnEatChooseOtherVenues, "field 'btnEatChooseOtherVenues'", MaterialButton.class);
    // clEat and rlEat are separate roots with separate ids. Both must be present in the inflated
    // layout even if only one is shown at a time.
    target.clEat = Utils.findRequiredViewAsType(source, R.id.clEat, "field 'clEat'", ConstraintLayout.class);
    target.rlEat = Utils.findRequiredViewAsType(source, R.id.rlEat, "field 'rlEat'", RelativeLayout.class);
    target.rlAdBottom = Utils.findRequiredViewAsType(source, R.id.rlAdBottom, "field 'rlAdBottom'", RelativeLayout.class);
    target.ivAdvertBottom = Utils.findRequiredViewAsType(source, R.id.ivAdvertBottom, "field 'ivAdvertBottom'", ImageView.class);
    // Only the VideoView reference is stored here. Nothing in this binding starts, stops or
    // releases playback, and unbind() does not either.
    target.vvAdvertBottom = Utils.findRequiredViewAsType(source, R.id.vvAdvertBottom, "field 'vvAdvertBottom'", VideoView.class);
    target.ivAdvertClose = Utils.findRequiredViewAsType(source, R.id.ivAdvertClose, "field 'ivAdvertClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EatDrinkFragment target = this.target;
    // A second unbind() throws here, because the first call already cleared this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are cleared the fragment no longer keeps its old views reachable. Any
    // fragment code that reads these fields after unbind() will see null.
    target.rvSection = null;
    target.rvBlock = null;
    target.btnLocation = null;
    target.btnCancel = null;
    target.tvSeatInfoHeader = null;
    target.tvSeatInfo = null;
    target.tvVenueHeader = null;
    target.tvVenueInfo = null;
    target.tvVenueMessage = null;
    target.rlEatButtons = null;
    target.btnEatRemoveMatchTicketSeat = null;
    target.btnEatChangeSeasonTicketSeat = null;
    target.btnEatEnterMatchTicketSeat = null;
    target.llWithoutSectionModeButtons = null;
    target.btnEatContinue = null;
    target.btnEatChooseOtherVenues = null;
    target.clEat = null;
    target.rlEat = null;
    target.rlAdBottom = null;
    target.ivAdvertBottom = null;
    target.vvAdvertBottom = null;
    target.ivAdvertClose = null;
  }
}
