/*
 * Connects the view fields of PastOrderDialog to views looked up by id under the given source
 * view, and clears them again on unbind. The constructor fills all seven fields.
 * findRequiredViewAsType fails at once, naming the field in its message, if an id is missing or
 * its view has the wrong type. unbind works once, because it drops its target reference.
 */
package com.ixvorix.chelsea.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class PastOrderDialog_ViewBinding implements Unbinder {
    private PastOrderDialog target;

    public PastOrderDialog_ViewBinding(PastOrderDialog target, View source) {
        this.target = target;

        // Each id must resolve inside source's view hierarchy, or this lookup throws before the
        // dialog can use any of the fields.
        target.llBottomSheet = Utils.findRequiredViewAsType(source, R.id.llBottomSheet, "field 'llBottomSheet'", LinearLayout.class);
        target.rlOrderHeader = Utils.findRequiredViewAsType(source, R.id.rlOrderHeader, "field 'rlOrderHeader'", RelativeLayout.class);
        target.ivEmail = Utils.findRequiredViewAsType(source, R.id.ivEmail, "field 'ivEmail'", ImageView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.ivClose, "field 'ivClose'", ImageView.class);
        target.ivQRPopup = Utils.findRequiredViewAsType(source, R.id.ivQRPopup, "field 'ivQRPopup'", ImageView.class);
        target.tvOrderNumber = Utils.findRequiredViewAsType(source, R.id.tvOrderNumber, "field 'tvOrderNumber'", TextView.class);
        target.lvOrderItems = Utils.findRequiredViewAsType(source, R.id.lvOrderItems, "field 'lvOrderItems'", ListView.class);
    }

    @Override
    public void unbind() {
        PastOrderDialog target = this.target;
        // A second unbind reaches here with target already null, so it throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first keeps the dialog from being held after unbinding, and makes
        // any later unbind fail.
        this.target = null;

        target.llBottomSheet = null;
        target.rlOrderHeader = null;
        target.ivEmail = null;
        target.ivClose = null;
        target.ivQRPopup = null;
        target.tvOrderNumber = null;
        target.lvOrderItems = null;
    }
}
