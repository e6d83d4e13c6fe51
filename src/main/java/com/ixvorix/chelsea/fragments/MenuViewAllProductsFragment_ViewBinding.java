/*
 * Binds three views of the given root into the fragment's fields and wires the continue button so
 * a click calls goBackToMenu on the fragment. unbind clears those fields and detaches that
 * listener, and throws if called a second time.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class MenuViewAllProductsFragment_ViewBinding implements Unbinder {
  private MenuViewAllProductsFragment target;

  /**
   * Keeps the button reachable for unbind, since the fragment has no field for it.
   */
  private View view7f0a00b4;

  public MenuViewAllProductsFragment_ViewBinding(MenuViewAllProductsFragment target, View source) {
    this.target = target;

    View view;
    target.rvMenuItems = Utils.findRequiredViewAsType(source, R.id.rvMenuItems, "field 'rvMenuItems'", RecyclerView.class);
    target.llMenuFooter = Utils.findRequiredViewAsType(source, R.id.llMenuFooter, "field 'llMenuFooter'", LinearLayout.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCartItems, "field 'tvCount'", TextView.class);
    // Only presence is checked, not type, because the view just needs setOnClickListener.
    view = Utils.findRequiredView(source, R.id.btnContinue, "method 'goBackToMenu'");
    view7f0a00b4 = view;
    // Repeat clicks in quick succession are dropped, so a double tap does not run goBackToMenu
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBackToMenu();
      }
    });
  }

  @Override
  public void unbind() {
    MenuViewAllProductsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMenuItems = null;
    target.llMenuFooter = null;
    target.tvCount = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // fragment reachable.
    view7f0a00b4.setOnClickListener(null);
    view7f0a00b4 = null;
  }
}
