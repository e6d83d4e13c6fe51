/*
 * Binds StadiaHome's toolbar and bottom navigation fields to views looked up in a source view,
 * which defaults to the window's decor view. Construction fails if either view is missing or has
 * the wrong type. unbind nulls both fields and may run only once, because a second call throws
 * IllegalStateException.
 */
package com.ixvorix.chelsea;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class StadiaHome_ViewBinding implements Unbinder {
  private StadiaHome target;

  public StadiaHome_ViewBinding(StadiaHome target) {
    this(target, target.getWindow().getDecorView());
  }

  public StadiaHome_ViewBinding(StadiaHome target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    StadiaHome target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.bottomNavigationView = null;
  }
}
