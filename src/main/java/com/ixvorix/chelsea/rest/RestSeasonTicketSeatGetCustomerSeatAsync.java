/*
 * Fetches the logged-in customer's season ticket seat from the stadium endpoint and hands the
 * result to the rest of the app. execute builds the request parameters, optionally shows a
 * blocking progress dialog, and runs the call on an IO thread with results delivered on the main
 * thread. When a successful reply is parsed, the seat fields are written to the default
 * SharedPreferences, a CustomerSeatData event is posted on the bus, and the dialog is dismissed. A
 * network error only dismisses the dialog and logs, so bus listeners receive nothing in that case.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.CustomerSeatData;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestSeasonTicketSeatGetCustomerSeatAsync {

    private static final String TAG = RestSeasonTicketSeatGetCustomerSeatAsync.class.getSimpleName();
    private final Activity mActivity;
    private final Context mContext;
    /**
     * Decides whether execute shows the progress dialog; when false the dialog field stays null,
     * which is what dismissDialog checks before dismissing.
     */
    private final boolean showDialog;
    private final ApiService apiService;
    private final CompositeDisposable disposable;
    private ProgressDialog dialog = null;

    public RestSeasonTicketSeatGetCustomerSeatAsync(Activity activity, Context context, boolean showDialog, ApiService apiService, CompositeDisposable disposable) {
        this.mActivity = activity;
        this.mContext = context;
        this.showDialog = showDialog;
        this.apiService = apiService;
        this.disposable = disposable;
    }

    /**
     * Sends the request without blocking the caller; the outcome arrives later through the bus
     * event and SharedPreferences, not through a return value.
     */
    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "get_customer_season_seat");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            // The dialog is shown before subscribing so it is already visible while the request is
            // in flight.
            showDialog(showDialog);
            // The subscription is added to the caller's CompositeDisposable so disposing it
            // cancels the request; observing on the main thread is needed because the callbacks
            // touch the dialog and the bus.
            disposable.add(apiService.stadium(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            // These defaults are what the event carries when the call fails or the
                            // reply has no seat: zeros, empty names, and a null error unless the
                            // server sent one.
                            boolean isSuccess = false;
                            int section_id = 0;
                            int row_id = 0;
                            int seat_number = 0;
                            String section_name = "";
                            String row_name = "";
                            String error = null;
                            if (response.isSuccessful()) {
                                // Success needs "success" equal to "true" ignoring case and no
                                // "error" key at all; for example {"success":"true","error":"x"}
                                // falls to the else branch and reports "x" as the error.
                                if (response.body().has("success") && "true".equalsIgnoreCase(response.body().get("success").getAsString()) && !response.body().has("error")) {
                                    isSuccess = true;

                                    // Without a "seat" object the defaults are still stored below,
                                    // so any previously saved seat is overwritten with zeros and
                                    // empty names.
                                    if (response.body().has("seat")) {
                                        JsonObject seat = response.body().get("seat").getAsJsonObject();
                                        section_id = seat.has("section_id") ? seat.get("section_id").getAsInt() : 0;
                                        section_name = seat.has("section_name") ? seat.get("section_name").getAsString() : "";
                                        row_id = seat.has("row_id") ? seat.get("row_id").getAsInt() : 0;
                                        row_name = seat.has("row_name") ? seat.get("row_name").getAsString() : "";
                                        seat_number = seat.has("seat_number") ? seat.get("seat_number").getAsInt() : 0;
                                    }
                                    // These five keys are where the saved season seat lives for
                                    // other readers of the default preferences.
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("seasonSeatSectionId", section_id);
                                    editor.putString("seasonSeatSectionName", section_name);
                                    editor.putInt("seasonSeatRowId", row_id);
                                    editor.putString("seasonSeatRowName", row_name);
                                    editor.putInt("seasonSeatNumber", seat_number);
                                    // apply updates the in-memory preferences at once and writes
                                    // to disk in the background, so listeners of the event posted
                                    // below already see the new values.
                                    editor.apply();
                                } else {
                                    if (response.body().has("error")) {
                                        error = response.body().get("error").getAsString();
                                    }
                                }
                            } else {
                                isSuccess = false;
                                // An HTTP failure leaves error null, so the event cannot be told
                                // apart from a failed reply that had no "error" key.
                                Log.i(TAG, response.errorBody().toString());
                            }
                            // Posted in every onSuccess path, including failures, so listeners
                            // must check the success flag before using the seat fields.
                            BusProvider.getInstance().post(new CustomerSeatData(isSuccess, error, section_id, section_name, row_id, row_name, seat_number));
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // No event is posted here, so anything waiting on CustomerSeatData
                            // keeps waiting after a network error.
                            dismissDialog();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    })
            );
        } catch (Exception e) {
            // Catches failures while building the parameters or subscribing; nothing is posted and
            // no dialog is left open if it failed before showDialog.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Creates a non-cancelable dialog from the Activity, so it can only be closed through
     * dismissDialog.
     */
    private void showDialog(boolean show) {
        if (show) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Safe to call when no dialog was created or it was already closed.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
