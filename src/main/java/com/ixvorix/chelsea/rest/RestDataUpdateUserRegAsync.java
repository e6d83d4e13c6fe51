/*
 * Sends a caller-built parameter map through ApiService.order, optionally behind a blocking
 * progress dialog. execute adds the app and customer ids, shows the dialog when requested and
 * subscribes through the caller's CompositeDisposable. The outcome is only logged, and both the
 * success and error callbacks dismiss the dialog on the main thread. showDialog and dismissDialog
 * work on the same dialog field.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataUpdateUserRegAsync {

    private static final String TAG = "RestDataAssociateDeviceAsync";
    private ProgressDialog dialog = null;
    /**
     * When true, a non-cancelable ProgressDialog covers the Activity until one of the callbacks
     * dismisses it.
     */
    private boolean showDialog;
    private ApiService apiService;
    private CompositeDisposable disposable;
    /**
     * The caller's map, modified in place by execute; the action key comes from the caller, since
     * this class sets none.
     */
    private HashMap<String, Object> params;
    private Activity mActivity;
    private Context mContext;

    public RestDataUpdateUserRegAsync(Activity mActivity,
                                      Context mContext,
                                      ApiService apiService,
                                      CompositeDisposable disposable,
                                      boolean showDialog,
                                      HashMap<String, Object> params ){
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.apiService = apiService;
        this.disposable = disposable;
        this.showDialog = showDialog;
        this.params = params;
    }

    public void execute() {
        try {
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            // The dialog is shown before subscribing, so it already exists when a callback tries
            // to dismiss it.
            showDialog(showDialog);
            disposable.add(apiService.order(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                Log.i(TAG, response.message());
                            } else {
                                Log.i(TAG, response.errorBody().toString());
                            }

                            // Dismissed after logging in both branches, so an HTTP error response
                            // also releases the screen.
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            dismissDialog();
                        }
                    }));

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void showDialog(boolean showDialog) {
        if (showDialog) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created (showDialog false) or it is already closed, so both
     * callbacks can call it without checks.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
