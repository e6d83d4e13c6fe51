/*
 * Connects WelcomeFragment's login-screen views to its fields and click handlers when built from
 * the fragment's root view. Eight views go into fields. Five views get debounced click listeners
 * that call register, continueWithoutLogin, login, facebookLogin and googleLogin on the target.
 * The binding keeps its own reference to each clickable view, so unbind can remove the listeners
 * after nulling the target's fields. unbind can be called only once.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvorix.chelsea.R;

public class WelcomeFragment_ViewBinding implements Unbinder {
  private WelcomeFragment target;

  /**
   * Clickable views are kept here as well as in the target, because btnLogin, btnFacebook and
   * btnGoogle have no target field at all.
   */
  private View tvRegisterView;

  private View tvContinueInAppView;

  private View btnLoginView;

  private View btnFacebookView;

  private View btnGoogleView;

  public WelcomeFragment_ViewBinding(final WelcomeFragment target, View source) {
    this.target = target;

    View view;
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", TextInputEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", TextInputEditText.class);
    target.emailWrapper = Utils.findRequiredViewAsType(source, R.id.emailWrapper, "field 'emailWrapper'", TextInputLayout.class);
    // The field passWrapper is bound to the id passwordWrapper. Because the names differ, the
    // layout must keep R.id.passwordWrapper.
    target.passWrapper = Utils.findRequiredViewAsType(source, R.id.passwordWrapper, "field 'passWrapper'", TextInputLayout.class);
    // A view that is both a field and a click target is first fetched as a plain View and then
    // cast, so the same object serves the field and the listener.
    view = Utils.findRequiredView(source, R.id.tvRegister, "field 'tvRegister' and method 'register'");
    target.tvRegister = Utils.castView(view, R.id.tvRegister, "field 'tvRegister'", TextView.class);
    tvRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvContinueInApp, "field 'tvContinueInApp' and method 'continueWithoutLogin'");
    target.tvContinueInApp = Utils.castView(view, R.id.tvContinueInApp, "field 'tvContinueInApp'", TextView.class);
    tvContinueInAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueWithoutLogin();
      }
    });
    target.tvTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.tvTermsAndConditions, "field 'tvTermsAndConditions'", TextView.class);
    target.cbTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.cbTermsAndConditions, "field 'cbTermsAndConditions'", MaterialCheckBox.class);
    // btnLogin is looked up only for its click, so no target field is set, and an absent id fails
    // with a message that names only the method.
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'login'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFacebook, "method 'facebookLogin'");
    btnFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGoogle, "method 'googleLogin'");
    btnGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleLogin();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etPassword = null;
    target.emailWrapper = null;
    target.passWrapper = null;
    target.tvRegister = null;
    target.tvContinueInApp = null;
    target.tvTermsAndConditions = null;
    target.cbTermsAndConditions = null;

    // The stored views are used here because the target's fields were already nulled above, and
    // three of the buttons never had fields.
    tvRegisterView.setOnClickListener(null);
    tvRegisterView = null;
    tvContinueInAppView.setOnClickListener(null);
    tvContinueInAppView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnFacebookView.setOnClickListener(null);
    btnFacebookView = null;
    btnGoogleView.setOnClickListener(null);
    btnGoogleView = null;
  }
}
