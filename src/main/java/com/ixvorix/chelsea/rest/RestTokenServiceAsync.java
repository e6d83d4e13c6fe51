/*
 * Loads the token season settings by sending a "token_service" request, with the app and customer
 * ids, through ApiService.order. A successful HTTP reply writes the season's active flag, name,
 * start and end into StadiaCache static fields, which other code such as the token transaction
 * request reads later. The request runs on the io scheduler, and its reply is handled on the main
 * thread. After the dialog step, postResult publishes a TokenServiceData event with the cached
 * season on success or empty defaults on failure. The subscription is held in the caller's
 * CompositeDisposable.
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
import com.ixvorix.chelsea.custom.TokenServiceData;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestTokenServiceAsync {

    private static final String TAG = RestTokenServiceAsync.class.getSimpleName();

    private ProgressDialog dialog = null;
    private Activity mActivity;
    private Context mContext;
    private ApiService apiService;
    private CompositeDisposable disposable;
    /**
     * Fixed at false and never set by this class, so showDialog does nothing and dismissDialog
     * finds the field null.
     */
    private boolean showDialog = false;
    /**
     * Written by both callbacks just before postResult reads it, so postResult must run after the
     * result has been set.
     */
    private boolean result = false;

    public RestTokenServiceAsync(Activity activity, Context context, ApiService apiService, CompositeDisposable disposable) {
        this.mActivity = activity;
        this.mContext = context;
        this.apiService = apiService;
        this.disposable = disposable;
    }

    /**
     * Exceptions while building or subscribing are only logged; postResult is then never called
     * and no event is posted.
     */
    public void execute() {
        try {

            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "token_service");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            showDialog(showDialog);

            disposable.add(apiService.order(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response <JsonObject> response) {

                            if (response.isSuccessful()) {

                                // Set on any successful HTTP status, even when the reply also
                                // carries an error, which lets later transaction requests include
                                // the cached season.
                                StadiaCache.tokenSeasonRead = true;

                                // Each season field is copied into the cache only if present;
                                // missing keys keep whatever an earlier reply stored.
                                if (response.body().has("active")) {
                                    StadiaCache.tokenSeasonActive = response.body().get("active").getAsBoolean();
                                }

                                if (response.body().has("season")) {
                                    StadiaCache.tokenSeason = response.body().get("season").getAsString();
                                }

                                if (response.body().has("season_start")) {
                                    StadiaCache.tokenSeasonStart = response.body().get("season_start").getAsString();
                                }

                                if (response.body().has("season_end")) {
                                    StadiaCache.tokenSeasonEnd = response.body().get("season_end").getAsString();
                                }

                                // Unlike the team card requests, a JSON null "error" counts as
                                // success here. For example, {"error":null} gives true and
                                // {"error":"x"} gives false.
                                result = (!response.body().has("error") || response.body().get("error").isJsonNull());

                            } else {
                                Log.i(TAG, response.errorBody().toString());
                                // A failed status leaves the cache untouched, but tokenSeasonRead
                                // is not set by this branch.
                                result = false;
                            }

                            dismissDialog();
                            // Runs after the dialog step so the event reflects the result assigned
                            // just above.
                            postResult();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            // Network and parse errors are treated like a rejected reply: result
                            // false, leading to the empty default event.
                            result = false;
                            dismissDialog();
                            postResult();
                        }
                    }));

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    // Publishes the season data once the request has finished
    private void postResult() {
        // On success the event is built from the cache, not the reply, so a field missing from
        // this reply is published with its earlier cached value.
        if (result) {
            BusProvider.getInstance().post(new TokenServiceData(StadiaCache.tokenSeasonActive, StadiaCache.tokenSeason, StadiaCache.tokenSeasonStart, StadiaCache.tokenSeasonEnd));
        } else {
            // Failures publish inactive with empty strings, but the cached fields themselves are
            // left as they were.
            BusProvider.getInstance().post(new TokenServiceData(false, "", "", ""));
        }
    }

    /**
     * Only creates a dialog when passed true, which never happens with the fixed showDialog flag.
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
     * Null-safe, because no dialog is created in this class as it stands.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
