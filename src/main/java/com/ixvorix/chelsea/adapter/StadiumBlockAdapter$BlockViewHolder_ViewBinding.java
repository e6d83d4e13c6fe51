/*
 * Finds the block row's label TextView and its RelativeLayout container in the item view, and
 * stores both on the view holder. unbind later clears those fields so the holder no longer
 * references the views. The constructor must run first.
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

public class StadiumBlockAdapter$BlockViewHolder_ViewBinding implements Unbinder {
  private StadiumBlockAdapter.BlockViewHolder target;

  @UiThread
  public StadiumBlockAdapter$BlockViewHolder_ViewBinding(StadiumBlockAdapter.BlockViewHolder target,
      View source) {
    this.target = target;

    target.tvBlock = Utils.findRequiredViewAsType(source, R.id.tvBlock, "field 'tvBlock'", TextView.class);
    target.rlBlockItem = Utils.findRequiredViewAsType(source, R.id.rlBlockItem, "field 'rlBlockItem'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StadiumBlockAdapter.BlockViewHolder target = this.target;
    // Because the target is cleared right below, each binding can be unbound only once; a second
    // call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBlock = null;
    target.rlBlockItem = null;
  }
}
