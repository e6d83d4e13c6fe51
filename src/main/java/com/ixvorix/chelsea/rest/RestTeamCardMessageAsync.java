/*
 * Fetches a text message from the server by sending a "message" request with only the app id
 * through ApiService.teamcard. It does not send a customer id. The request runs on the io
 * scheduler, and its reply is handled on the main thread, where the message and any error are
 * stored on this object. A TeamCardMessageData event then goes to the shared bus and the optional
 * progress dialog is closed. The subscription lives in the caller's CompositeDisposable.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.TeamCardMessageData;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestTeamCardMessageAsync {

    private static final String TAG = RestTeamCardMessageAsync.class.getSimpleName();

    private ProgressDialog dialog = null;
    private Activity mActivity;
    private ApiService apiService;
    private CompositeDisposable disposable;
    private boolean showDialog;
    /**
     * Starts as an empty string, so a failed call on a fresh instance posts "" rather than null.
     */
    private String message = "";
    /**
     * Remains null on a clean success; it is set from the reply's "error" key or to the generic
     * message on a non-2xx status.
     */
    private String error = null;

    /**
     * The Context argument is accepted but not kept; only the Activity is used, for strings and
     * the dialog.
     */
    public RestTeamCardMessageAsync(Activity activity, Context context, ApiService apiService, CompositeDisposable disposable, boolean showDialog) {
        this.mActivity = activity;
        this.apiService = apiService;
        this.disposable = disposable;
        this.showDialog = showDialog;
    }

    /**
     * Errors while building or subscribing are logged only, with no event posted and no callback
     * scheduled.
     */
    public void execute() {
        try {

            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "message");
            params.put("app_id", StadiaSettings.APP_ID);

            showDialog(showDialog);

            disposable.add(apiService.teamcard(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response <JsonObject> response) {

                            // Set to true only when the status is successful and the reply has no
                            // "error" key; a reply with both "message" and "error" stores the
                            // message but reports failure.
                            boolean result = false;
                            if (response.isSuccessful()) {

                                // A reply without "message" leaves the stored text as it was, ""
                                // on a new instance.
                                if (response.body().has("message")) {
                                    message = response.body().get("message").getAsString();
                                }

                                if (response.body().has("error")) {
                                    error = response.body().get("error").getAsString();
                                } else {
                                    result = true;
                                }

                            } else {
                                Log.i(TAG, response.errorBody().toString());
                                // Non-2xx statuses are reported with the app's generic localized
                                // message; the error body only goes to the log.
                                error = mActivity.getString(R.string.error_activity);
                            }

                            // Posted on the main thread before the dialog closes, so subscribers
                            // run while the dialog may still be visible.
                            BusProvider.getInstance().post(new TeamCardMessageData(result, error, message));

                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            // Network or parse failures post result false, the generic message and
                            // the message stored so far.
                            BusProvider.getInstance().post(new TeamCardMessageData(false, mActivity.getString(R.string.error_activity), message));
                            dismissDialog();
                        }
                    }));

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * A new non-cancelable dialog is created per true call and kept so dismissDialog can close it.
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
     * Does nothing when no dialog was created or it has already been dismissed.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
