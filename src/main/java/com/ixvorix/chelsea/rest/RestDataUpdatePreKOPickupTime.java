/*
 * Sends a new pickup time for an existing order to the server as an "update_order" call. execute
 * puts the order id, the caller's time string and the app id into a parameter map and sends it
 * through ApiService.order. The body or error is logged on the main thread. No Context is held, so
 * no customer id is sent, and the subscription is not kept anywhere for cancelling.
 */
package com.ixvorix.chelsea.rest;

import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataUpdatePreKOPickupTime {

    private final int orderId;
    /**
     * Passed to the server exactly as given, under pickup_time; its format is not checked here.
     */
    private final String preKOPickupTime;
    private final ApiService apiService;
    private static final String TAG = RestDataUpdatePreKOPickupTime.class.getSimpleName();
    public RestDataUpdatePreKOPickupTime(ApiService apiService,
                                         int orderId,
                                         String preKOPickupTime) {
        this.apiService = apiService;
        this.orderId = orderId;
        this.preKOPickupTime = preKOPickupTime;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "update_order");
            params.put("app_id", StadiaSettings.APP_ID);
            // The int order id is sent as its decimal string, e.g. 42 becomes "42".
            params.put("order_id", String.valueOf(orderId));
            params.put("pickup_time", preKOPickupTime);

            apiService.order(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                Log.i(TAG, response.body().toString());
                            } else {
                                Log.d(TAG, response.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    });

        } catch (Exception e) {
            // Only synchronous failures while building the map or subscribing land here.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
