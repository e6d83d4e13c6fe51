/*
 * Fills a MenuAdapter row holder with three views, each found by id in the row view and required
 * to have the stated type: the group title TextView, the nested RecyclerView of items and the
 * see-all TextView.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class MenuAdapter$MenuAdapterViewHolder_ViewBinding implements Unbinder {
  private MenuAdapter.MenuAdapterViewHolder target;

  public MenuAdapter$MenuAdapterViewHolder_ViewBinding(MenuAdapter.MenuAdapterViewHolder target,
      View source) {
    this.target = target;

    target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tvProductGroup, "field 'tvGroup'", TextView.class);
    target.rvItems = Utils.findRequiredViewAsType(source, R.id.rvItems, "field 'rvItems'", RecyclerView.class);
    target.tvSeeAll = Utils.findRequiredViewAsType(source, R.id.tvSeeAll, "field 'tvSeeAll'", TextView.class);
  }

  @Override
  public void unbind() {
    MenuAdapter.MenuAdapterViewHolder target = this.target;
    // The target is dropped before its fields are cleared, so a second unbind sees null and throws
    // instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGroup = null;
    target.rvItems = null;
    target.tvSeeAll = null;
  }
}
