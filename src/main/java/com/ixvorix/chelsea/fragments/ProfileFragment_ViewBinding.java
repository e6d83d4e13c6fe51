/*
 * Wires a ProfileFragment to the views of its inflated layout and later releases them. The
 * constructor looks up each view by resource id in the given source view, checks its type and
 * assigns it to the matching field of the fragment. The fragment must already exist when the
 * binding is built, and it can use these fields only until unbind() is called. unbind() nulls the
 * same fields and can run only once per binding.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in, kept so that unbind() can clear them; it is set to
   * null on unbind and serves as the "already unbound" marker.
   */
  private ProfileFragment target;

  /**
   * Any id that is missing from source, or that points to a view of the wrong class, makes
   * ButterKnife throw an IllegalStateException that names the field from the description string,
   * so the layout and the fragment fields must match exactly.
   */
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.llProfileHeader = Utils.findRequiredViewAsType(source, R.id.llProfileHeader, "field 'llProfileHeader'", LinearLayout.class);
    target.llSeating = Utils.findRequiredViewAsType(source, R.id.llSeating, "field 'llSeating'", LinearLayout.class);
    target.tvRoundInitials = Utils.findRequiredViewAsType(source, R.id.tvRoundInitials, "field 'tvRoundInitials'", TextView.class);
    // The field and id names differ here and on the next line (tvName bound from tvProfileName,
    // tvEmail from tvProfileEmail), so renaming either side alone breaks the lookup.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvProfileName, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvProfileEmail, "field 'tvEmail'", TextView.class);
    target.tvEditProfile = Utils.findRequiredViewAsType(source, R.id.tvEditProfile, "field 'tvEditProfile'", TextView.class);
    target.tvEditPassword = Utils.findRequiredViewAsType(source, R.id.tvEditPassword, "field 'tvEditPassword'", TextView.class);
    target.tvLogout = Utils.findRequiredViewAsType(source, R.id.tvLogout, "field 'tvLogout'", TextView.class);
    target.tvCreateProfile = Utils.findRequiredViewAsType(source, R.id.tvCreateProfile, "field 'tvCreateProfile'", TextView.class);
    target.tvAddYourSeasonTicketSeat = Utils.findRequiredViewAsType(source, R.id.tvAddYourSeasonTicketSeat, "field 'tvAddYourSeasonTicketSeat'", TextView.class);
    target.tvCustomerSeatInfo = Utils.findRequiredViewAsType(source, R.id.tvCustomerSeatInfo, "field 'tvCustomerSeatInfo'", TextView.class);
    target.tvChangeSeat = Utils.findRequiredViewAsType(source, R.id.tvChangeSeat, "field 'tvChangeSeat'", TextView.class);
    target.tvRemoveSeat = Utils.findRequiredViewAsType(source, R.id.tvRemoveSeat, "field 'tvRemoveSeat'", TextView.class);
    target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tvTerms, "field 'tvTerms'", TextView.class);
    target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tvAbout, "field 'tvAbout'", TextView.class);
    target.tvFeedback = Utils.findRequiredViewAsType(source, R.id.tvFeedback, "field 'tvFeedback'", TextView.class);
    target.tvHelp = Utils.findRequiredViewAsType(source, R.id.tvHelp, "field 'tvHelp'", TextView.class);
    target.rvNotificationTypes = Utils.findRequiredViewAsType(source, R.id.rvNotificationTypes, "field 'rvNotificationTypes'", RecyclerView.class);
    target.tvNoNotificationTypes = Utils.findRequiredViewAsType(source, R.id.tvNoNotificationTypes, "field 'tvNoNotificationTypes'", TextView.class);
    target.pbNotifications = Utils.findRequiredViewAsType(source, R.id.pbNotifications, "field 'pbNotifications'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // Reading into a local first lets the field be cleared before the views are released, so a
    // repeat call fails at the null check and not partway through.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field stops the fragment from holding the old view tree after its view is
    // gone; after this, the fragment must not touch these fields until a new binding sets them
    // again.
    target.llProfileHeader = null;
    target.llSeating = null;
    target.tvRoundInitials = null;
    target.tvName = null;
    target.tvEmail = null;
    target.tvEditProfile = null;
    target.tvEditPassword = null;
    target.tvLogout = null;
    target.tvCreateProfile = null;
    target.tvAddYourSeasonTicketSeat = null;
    target.tvCustomerSeatInfo = null;
    target.tvChangeSeat = null;
    target.tvRemoveSeat = null;
    target.tvTerms = null;
    target.tvAbout = null;
    target.tvFeedback = null;
    target.tvHelp = null;
    target.rvNotificationTypes = null;
    target.tvNoNotificationTypes = null;
    target.pbNotifications = null;
  }
}
