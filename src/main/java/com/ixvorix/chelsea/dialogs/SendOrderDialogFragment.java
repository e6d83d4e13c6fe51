/*
 * Shows a Material alert dialog that fills an email field from the fragment arguments and, on
 * Send, starts RestSendOrderControllerAsync with the order id and the typed address. newInstance
 * puts orderId and email into the argument Bundle, and onCreateDialog reads them back, so the
 * arguments must be set before the dialog is built. The static sendDialog holds the dialog most
 * recently built by any instance, and both button handlers act through it. hideKeyboard needs
 * etEmail, so it only works once onCreateDialog has inflated the layout.
 */
package com.ixvorix.chelsea.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.rest.RestSendOrderControllerAsync;

import io.reactivex.disposables.CompositeDisposable;

public class SendOrderDialogFragment extends DialogFragment {

    private ApiService apiService;
    private CompositeDisposable disposable;

    /**
     * Static, so it is shared by every instance and points at whichever dialog was created last.
     */
    public static AlertDialog sendDialog = null;

    /**
     * Zero means no order: the Send handler does nothing unless this is above zero.
     */
    public int orderId = 0;
    public String customerEmail = "";
    public EditText etEmail = null;

    // used by the system when it recreates the dialog, e.g. after a rotation
    public SendOrderDialogFragment() {
        this(ApiClient.getClient().create(ApiService.class), new CompositeDisposable());
    }

    /**
     * Used by newInstance to pass in the service and disposable container. The request started on
     * Send receives this same container.
     */
    public SendOrderDialogFragment(ApiService apiService, CompositeDisposable disposable) {
        this.apiService = apiService;
        this.disposable = disposable;
    }

    public static SendOrderDialogFragment newInstance(ApiService apiService, CompositeDisposable disposable, int orderId, String email) {
        SendOrderDialogFragment sendOrderDialogFragment = new SendOrderDialogFragment(apiService, disposable);

        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        args.putString("email", email);
        sendOrderDialogFragment.setArguments(args);

        return sendOrderDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Needs arguments set through newInstance. The arguments Bundle survives recreation, but
        // the constructor parameters do not.
        orderId = getArguments().getInt("orderId");
        customerEmail = getArguments().getString("email");

        AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        sendDialog = dialogBuilder.create();
        sendDialog.setTitle(getString(R.string.order_receipt));

        View sendOptionsView = getActivity().getLayoutInflater().inflate(R.layout.send_order, null);
        etEmail = sendOptionsView.findViewById(R.id.etSendOrderEmail);
        if (etEmail != null) {
            etEmail.setText(customerEmail);
        }

        sendDialog.setView(sendOptionsView);

        sendDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
            hideKeyboard();
            sendDialog.dismiss();
        });

        // With no email field found, an empty string is sent as the address. A non-positive
        // orderId makes the tap do nothing.
        sendDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.send), (dialog, which) -> {

            if (orderId > 0) {
                hideKeyboard();
                new RestSendOrderControllerAsync(getActivity(), getContext(), apiService, disposable, true, orderId, etEmail != null ? etEmail.getText().toString() : "").execute();
            }
        });


        return sendDialog;
    }

    /**
     * The window token comes from etEmail, so the method returns early when the field was never
     * found in the layout.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etEmail == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(etEmail.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
