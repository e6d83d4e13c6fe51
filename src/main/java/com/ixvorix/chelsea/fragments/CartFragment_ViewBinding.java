/*
 * Binds a CartFragment's cart views by looking each one up by resource id in a source view, and
 * clears those fields again on unbind. The constructor must run before unbind, and unbind works
 * only once per binding.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class CartFragment_ViewBinding implements Unbinder {
  private CartFragment target;

  public CartFragment_ViewBinding(CartFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the source view or the view is not of the given
    // class, naming the field in the message.
    target.tvCartBlock = Utils.findRequiredViewAsType(source, R.id.tvCartBlock, "field 'tvCartBlock'", TextView.class);
    target.tvCartVenue = Utils.findRequiredViewAsType(source, R.id.tvCartVenue, "field 'tvCartVenue'", TextView.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btnPay, "field 'btnPay'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancelOrder, "field 'btnCancel'", Button.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lvCartItems, "field 'listView'", ListView.class);
    target.ivCartLogo = Utils.findRequiredViewAsType(source, R.id.ivCartLogo, "field 'ivCartLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    CartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target reference first makes any later unbind call fail at the null check above
    // instead of clearing fields twice.
    this.target = null;

    // Nulling the fields releases the fragment's hold on views whose layout is gone.
    target.tvCartBlock = null;
    target.tvCartVenue = null;
    target.btnPay = null;
    target.btnCancel = null;
    target.listView = null;
    target.ivCartLogo = null;
  }
}
