/*
 * ButterKnife Unbinder for AboutFragment. The constructor finds tvAboutVersion in the given view
 * and stores it in the fragment, and unbind nulls that field again.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException when the layout lacks this id or the view is not a TextView.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvAboutVersion, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // target is cleared first, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
  }
}
