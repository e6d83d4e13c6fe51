/*
 * Finds the notification-type switch in a row view and assigns it to the holder, then drops that
 * reference on unbind, so the holder keeps no view after release.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class RVNotificationTypesAdapter$NotificationTypeViewHolder_ViewBinding implements Unbinder {
  private RVNotificationTypesAdapter.NotificationTypeViewHolder target;

  @UiThread
  public RVNotificationTypesAdapter$NotificationTypeViewHolder_ViewBinding(
      RVNotificationTypesAdapter.NotificationTypeViewHolder target, View source) {
    this.target = target;

    // The type argument means a view under this id that is not a SwitchCompat fails here rather
    // than at first use.
    target.scNotificationType = Utils.findRequiredViewAsType(source, R.id.scNotificationType, "field 'scNotificationType'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RVNotificationTypesAdapter.NotificationTypeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the field is what makes a repeat unbind throw.
    this.target = null;

    target.scNotificationType = null;
  }
}
