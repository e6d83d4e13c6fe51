/*
 * Alert dialog that asks for an email address and sends a receipt for one order through
 * RestSendOrderControllerAsync. The caller must call setmActivity before the dialog is shown,
 * because onCreate uses that activity for the title, layout inflation, button labels and the
 * keyboard service. Set the order id and customer email then too: the email pre-fills the field,
 * and the id decides whether Send does anything.
 */
package com.ixvorix.chelsea.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.rest.RestSendOrderControllerAsync;

import io.reactivex.disposables.CompositeDisposable;

public class SendOrderDialog extends AlertDialog {

    /**
     * This field is only non-null after onCreate has inflated the layout.
     */
    public EditText etEmail = null;
    public int orderId = 0;
    public String customerEmail = "";
    private Activity mActivity;
    private ApiService apiService;
    private CompositeDisposable disposable;

    public SendOrderDialog(Context context, ApiService apiService, CompositeDisposable disposable) {
        super(context);
        this.apiService = apiService;
        this.disposable = disposable;
    }

    public SendOrderDialog(Context context, int themeResId, ApiService apiService, CompositeDisposable disposable) {
        super(context, themeResId);
        this.apiService = apiService;
        this.disposable = disposable;
    }

    public SendOrderDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, ApiService apiService, CompositeDisposable disposable) {
        super(context, cancelable, cancelListener);
        this.apiService = apiService;
        this.disposable = disposable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title, view and buttons are all set before super.onCreate so the AlertDialog is
        // built with them.
        this.setTitle(mActivity.getString(R.string.order_receipt));

        final View view = mActivity.getLayoutInflater().inflate(R.layout.send_order, null);

        etEmail = view.findViewById(R.id.etSendOrderEmail);
        if (etEmail != null) {
            etEmail.setText(customerEmail);
        }
        setView(view);
        setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), (dialogInterface, i) -> {
            hideKeyboard();
            dismiss();
        });

        // The request is started only for an order id above 0, using the field's text, or an empty
        // string if the field is missing. The dialog is dismissed either way.
        setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.send), (dialogInterface, i) -> {
            if (orderId > 0) {
                hideKeyboard();
                RestSendOrderControllerAsync sendOrderControllerAsync = new RestSendOrderControllerAsync(
                        mActivity,
                        getContext(),
                        apiService,
                        disposable,
                        true,
                        orderId,
                        etEmail != null ? etEmail.getText().toString() : ""
                );

                sendOrderControllerAsync.execute();
            }
            dismiss();
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when the email field was not found, since its window token is needed to hide
     * the keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (etEmail == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(etEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }
}
