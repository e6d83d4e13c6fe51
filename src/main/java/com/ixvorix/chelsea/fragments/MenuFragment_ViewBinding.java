/*
 * Looks up nine views inside the given root view and stores them into the fragment's fields, and
 * unbind later sets those same fields back to null so the fragment stops holding the views. The
 * constructor needs the layout to be inflated already, and unbind can succeed only once.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.ixvorix.chelsea.R;

public class MenuFragment_ViewBinding implements Unbinder {
  /**
   * Set for the life of the binding; null afterwards marks the bindings as cleared.
   */
  private MenuFragment target;

  public MenuFragment_ViewBinding(MenuFragment target, View source) {
    this.target = target;

    // Each lookup throws, with a message using the quoted description, if the id is missing from
    // source or the view is not of the given class, so a layout lacking any of these ids fails at
    // construction.
    target.mainHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'mainHeader'", LinearLayout.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.llMenuFooter, "field 'footer'", LinearLayout.class);
    target.btnCart = Utils.findRequiredViewAsType(source, R.id.ivCart, "field 'btnCart'", MaterialButton.class);
    target.rvMain = Utils.findRequiredViewAsType(source, R.id.rvMenuGroup, "field 'rvMain'", RecyclerView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCartItems, "field 'tvCount'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvCartPrice, "field 'tvTotal'", TextView.class);
    target.tvTimeslotMessage = Utils.findRequiredViewAsType(source, R.id.tvTimeslotMessage, "field 'tvTimeslotMessage'", TextView.class);
    target.tvTimeslotExpirationMessage = Utils.findRequiredViewAsType(source, R.id.tvTimeslotExpirationMessage, "field 'tvTimeslotExpirationMessage'", TextView.class);
    target.pbMenu = Utils.findRequiredViewAsType(source, R.id.pbMenu, "field 'pbMenu'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MenuFragment target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be collected while the fragment object itself stays
    // alive.
    target.mainHeader = null;
    target.footer = null;
    target.btnCart = null;
    target.rvMain = null;
    target.tvCount = null;
    target.tvTotal = null;
    target.tvTimeslotMessage = null;
    target.tvTimeslotExpirationMessage = null;
    target.pbMenu = null;
  }
}
