/*
 * Binds a HomeFragment's views from a root view and wires four of its buttons to fragment methods,
 * then undoes that binding. The constructor looks up each required view by id and assigns it to
 * the fragment's fields. For each button, it keeps the view and attaches a debouncing click
 * listener that calls the matching fragment method. unbind nulls the fragment fields, detaches the
 * listeners and drops the references. It works only once, since a second call finds target null
 * and throws.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can reach the fragment's fields; set to null by unbind to mark the bindings as
   * cleared.
   */
  private HomeFragment target;

  /**
   * These four View fields keep the clickable buttons, so unbind can remove their listeners
   * without looking the views up again.
   */
  private View view7f0a00ad;

  private View view7f0a00c7;

  private View view7f0a00aa;

  private View view7f0a00c6;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.tvHomeTeam1 = Utils.findRequiredViewAsType(source, R.id.tvHomeTeam1, "field 'tvHomeTeam1'", TextView.class);
    target.tvHomeTeam2 = Utils.findRequiredViewAsType(source, R.id.tvHomeTeam2, "field 'tvHomeTeam2'", TextView.class);
    target.ivNextHomeLogo = Utils.findRequiredViewAsType(source, R.id.ivNextHomeLogo, "field 'ivNextHomeLogo'", ImageView.class);
    target.ivNextAwayLogo = Utils.findRequiredViewAsType(source, R.id.ivNextAwayLogo, "field 'ivNextAwayLogo'", ImageView.class);
    target.tvHomeFB = Utils.findRequiredViewAsType(source, R.id.tvHomeFB, "field 'tvHomeFB'", TextView.class);
    target.tvHomeFB1 = Utils.findRequiredViewAsType(source, R.id.tvHomeFB1, "field 'tvHomeFB1'", TextView.class);
    // Each button is looked up once as a plain View, so the same instance is cast into the field
    // and also receives the listener.
    view = Utils.findRequiredView(source, R.id.btnCTA, "field 'btnCTA' and method 'gotoFB'");
    target.btnCTA = Utils.castView(view, R.id.btnCTA, "field 'btnCTA'", Button.class);
    view7f0a00ad = view;
    // The listener's doClick forwards the click to the fragment's gotoFB; the other three buttons
    // follow this same pattern.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoFB();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOpenOrders, "field 'btnOpenOrders' and method 'gotoPastOrders'");
    target.btnOpenOrders = Utils.castView(view, R.id.btnOpenOrders, "field 'btnOpenOrders'", Button.class);
    view7f0a00c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoPastOrders();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAwayFans, "field 'btnAwayFans' and method 'gotoFBAwayFans'");
    target.btnAwayFans = Utils.castView(view, R.id.btnAwayFans, "field 'btnAwayFans'", Button.class);
    view7f0a00aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoFBAwayFans();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNotice, "field 'btnNotice' and method 'goToNotice'");
    target.btnNotice = Utils.castView(view, R.id.btnNotice, "field 'btnNotice'", Button.class);
    view7f0a00c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToNotice();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind reaches this check and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHomeTeam1 = null;
    target.tvHomeTeam2 = null;
    target.ivNextHomeLogo = null;
    target.ivNextAwayLogo = null;
    target.tvHomeFB = null;
    target.tvHomeFB1 = null;
    target.btnCTA = null;
    target.btnOpenOrders = null;
    target.btnAwayFans = null;
    target.btnNotice = null;

    // Each listener captures the fragment, so it is removed before the view reference is dropped;
    // otherwise the view would keep the fragment reachable.
    view7f0a00ad.setOnClickListener(null);
    view7f0a00ad = null;
    view7f0a00c7.setOnClickListener(null);
    view7f0a00c7 = null;
    view7f0a00aa.setOnClickListener(null);
    view7f0a00aa = null;
    view7f0a00c6.setOnClickListener(null);
    view7f0a00c6 = null;
  }
}
