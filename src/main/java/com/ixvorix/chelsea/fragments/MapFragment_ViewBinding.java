/*
 * Copies three views found by id in a root view into a MapFragment's fields, then nulls those
 * fields on unbind, which may run only once.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.custom.TouchImageView;

public class MapFragment_ViewBinding implements Unbinder {

  private MapFragment target;

  public MapFragment_ViewBinding(MapFragment target, View source) {
    this.target = target;

    // Fails if a view is missing or of another type; the quoted field name goes into the error.
    target.ivMap = Utils.findRequiredViewAsType(source, R.id.ivMap, "field 'ivMap'", TouchImageView.class);
    target.llMapStands = Utils.findRequiredViewAsType(source, R.id.llMapStands, "field 'llMapStands'", LinearLayout.class);
    target.svMap = Utils.findRequiredViewAsType(source, R.id.svMap, "field 'svMap'", ScrollView.class);
  }

  @Override
  public void unbind() {
    MapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call throw above.
    this.target = null;

    target.ivMap = null;
    target.llMapStands = null;
    target.svMap = null;
  }
}
