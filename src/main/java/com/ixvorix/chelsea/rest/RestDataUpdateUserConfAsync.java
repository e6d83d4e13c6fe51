/*
 * Sends a caller-built set of customer settings to the server through ApiService.customer. execute
 * adds the app id and customer id to the caller's map and fires the request. The response body or
 * error body is logged on the main thread. The subscription is not stored, so it cannot be
 * cancelled from here.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataUpdateUserConfAsync {

    private final Context mContext;
    private static final String TAG = RestDataUpdateApiLogAsync.class.getSimpleName();
    private final ApiService apiService;
    /**
     * Owned by the caller and changed in place by execute. No action key is set in this class, so
     * the action comes from whatever the caller put in the map.
     */
    private final HashMap<String, Object> params;

    public RestDataUpdateUserConfAsync(Context mContext,
                                       ApiService apiService,
                                       HashMap<String, Object> params) {
        this.mContext = mContext;
        this.apiService = apiService;
        this.params = params;
    }

    public void execute() {
        try {
            // These puts overwrite any app_id or customer_id the caller already placed in the map.
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            apiService.customer(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                Log.i(TAG, response.body().toString());
                            } else {
                                Log.i(TAG, response.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
