/*
 * Binds a VerifyAccountFragment's text view and back button to its fields when constructed from
 * the fragment's root view, and gives the button a debounced click listener that calls backToLogin
 * on the target. unbind undoes this by nulling the fields, removing the listener and forgetting
 * the target, so each binding can be unbound once.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class VerifyAccountFragment_ViewBinding implements Unbinder {
  private VerifyAccountFragment target;

  private View btnBackToLoginView;

  public VerifyAccountFragment_ViewBinding(final VerifyAccountFragment target, View source) {
    this.target = target;

    View view;
    target.tvVerifyText = Utils.findRequiredViewAsType(source, R.id.tvVerifyText, "field 'tvVerifyText'", TextView.class);
    // findRequiredView fails if source has no such id, and its error uses this text, which names
    // both the field and the method that need the view.
    view = Utils.findRequiredView(source, R.id.btnBackToLogin, "field 'btnBackToLogin' and method 'backToLogin'");
    target.btnBackToLogin = Utils.castView(view, R.id.btnBackToLogin, "field 'btnBackToLogin'", Button.class);
    // The raw view is kept here so that unbind can still remove its listener after
    // target.btnBackToLogin has been cleared.
    btnBackToLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToLogin();
      }
    });
  }

  @Override
  public void unbind() {
    VerifyAccountFragment target = this.target;
    // A second unbind lands here, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVerifyText = null;
    target.btnBackToLogin = null;

    btnBackToLoginView.setOnClickListener(null);
    btnBackToLoginView = null;
  }
}
