/*
 * Binds the single nested RecyclerView of a combo menu row into MenuComboAdapterViewHolder and
 * releases it on unbind.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class MenuComboAdapter$MenuComboAdapterViewHolder_ViewBinding implements Unbinder {
  private MenuComboAdapter.MenuComboAdapterViewHolder target;

  public MenuComboAdapter$MenuComboAdapterViewHolder_ViewBinding(MenuComboAdapter.MenuComboAdapterViewHolder target,
      View source) {
    this.target = target;

    target.rvItems = Utils.findRequiredViewAsType(source, R.id.rvItems, "field 'rvItems'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MenuComboAdapter.MenuComboAdapterViewHolder target = this.target;
    // A repeated unbind throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvItems = null;
  }
}
