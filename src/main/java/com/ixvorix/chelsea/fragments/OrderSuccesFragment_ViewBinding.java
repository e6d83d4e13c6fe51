/*
 * Binds views from an inflated layout into an OrderSuccesFragment's fields and later releases
 * them. The constructor looks up each view by resource id with Butter Knife's Utils, which checks
 * the view's type and fails if it is missing or of another class. The unbind method must follow
 * binding exactly once: it nulls every bound field and drops the stored target.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class OrderSuccesFragment_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind; null means the bindings are already cleared.
     */
    private OrderSuccesFragment target;

    public OrderSuccesFragment_ViewBinding(OrderSuccesFragment target, View source) {
        this.target = target;

        target.llOrderSuccess = Utils.findRequiredViewAsType(source, R.id.llOrderSuccess, "field 'llOrderSuccess'", LinearLayout.class);
        // Field name and resource id differ here: btnBack takes the view with id btnMainMenu. The
        // same holds for tvOrderNumber, tvOrderTotal and tvOrderIns below.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnMainMenu, "field 'btnBack'", Button.class);
        target.tvOrderNumber = Utils.findRequiredViewAsType(source, R.id.tvOrderRef, "field 'tvOrderNumber'", TextView.class);
        target.tvOrderTotal = Utils.findRequiredViewAsType(source, R.id.tvOrderAmount, "field 'tvOrderTotal'", TextView.class);
        target.tvOS5 = Utils.findRequiredViewAsType(source, R.id.tvOS5, "field 'tvOS5'", TextView.class);
        target.tvOrderDelivery = Utils.findRequiredViewAsType(source, R.id.tvOrderDelivery, "field 'tvOrderDelivery'", TextView.class);
        target.tvOrderIns = Utils.findRequiredViewAsType(source, R.id.tvOrderInstructions, "field 'tvOrderIns'", TextView.class);
        target.btnSendReceipt = Utils.findRequiredViewAsType(source, R.id.btnSendReceipt, "field 'btnSendReceipt'", Button.class);
        target.ivOrderLogo = Utils.findRequiredViewAsType(source, R.id.ivOrderLogo, "field 'ivOrderLogo'", ImageView.class);
        target.tvOrderSeat = Utils.findRequiredViewAsType(source, R.id.tvOrderSeat, "field 'tvOrderSeat'", TextView.class);
        target.tvOrderSeatNumber = Utils.findRequiredViewAsType(source, R.id.tvOrderSeatNumber, "field 'tvOrderSeatNumber'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderSuccesFragment target = this.target;
        // A second unbind throws here because the first call left target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field stops the fragment from holding on to these views after they are
        // unbound.
        target.llOrderSuccess = null;
        target.btnBack = null;
        target.tvOrderNumber = null;
        target.tvOrderTotal = null;
        target.tvOS5 = null;
        target.tvOrderDelivery = null;
        target.tvOrderIns = null;
        target.btnSendReceipt = null;
        target.ivOrderLogo = null;
        target.tvOrderSeat = null;
        target.tvOrderSeatNumber = null;
    }
}
