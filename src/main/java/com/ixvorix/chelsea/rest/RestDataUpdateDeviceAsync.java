/*
 * Registers or refreshes this device's record on the server and keeps the device id the server
 * returns. execute gathers device details from PhoneUtils and adds the push token, Wi-Fi flag, app
 * version and customer id. It posts them as an "update_device" call through ApiService.customer.
 * On the main thread, a non-empty device_id in the response body is written to the default
 * SharedPreferences, and failures are only logged. The subscription is not added to any
 * CompositeDisposable, so nothing here can cancel it once started.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.utils.PhoneUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataUpdateDeviceAsync {

    private final Context mContext;
    /**
     * Both the Activity and the Context are passed on to PhoneUtils for the phone number and
     * carrier lookups.
     */
    private final Activity mActivity;
    private static final String TAG = RestDataUpdateDeviceAsync.class.getSimpleName();
    /**
     * Sent under five_ghz as "Y" when true and "N" when false.
     */
    private final boolean hasFiveGhz;
    private final String deviceId;
    private final String token;
    private final ApiService apiService;
    private final String currentAppVersion;

    public RestDataUpdateDeviceAsync(Activity mActivity,
                                     Context mContext,
                                     ApiService apiService,
                                     String deviceId,
                                     String token,
                                     boolean hasFiveGhz,
                                     String currentAppVersion) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.apiService = apiService;
        this.deviceId = deviceId;
        this.token = token;
        this.hasFiveGhz = hasFiveGhz;
        this.currentAppVersion = currentAppVersion;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "update_device");
            // The device id the caller holds is sent as is; a device_id in the answer is stored by
            // onSuccess and replaces the saved one.
            params.put("device_id", deviceId);
            params.put("phone", PhoneUtils.getPhoneNumber(mActivity, mContext, false));
            params.put("device_platform", "Android");
            params.put("device_type", PhoneUtils.getDeviceName());
            params.put("device_os", PhoneUtils.getAndroidVersion());
            params.put("carrier", PhoneUtils.getCarrier(mActivity, mContext, false));
            params.put("five_ghz", hasFiveGhz ? "Y" : "N");
            params.put("pushtoken", token);
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            params.put("app_version", currentAppVersion);

            apiService.customer(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                // All three checks must pass before anything is stored. A null
                                // body, a missing key or an empty string leaves the saved
                                // device_id unchanged; for example a body of {"device_id":""}
                                // writes nothing.
                                if (response.body() != null
                                        && response.body().has("device_id")
                                        && !"".equals(response.body().get("device_id").getAsString())) {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("device_id", response.body().get("device_id").getAsString());
                                    // apply makes the new value visible in memory at once but
                                    // writes it to disk in the background.
                                    editor.apply();
                                }
                            } else {
                                Log.e(TAG, response.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Exception e) {
            // Covers only exceptions raised while collecting device details or subscribing, not
            // failures of the request itself.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

}
