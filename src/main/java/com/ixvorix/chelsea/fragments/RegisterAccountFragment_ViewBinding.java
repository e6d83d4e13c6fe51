/*
 * Connects a RegisterAccountFragment to its form layout: input wrappers and edit fields, gender
 * radio buttons, a country spinner, containers, a title, a scroll view and five clickable views.
 * The constructor finds each view by id in the source view and assigns it to a fragment field. For
 * the five clickable views it also attaches a click listener that calls a fragment method:
 * dateOfBirth, goBack, register, updateAccount or changePassword. The binding keeps its own
 * references to those five views so that unbind() can remove the listeners after it has nulled the
 * fragment fields, and unbind() may run only once.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvorix.chelsea.R;

public class RegisterAccountFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null value means the binding has already been released.
   */
  private RegisterAccountFragment target;

  /**
   * Each of the five View fields holds a view that got a click listener, so unbind() can detach
   * that listener even though the matching fragment field is set to null first.
   */
  private View ivCalendarView;

  private View btnCancelView;

  private View btnRegisterView;

  private View btnUpdateView;

  private View btnChangePassView;

  /**
   * target is final because the anonymous listeners below capture it and call its methods. A
   * missing id or a view of the wrong class throws an IllegalStateException whose message uses the
   * quoted description, for example "field 'ivCalendar' and method 'dateOfBirth'".
   */
  public RegisterAccountFragment_ViewBinding(final RegisterAccountFragment target, View source) {
    this.target = target;

    // Reused scratch variable: for each clickable view it holds the raw view long enough to cast
    // it into the field, keep it for unbind, and attach the listener.
    View view;
    target.emailWrapper = Utils.findRequiredViewAsType(source, R.id.emailWrapper, "field 'emailWrapper'", TextInputLayout.class);
    target.confEmailWrapper = Utils.findRequiredViewAsType(source, R.id.confEmailWrapper, "field 'confEmailWrapper'", TextInputLayout.class);
    target.firstNameWrapper = Utils.findRequiredViewAsType(source, R.id.firstNameWrapper, "field 'firstNameWrapper'", TextInputLayout.class);
    target.middleNameWrapper = Utils.findRequiredViewAsType(source, R.id.middleNameWrapper, "field 'middleNameWrapper'", TextInputLayout.class);
    target.lastNameWrapper = Utils.findRequiredViewAsType(source, R.id.lastNameWrapper, "field 'lastNameWrapper'", TextInputLayout.class);
    target.initialsWrapper = Utils.findRequiredViewAsType(source, R.id.initialsWrapper, "field 'initialsWrapper'", TextInputLayout.class);
    target.dobWrapper = Utils.findRequiredViewAsType(source, R.id.dobWrapper, "field 'dobWrapper'", TextInputLayout.class);
    target.phonePrefixWrapper = Utils.findRequiredViewAsType(source, R.id.phonePrefixWrapper, "field 'phonePrefixWrapper'", TextInputLayout.class);
    target.phoneWrapper = Utils.findRequiredViewAsType(source, R.id.phoneWrapper, "field 'phoneWrapper'", TextInputLayout.class);
    target.addressWrapper = Utils.findRequiredViewAsType(source, R.id.addressWrapper, "field 'addressWrapper'", TextInputLayout.class);
    target.cityWrapper = Utils.findRequiredViewAsType(source, R.id.cityWrapper, "field 'cityWrapper'", TextInputLayout.class);
    target.postcodeWrapper = Utils.findRequiredViewAsType(source, R.id.postcodeWrapper, "field 'postcodeWrapper'", TextInputLayout.class);
    target.currentPassWrapper = Utils.findRequiredViewAsType(source, R.id.currentPassWrapper, "field 'currentPassWrapper'", TextInputLayout.class);
    target.passWrapper = Utils.findRequiredViewAsType(source, R.id.passWrapper, "field 'passWrapper'", TextInputLayout.class);
    target.confPassWrapper = Utils.findRequiredViewAsType(source, R.id.confPassWrapper, "field 'confPassWrapper'", TextInputLayout.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", TextInputEditText.class);
    target.etConfEmail = Utils.findRequiredViewAsType(source, R.id.etConfEmail, "field 'etConfEmail'", TextInputEditText.class);
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.etFirstName, "field 'etFirstName'", TextInputEditText.class);
    target.etMiddleName = Utils.findRequiredViewAsType(source, R.id.etMiddleName, "field 'etMiddleName'", TextInputEditText.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.etLastName, "field 'etLastName'", TextInputEditText.class);
    target.etInitials = Utils.findRequiredViewAsType(source, R.id.etInitials, "field 'etInitials'", TextInputEditText.class);
    target.etDoB = Utils.findRequiredViewAsType(source, R.id.etDoB, "field 'etDoB'", TextInputEditText.class);
    // The lookup and the cast are separate steps so that the same uncast view can be stored in
    // ivCalendarView and given the listener, while the fragment field gets the ImageView type.
    view = Utils.findRequiredView(source, R.id.ivCalendar, "field 'ivCalendar' and method 'dateOfBirth'");
    target.ivCalendar = Utils.castView(view, R.id.ivCalendar, "field 'ivCalendar'", ImageView.class);
    ivCalendarView = view;
    // DebouncingOnClickListener drops a click that comes in right behind one it has just handled,
    // so a quick double tap on the calendar icon calls dateOfBirth once and not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateOfBirth();
      }
    });
    target.etPhonePrefix = Utils.findRequiredViewAsType(source, R.id.etPhonePrefix, "field 'etPhonePrefix'", TextInputEditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", TextInputEditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'etAddress'", TextInputEditText.class);
    target.etCity = Utils.findRequiredViewAsType(source, R.id.etCity, "field 'etCity'", TextInputEditText.class);
    target.etPostcode = Utils.findRequiredViewAsType(source, R.id.etPostcode, "field 'etPostcode'", TextInputEditText.class);
    target.etCurrentPass = Utils.findRequiredViewAsType(source, R.id.etCurrentPass, "field 'etCurrentPass'", TextInputEditText.class);
    target.etPass = Utils.findRequiredViewAsType(source, R.id.etPass, "field 'etPass'", TextInputEditText.class);
    target.etConfPass = Utils.findRequiredViewAsType(source, R.id.etConfPass, "field 'etConfPass'", TextInputEditText.class);
    target.rgGender = Utils.findRequiredViewAsType(source, R.id.rgGender, "field 'rgGender'", RadioGroup.class);
    target.rbMale = Utils.findRequiredViewAsType(source, R.id.rbMale, "field 'rbMale'", RadioButton.class);
    target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rbFemale, "field 'rbFemale'", RadioButton.class);
    // Same pattern as the calendar icon: the cancel button's click goes to goBack through a
    // debounced listener, and the raw view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'goBack'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", MaterialButton.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    // Register, update and change-password are three separate buttons, each with its own listener,
    // so each action is reached only through its own view.
    view = Utils.findRequiredView(source, R.id.btnRegister, "field 'btnRegister' and method 'register'");
    target.btnRegister = Utils.castView(view, R.id.btnRegister, "field 'btnRegister'", MaterialButton.class);
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    // updateAccount runs only from this button's click; nothing in the binding chooses between
    // register and update itself.
    view = Utils.findRequiredView(source, R.id.btnUpdate, "field 'btnUpdate' and method 'updateAccount'");
    target.btnUpdate = Utils.castView(view, R.id.btnUpdate, "field 'btnUpdate'", MaterialButton.class);
    btnUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateAccount();
      }
    });
    // Clicks on the change-password button go to changePassword through the same debounced path as
    // the other buttons.
    view = Utils.findRequiredView(source, R.id.btnChangePass, "field 'btnChangePass' and method 'changePassword'");
    target.btnChangePass = Utils.castView(view, R.id.btnChangePass, "field 'btnChangePass'", MaterialButton.class);
    btnChangePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    target.emailContainer = Utils.findRequiredViewAsType(source, R.id.emailContainer, "field 'emailContainer'", LinearLayout.class);
    target.personalDetailsContainer = Utils.findRequiredViewAsType(source, R.id.personalDetailsContainer, "field 'personalDetailsContainer'", LinearLayout.class);
    target.passContainer = Utils.findRequiredViewAsType(source, R.id.passContainer, "field 'passContainer'", LinearLayout.class);
    target.spCountry = Utils.findRequiredViewAsType(source, R.id.spCountry, "field 'spCountry'", Spinner.class);
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activityTitle, "field 'activityTitle'", TextView.class);
    // The field name and the id differ (slRegister is bound from slRegisterAccount), so a rename
    // in the layout or in the fragment must update this line as well.
    target.slRegister = Utils.findRequiredViewAsType(source, R.id.slRegisterAccount, "field 'slRegister'", ScrollView.class);
  }

  @Override
  public void unbind() {
    // Taking the local copy and clearing this.target before any other work means a second unbind()
    // call fails at the null check with "Bindings already cleared."
    RegisterAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting all fragment view fields to null, including the fields for the five clickable views,
    // stops the fragment from holding on to a view tree it no longer shows.
    target.emailWrapper = null;
    target.confEmailWrapper = null;
    target.firstNameWrapper = null;
    target.middleNameWrapper = null;
    target.lastNameWrapper = null;
    target.initialsWrapper = null;
    target.dobWrapper = null;
    target.phonePrefixWrapper = null;
    target.phoneWrapper = null;
    target.addressWrapper = null;
    target.cityWrapper = null;
    target.postcodeWrapper = null;
    target.currentPassWrapper = null;
    target.passWrapper = null;
    target.confPassWrapper = null;
    target.etEmail = null;
    target.etConfEmail = null;
    target.etFirstName = null;
    target.etMiddleName = null;
    target.etLastName = null;
    target.etInitials = null;
    target.etDoB = null;
    target.ivCalendar = null;
    target.etPhonePrefix = null;
    target.etPhone = null;
    target.etAddress = null;
    target.etCity = null;
    target.etPostcode = null;
    target.etCurrentPass = null;
    target.etPass = null;
    target.etConfPass = null;
    target.rgGender = null;
    target.rbMale = null;
    target.rbFemale = null;
    target.btnCancel = null;
    target.btnRegister = null;
    target.btnUpdate = null;
    target.btnChangePass = null;
    target.emailContainer = null;
    target.personalDetailsContainer = null;
    target.passContainer = null;
    target.spCountry = null;
    target.activityTitle = null;
    target.slRegister = null;

    // The listeners still capture the fragment, so each one is removed from its view before the
    // stored view reference is dropped. Otherwise a view that outlives the fragment could still
    // call dateOfBirth, goBack, register, updateAccount or changePassword on it.
    ivCalendarView.setOnClickListener(null);
    ivCalendarView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
    btnChangePassView.setOnClickListener(null);
    btnChangePassView = null;
  }
}
