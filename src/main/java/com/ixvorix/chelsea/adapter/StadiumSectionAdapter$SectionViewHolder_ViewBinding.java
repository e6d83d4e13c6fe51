/*
 * Finds the section row's RelativeLayout container and its label TextView in the item view, and
 * assigns them to the view holder's fields. unbind reverses this by nulling both fields and the
 * held target, so it must follow construction and succeeds only once.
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

public class StadiumSectionAdapter$SectionViewHolder_ViewBinding implements Unbinder {
  private StadiumSectionAdapter.SectionViewHolder target;

  @UiThread
  public StadiumSectionAdapter$SectionViewHolder_ViewBinding(
      StadiumSectionAdapter.SectionViewHolder target, View source) {
    this.target = target;

    // Both lookups are required: a missing id or a view of another type makes the constructor fail
    // rather than leave a field null.
    target.rlSectionItem = Utils.findRequiredViewAsType(source, R.id.rlSectionItem, "field 'rlSectionItem'", RelativeLayout.class);
    target.tvSection = Utils.findRequiredViewAsType(source, R.id.tvSection, "field 'tvSection'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StadiumSectionAdapter.SectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlSectionItem = null;
    target.tvSection = null;
  }
}
