/*
 * Binds a DeliveryOptionFragment to its inflated layout. The constructor finds each required view
 * under source, casts it and stores it in the fragment's fields. It also hooks the proceed and
 * cancel buttons to the fragment's proceed() and cancel() methods through ButterKnife's debouncing
 * click listener. unbind() reverses all of this by nulling the fragment fields and detaching both
 * listeners. It must run at most once per binding.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.ixvorix.chelsea.R;

public class DeliveryOptionFragment_ViewBinding implements Unbinder {
  private DeliveryOptionFragment target;

  /**
   * Keeps the proceed button so unbind() can still detach its click listener after the fragment's
   * own field has been cleared.
   */
  private View view7f0a00b9;

  private View view7f0a00b8;

  @UiThread
  public DeliveryOptionFragment_ViewBinding(final DeliveryOptionFragment target, View source) {
    this.target = target;

    View view;
    // If the id is missing under source, findRequiredView throws, and the description string names
    // the field and method in that failure. The layout must therefore contain every id bound here.
    view = Utils.findRequiredView(source, R.id.btnDeliveryProceed, "field 'btnProceed' and method 'proceed'");
    target.btnProceed = Utils.castView(view, R.id.btnDeliveryProceed, "field 'btnProceed'", MaterialButton.class);
    view7f0a00b9 = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a fast double tap does not
    // call proceed() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDeliveryCancel, "field 'btnCancel' and method 'cancel'");
    target.btnCancel = Utils.castView(view, R.id.btnDeliveryCancel, "field 'btnCancel'", MaterialButton.class);
    view7f0a00b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.tvDelHeader = Utils.findRequiredViewAsType(source, R.id.tvDelHeader, "field 'tvDelHeader'", TextView.class);
    target.tvDelBlock = Utils.findRequiredViewAsType(source, R.id.tvDelBlock, "field 'tvDelBlock'", TextView.class);
    target.tvDelVenue = Utils.findRequiredViewAsType(source, R.id.tvDelVenue, "field 'tvDelVenue'", TextView.class);
    target.ivDelLogo = Utils.findRequiredViewAsType(source, R.id.ivDelLogo, "field 'ivDelLogo'", ImageView.class);
    target.ivVenueImg = Utils.findRequiredViewAsType(source, R.id.ivVenueImg, "field 'ivVenueImg'", ImageView.class);
    target.rvDelivery = Utils.findRequiredViewAsType(source, R.id.rvDelivery, "field 'rvDelivery'", RecyclerView.class);
    target.pbDeliveryOptions = Utils.findRequiredViewAsType(source, R.id.pbDeliveryOptions, "field 'pbDeliveryOptions'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeliveryOptionFragment target = this.target;
    // This guard catches a repeat unbind(). Because this.target is cleared before the fields, any
    // later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnProceed = null;
    target.btnCancel = null;
    target.tvDelHeader = null;
    target.tvDelBlock = null;
    target.tvDelVenue = null;
    target.ivDelLogo = null;
    target.ivVenueImg = null;
    target.rvDelivery = null;
    target.pbDeliveryOptions = null;

    // Each anonymous listener captured the final target parameter. Detaching the listeners removes
    // the views' last path back to the fragment.
    view7f0a00b9.setOnClickListener(null);
    view7f0a00b9 = null;
    view7f0a00b8.setOnClickListener(null);
    view7f0a00b8 = null;
  }
}
